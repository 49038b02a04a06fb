// Stand-in for the Baidu search SDK's WalkingRouteResult (walking routes, which the app never asks for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}

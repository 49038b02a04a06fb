// Stand-in for the Baidu search SDK's TransitRouteResult (transit routes, which the app never asks for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}

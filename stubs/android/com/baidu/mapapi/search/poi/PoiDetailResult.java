// Stand-in for the Baidu search SDK's PoiDetailResult (place details, which the app never asks for).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

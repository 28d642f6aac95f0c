// Stand-in for the map SDK's transit route search result (Baidu TransitRouteResult); never produced.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}

// Stand-in for the map SDK's driving route search result (Baidu DrivingRouteResult); never produced.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}

// Stand-in for the map SDK's point of interest (Baidu MapPoi); the stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}

// Stand-in for the map SDK's overlay description (Baidu OverlayOptions): makes the overlay it
// describes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}

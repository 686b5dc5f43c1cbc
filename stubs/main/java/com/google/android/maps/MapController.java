/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView. There is no animation: a move takes effect at once.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.moved();
	}

	/**
	 * @return the zoom level now in force, kept within MapView's levels
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.moved();
		return mapView.zoomLevel;
	}

	/**
	 * @return false when already at the closest level
	 */
	public boolean zoomIn() {
		int before = mapView.zoomLevel;
		return setZoom(before + 1) != before;
	}

	/**
	 * @return false when already at the farthest level
	 */
	public boolean zoomOut() {
		int before = mapView.zoomLevel;
		return setZoom(before - 1) != before;
	}
}

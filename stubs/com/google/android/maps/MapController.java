/*
 * Stand-in for Google Maps v1's MapController (com.google.android.maps, not served by any registry):
 * the centre and zoom level of a MapView (1 to 21).
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	// the closest zoom at which the spans around the centre fit in the view
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		GeoPoint top = new GeoPoint(center.getLatitudeE6() + latSpanE6 / 2, center.getLongitudeE6() - lonSpanE6 / 2);
		GeoPoint bottom = new GeoPoint(center.getLatitudeE6() - latSpanE6 / 2, center.getLongitudeE6() + lonSpanE6 / 2);
		int z = 21;
		while (z > 1 && ((Projection.x(bottom) - Projection.x(top)) * Projection.world(z) > mapView.getWidth()
				|| (Projection.y(bottom) - Projection.y(top)) * Projection.world(z) > mapView.getHeight())) {
			z--;
		}
		setZoom(z);
	}
}

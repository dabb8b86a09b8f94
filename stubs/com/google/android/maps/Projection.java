/*
 * Stand-in for Google Maps v1's Projection (com.google.android.maps, not served by any registry):
 * a GeoPoint to the MapView's pixels for its centre and zoom, in Web Mercator (256 pixels for the
 * world at zoom 0).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = world(mapView.getZoomLevel());
		GeoPoint center = mapView.getController().center;
		out.x = (int) Math.round((x(in) - x(center)) * world + mapView.getWidth() / 2.0);
		out.y = (int) Math.round((y(in) - y(center)) * world + mapView.getHeight() / 2.0);
		return out;
	}

	static double world(int zoom) {
		return 256 * Math.pow(2, zoom);
	}

	// fraction of the world's width, 0 at 180W
	static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360;
	}

	// fraction of the world's height, 0 at the top
	static double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}

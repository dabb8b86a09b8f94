/*
 * Stand-in for org.ci.geo.route's RoadProvider (not served by any registry): asks the content server
 * stand-in for directions and reads the LineString of its KML answer into a Road.
 */
package org.ci.geo.route;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RoadProvider {
	/** Where the directions are asked for. */
	public static String host = "http://localhost:8080";

	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
		return host + "/route?saddr=" + fromLat + "," + fromLon + "&daddr=" + toLat + "," + toLon;
	}

	public static Road getRoute(InputStream is) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		Road road = new Road();
		NodeList lines = doc.getElementsByTagName("LineString");
		if (lines.getLength() > 0) {
			String coordinates = ((Element) lines.item(0)).getElementsByTagName("coordinates").item(0).getTextContent();
			String[] points = coordinates.trim().split("\\s+");
			road.mRoute = new double[points.length][];
			for (int i = 0; i < points.length; i++) {
				String[] lonLat = points[i].split(",");
				road.mRoute[i] = new double[] { Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]) };
			}
		}
		return road;
	}
}

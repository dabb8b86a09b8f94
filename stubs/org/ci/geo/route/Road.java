/*
 * Stand-in for org.ci.geo.route's Road (not served by any registry): a route's points, each
 * { longitude, latitude }.
 */
package org.ci.geo.route;

public class Road {
	public double[][] mRoute = new double[0][];
}

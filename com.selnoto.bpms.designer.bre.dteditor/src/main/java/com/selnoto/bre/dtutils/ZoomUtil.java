package com.selnoto.bre.dtutils;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Scales points and bounds of the decision table figures by the zoom of the editor
 */
public final class ZoomUtil {

	private ZoomUtil() {
	}

	/**
	 * @param point - a point of the table
	 * @param zoom - the zoom factor
	 * @return a scaled copy of the point
	 */
	public static Point getZoomedPoint(Point point, double zoom) {
		return point.getCopy().scale(zoom);
	}

	/**
	 * @param bounds - bounds of a figure of the table
	 * @param zoom - the zoom factor
	 * @return a scaled copy of the bounds
	 */
	public static Rectangle getZoomedBounds(Rectangle bounds, double zoom) {
		return bounds.getCopy().scale(zoom);
	}
}

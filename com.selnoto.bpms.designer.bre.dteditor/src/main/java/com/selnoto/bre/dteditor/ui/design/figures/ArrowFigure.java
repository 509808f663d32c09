/*
 * Builds a filled blue draw2d polygon shaped as an arrow that points right or down. The outline is
 * computed once in the constructor, and later moves rewrite every vertex rather than keeping an
 * offset. setFigureLocation places it by absolute location, remembering the last one, while
 * primTranslate shifts the bounds and moves vertices on x only.
 */
package com.selnoto.bre.dteditor.ui.design.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * This figure represents an arrow pointing right or down.
 * The direction is determined by the isHorizontal param in the constructor. 
 * This is done so it can be reused.
 */
public class ArrowFigure extends Polygon {
	/**
	 * Stays null until the first setFigureLocation call; afterwards it holds the last location, so
	 * later calls move by the difference.
	 */
	private Point figLocation;
	private PointList points = new PointList();
	private boolean isHorizontal;

	private static final int HORIZONTAL_BUFFER = 5;
	private static final int VERTICAL_BUFFER = 7;
	private static final int HEAD_WIDTH = 10;
	private static final int HEAD_HEIGHT = 5;
	private static final int TAIL_LENGTH = 12;
	private static final int TAIL_WIDTH = 2;

	/**
	 * The outline is computed before setPoints, so the polygon starts at the origin until
	 * setFigureLocation moves it.
	 */
	public ArrowFigure(boolean isHorizontal, double zoomF) {
		this.isHorizontal = isHorizontal;
		addPoints();
		setBackgroundColor(ColorConstants.blue);
		setForegroundColor(ColorConstants.blue);
		setFill(true);
		setPoints(points);
	}

	/**
	 * Appends eight vertices whose last one returns to the first. For example, horizontal gives
	 * (0,4), (12,4), (12,0), (17,5), (12,10), (12,6), (0,6), (0,4): a 12-long tail from y 4 to 6
	 * and a head reaching x 17.
	 */
	private void addPoints() {
		int halfHeadWidth = 4;
		int x = 0;
		int y = 0;
		if (isHorizontal) {
			y = halfHeadWidth;
			points.addPoint(new Point(x, y));
			x += TAIL_LENGTH;
			points.addPoint(new Point(x, y));
			y -= halfHeadWidth;
			points.addPoint(new Point(x, y));
			x += HEAD_HEIGHT;
			y += HEAD_HEIGHT;
			points.addPoint(new Point(x, y));
			x -= HEAD_HEIGHT;
			y += HEAD_HEIGHT;
			points.addPoint(new Point(x, y));
			y -= halfHeadWidth;
			points.addPoint(new Point(x, y));
			x -= TAIL_LENGTH;
			points.addPoint(new Point(x, y));
			y -= TAIL_WIDTH;
			points.addPoint(new Point(x, y));
		} else {
			// Down-pointing traces (9,0), (9,12), (5,12), (10,17), (15,12), (11,12), (11,0),
			// (9,0).
			Point p = new Point(HORIZONTAL_BUFFER + halfHeadWidth, 0);
			points.addPoint(p);
			p = new Point(p.x, p.y + TAIL_LENGTH);
			points.addPoint(p);
			p = new Point(p.x - halfHeadWidth, p.y);
			points.addPoint(p);
			p = new Point(p.x + HEAD_HEIGHT, p.y + HEAD_HEIGHT);
			points.addPoint(p);
			p = new Point(p.x + HEAD_HEIGHT, p.y - HEAD_HEIGHT);
			points.addPoint(p);
			p = new Point(p.x - halfHeadWidth, p.y);
			points.addPoint(p);
			p = new Point(p.x, p.y - TAIL_LENGTH);
			points.addPoint(p);
			p = new Point(p.x - TAIL_WIDTH, p.y);
			points.addPoint(p);

		}
	}

	public void setFigureLocation(Point newStartingLocation) {
		int dy = newStartingLocation.y;
		int dx = newStartingLocation.x;
		if (figLocation != null) {
			dy = newStartingLocation.y - figLocation.y;
			dx = newStartingLocation.x - figLocation.x;
		}

		PointList newPoints = new PointList();
		PointList pList = getPoints();
		for (int index = 0; index < pList.size(); index++) {
			Point point = pList.getPoint(index);
			int x = point.x + dx;
			int y = point.y + dy;
			// Only on the first placement is a fixed 22 subtracted from x or 24 from y. For
			// example, horizontal at (100,50) maps (0,4) to (78,54).
			if (figLocation == null && isHorizontal) {
				x -= 22;
			} else if (figLocation == null) {
				y -= 24;
			}
			newPoints.addPoint(new Point(x, y));
		}
		setPoints(newPoints);

		figLocation = newStartingLocation;
	}

	/**
	 * A change in location of the figures outer bounds. The points of the
	 * arrow are only moved along the x axis.
	 * 
	 */
	public void primTranslate(int dx, int dy) {
		bounds.x += dx;
		bounds.y += dy;
		PointList pList = getPoints();
		PointList newList = new PointList();

		for (int index = 0; index < pList.size(); index++) {
			Point point = pList.getPoint(index);
			Point newPoint = new Point(point.x + dx, point.y);
			newList.addPoint(newPoint);
		}
		this.setPoints(newList);

		if (!useLocalCoordinates())
			return;
		fireCoordinateSystemChanged();

	}
}

/*
 * Gives access to an edit part's label and opens in-place editing of it, optionally at a cursor
 * location.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

public interface INamedEditPart {
	Label getLabelFigure();
	void performDirectEdit(Point cursorLocation, Request req);
}

package com.selnoto.bre.dteditor.ui.design.directedit;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Control;

import com.selnoto.bre.dteditor.ui.design.editparts.INamedEditPart;

/**
 * Places the control of a cell editor (Text, CCombo, Spinner or DateTime) over the label of an edit part, as wide
 * as the edit part's figure
 */
public class LabelCellEditorLocator implements CellEditorLocator {

	private final GraphicalEditPart editPart;

	/**
	 * Constructor
	 * @param editPart - the edit part whose label is edited
	 * @param cursorLocation - where the edit was asked for, null when by key or menu
	 */
	public LabelCellEditorLocator(GraphicalEditPart editPart, Point cursorLocation) {
		this.editPart = editPart;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.tools.CellEditorLocator#relocate(org.eclipse.jface.viewers.CellEditor)
	 */
	public void relocate(CellEditor cellEditor) {
		Control control = cellEditor.getControl();
		IFigure figure = editPart.getFigure();
		Rectangle bounds = figure.getBounds().getCopy();
		if (editPart instanceof INamedEditPart && ((INamedEditPart) editPart).getLabelFigure() != null) {
			Rectangle labelBounds = ((INamedEditPart) editPart).getLabelFigure().getBounds();
			bounds.y = labelBounds.y;
			bounds.height = labelBounds.height;
		}
		figure.translateToAbsolute(bounds);
		int height = Math.max(bounds.height, control.computeSize(bounds.width, -1).y);
		control.setBounds(bounds.x, bounds.y, bounds.width, height);
	}
}

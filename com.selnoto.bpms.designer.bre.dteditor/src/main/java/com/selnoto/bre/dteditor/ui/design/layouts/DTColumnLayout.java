package com.selnoto.bre.dteditor.ui.design.layouts;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;

/**
 * Lays out the figure of a column of the decision table: its parts (the header and the cells) one below the
 * other, each as wide as the column
 */
public class DTColumnLayout extends AbstractLayout {

	/**
	 * create a column layout
	 * @param columnEditPart - the column whose figure it lays out
	 */
	public DTColumnLayout(DTColumnEditPart columnEditPart) {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractLayout#calculatePreferredSize(org.eclipse.draw2d.IFigure, int, int)
	 */
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		Dimension size = new Dimension();
		for (Object child : (List<?>) container.getChildren()) {
			Dimension childSize = ((IFigure) child).getPreferredSize(wHint, -1);
			size.width = Math.max(size.width, childSize.width);
			size.height += childSize.height;
		}
		return size.expand(container.getInsets().getWidth(), container.getInsets().getHeight());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.draw2d.LayoutManager#layout(org.eclipse.draw2d.IFigure)
	 */
	public void layout(IFigure container) {
		Rectangle clientArea = container.getClientArea();
		int y = clientArea.y;
		for (Object child : (List<?>) container.getChildren()) {
			IFigure childFigure = (IFigure) child;
			int height = childFigure.getPreferredSize(clientArea.width, -1).height;
			childFigure.setBounds(new Rectangle(clientArea.x, y, clientArea.width, height));
			y += height;
		}
	}
}

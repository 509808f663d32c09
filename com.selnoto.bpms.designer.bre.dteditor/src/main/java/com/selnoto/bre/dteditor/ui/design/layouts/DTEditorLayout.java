package com.selnoto.bre.dteditor.ui.design.layouts;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;

/**
 * Lays out the decision table figure: the conditions, actions and options
 * super headers side by side in the top row, and the table content below
 * them.
 */
public class DTEditorLayout extends AbstractLayout {

	/** number of children when all super headers are present */
	private static final int FOUR = 4;
	/** white space around the decision table */
	private static final int PADDING = 35;
	/** the min. width a super header column can be **/
	private static final int MINIMUM_WIDTH = 150;
	/** the min. width of the options **/
	private static final int MIN_OPTIONS_WIDTH = 30;

	private int conditionsWidth = 0;
	private int actionsWidth = 0;
	private int optionsWidth = 0;
	private EditPart dtEditPart;

	/**
	 * create a decision table layout
	 */
	public DTEditorLayout(EditPart editPart) {
		dtEditPart = editPart;
	}

	/**
	 * Calculate the preferred size for the container.
	 * 
	 */
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {

		return calculateChildrenSize(container.getChildren(), wHint, hHint);
	}

	private Dimension calculateChildrenSize(List<IFigure> children, int wHint, int hHint) {

		int height = 0;
		int width = 0;
		// get the top row's width and height first
		IFigure child = children.get(0);

		Dimension child1Size = child.getPreferredSize(wHint, hHint);
		// get the last child
		child = children.get(children.size() - 1);
		Dimension contentPaneSize = child.getPreferredSize(wHint, hHint);
		// combined height is the sum of the top and bottom plus padding
		height = child1Size.height + contentPaneSize.height + PADDING;

		// combined width is the max. width
		int padding = PADDING;
		if (optionsWidth <= MIN_OPTIONS_WIDTH) {
			padding += MIN_OPTIONS_WIDTH;
		}
		width = Math.max(child1Size.width, contentPaneSize.width) + padding;
		return new Dimension(width, height);
	}

	/**
	 * Position the child figures in the container being laid out.
	 */
	public void layout(IFigure container) {

		Rectangle clientArea = container.getClientArea();
		Rectangle r = new Rectangle();

		r.x = clientArea.x;
		r.y = clientArea.y;

		/**
		 * The first child is the conditions super header. With four children,
		 * the second and third are the actions and options super headers and
		 * the last is the decision table; otherwise the second is the table.
		 */
		List children = container.getChildren();
		Figure child = (Figure) children.get(0);

		Dimension d = child.getPreferredSize(-1, -1);
		// the width is based on the size of the super headers
		computeSuperHeadersWidth();
		r.width = conditionsWidth;

		r.height = d.height;
		child.setBounds(r);
		// Offset the next Figure's location to be below the first Figure.
		r.y += d.height;
		if (children.size() == FOUR) {
			// the decision table is the last child
			child = (Figure) children.get(children.size() - 1);
			d = child.getPreferredSize(-1, -1);
			r.width = d.width;
			r.height = d.height;
			child.setBounds(r);

			// set the super headers size

			// Actions super header starts immediately after the conditions super
			// header
			child = (Figure) children.get(1);
			r.x += conditionsWidth;
			r.y = clientArea.y;// reset y to start at first row

			d = child.getPreferredSize(-1, -1);
			d.width = actionsWidth;
			r.width = d.width;
			r.height = d.height;
			child.setBounds(r);

			// Options super header starts immediately after the actions super header
			child = (Figure) children.get(2);
			r.x += d.width;
			d = child.getPreferredSize(-1, -1);
			d.width = optionsWidth;
			r.width = d.width;
			r.height = d.height;
			child.setBounds(r);

		} else {
			// the decision table is the second child
			child = (Figure) children.get(1);
			d = child.getPreferredSize(-1, -1);
			r.width = conditionsWidth;
			r.height = d.height;
			child.setBounds(r);
		}
	}

	private void computeSuperHeadersWidth() {

		boolean actionHeadersExist = false;
		conditionsWidth = 0;
		actionsWidth = 0;
		optionsWidth = 0;
		for (Object obj : dtEditPart.getChildren()) {
			if (obj instanceof DTColumnEditPart) {
				DTColumnEditPart ed = (DTColumnEditPart) obj;
				DTColumn col = (DTColumn) ed.getModel();
				int preferredColWidth = ed.getFigure().getPreferredSize(-1, -1).width;

				if (col.getHeaderType() == DTHeaderTypeEnum.Condition) {
					conditionsWidth += preferredColWidth;
				} else if (col.getHeaderType() == DTHeaderTypeEnum.Action) {
					actionsWidth += preferredColWidth;
					actionHeadersExist = true;
				} else if (col.getHeaderType() == DTHeaderTypeEnum.Options) {
					optionsWidth += preferredColWidth;
				}
			}
		}

		// if the width is less than the min. width then set to the min.
		conditionsWidth = Math.max(conditionsWidth, MINIMUM_WIDTH);
		actionsWidth = Math.max(actionsWidth, MINIMUM_WIDTH);
		optionsWidth = Math.max(optionsWidth, MIN_OPTIONS_WIDTH);
		if (!actionHeadersExist) {
			// without action headers the options super header is not shown
			optionsWidth = 0;
		}
	}

}

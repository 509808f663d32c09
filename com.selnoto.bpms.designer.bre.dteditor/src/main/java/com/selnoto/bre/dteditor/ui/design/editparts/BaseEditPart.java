package com.selnoto.bre.dteditor.ui.design.editparts;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

import com.selnoto.bre.dteditor.ui.design.KeyBoardAccessibilityEditPolicy;
import com.selnoto.bre.dtutils.EditPartsUtil;

/**
 * Base of the edit parts of the decision table: keyboard navigation, the neighbours of a part, and hit tests of
 * the locations where a direct edit is asked for
 */
public abstract class BaseEditPart extends AbstractGraphicalEditPart implements IFeedbackHandler {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		installEditPolicy(KeyBoardAccessibilityEditPolicy.KEY, new KeyBoardAccessibilityEditPolicy());
	}

	/**
	 * @param direction - 1 (up), 4 (down), 8 (left) or 16 (right)
	 * @return the edit part next to this one in that direction, or null
	 */
	public EditPart getRelativeEditPart(int direction) {
		return EditPartsUtil.getRelativeEditPart(this, direction);
	}

	/**
	 * @param label - a label of this part's figure
	 * @param location - an absolute location (of the viewer's control)
	 * @return true when the location is on the label
	 */
	protected boolean hitTest(Label label, Point location) {
		return hitTest(label.getBounds(), location);
	}

	/**
	 * @param bounds - bounds in the coordinates of this part's figure
	 * @param location - an absolute location (of the viewer's control)
	 * @return true when the location is in the bounds
	 */
	protected boolean hitTest(Rectangle bounds, Point location) {
		Rectangle absoluteBounds = bounds.getCopy();
		getFigure().translateToAbsolute(absoluteBounds);
		return absoluteBounds.contains(location);
	}
}

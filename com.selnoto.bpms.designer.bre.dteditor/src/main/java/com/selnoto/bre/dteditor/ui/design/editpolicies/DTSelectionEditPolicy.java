package com.selnoto.bre.dteditor.ui.design.editpolicies;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

import com.selnoto.bre.dteditor.ui.design.editparts.IFeedbackHandler;

/**
 * Selection feedback of the decision table's edit parts, which draw it themselves (IFeedbackHandler); while a
 * column or a row is dragged over the part, the feedback figure of the drag and drop command shows where it goes
 */
public class DTSelectionEditPolicy extends SelectionEditPolicy {

	/* the figure showing where the dragged element goes */
	private IFigure dragFeedbackFigure;

	/**
	 * Shows the feedback of the drag and drop command that a drag over the host would run
	 * @param dragAndDropCommand - the command
	 */
	public void setDragAndDropCommand(DTDragAndDropCommand dragAndDropCommand) {
		eraseDragFeedback();
		dragFeedbackFigure = dragAndDropCommand.getFeedbackFigure();
		if (dragFeedbackFigure != null) {
			addFeedback(dragFeedbackFigure);
		}
	}

	private void eraseDragFeedback() {
		if (dragFeedbackFigure != null) {
			removeFeedback(dragFeedbackFigure);
			dragFeedbackFigure = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#eraseSourceFeedback(org.eclipse.gef.Request)
	 */
	public void eraseSourceFeedback(Request request) {
		super.eraseSourceFeedback(request);
		eraseDragFeedback();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#eraseTargetFeedback(org.eclipse.gef.Request)
	 */
	public void eraseTargetFeedback(Request request) {
		super.eraseTargetFeedback(request);
		eraseDragFeedback();
	}

	protected void showSelection() {
		((IFeedbackHandler) getHost()).addFeedback();
	}

	protected void hideSelection() {
		((IFeedbackHandler) getHost()).removeFeedback();
	}
}

package com.selnoto.bre.dteditor.actions;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

import com.selnoto.bre.dtutils.EditPartsUtil;

/**
 * Direct edit of the selected header or cell. The selection holds model objects: the action edits the edit part
 * of the selected one.
 */
public class DTDirectEditAction extends SelectionAction {

	/**
	 * Constructor
	 * @param part - the decision table editor
	 */
	public DTDirectEditAction(IWorkbenchPart part) {
		super(part);
		setId(GEFActionConstants.DIRECT_EDIT);
		setText("Edit"); //$NON-NLS-1$
	}

	/**
	 * @return the edit part of the one selected model object, when it can be edited directly; else null
	 */
	private EditPart getSelectedEditPart() {
		List<?> selection = getSelectedObjects();
		if (selection.size() != 1) {
			return null;
		}
		Object selected = selection.get(0);
		if (!(selected instanceof EditPart)) {
			GraphicalViewer viewer = getWorkbenchPart().getAdapter(GraphicalViewer.class);
			if (viewer == null) {
				return null;
			}
			selected = EditPartsUtil.getEditPart(viewer.getRootEditPart(), selected);
		}
		if (selected instanceof EditPart && ((EditPart) selected).understandsRequest(new Request(RequestConstants.REQ_DIRECT_EDIT))) {
			return (EditPart) selected;
		}
		return null;
	}

	protected boolean calculateEnabled() {
		return getSelectedEditPart() != null;
	}

	public void run() {
		EditPart editPart = getSelectedEditPart();
		if (editPart != null) {
			editPart.performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));
		}
	}
}

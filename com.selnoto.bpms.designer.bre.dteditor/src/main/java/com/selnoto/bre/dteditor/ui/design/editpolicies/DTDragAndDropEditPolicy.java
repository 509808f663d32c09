/*
 * Handles drag-and-drop moves in the decision table editor. Bounds-change requests are accepted
 * and turned into a drag-and-drop command for the viewer. Each command is then handed to the
 * paired selection policy.
 */
package com.selnoto.bre.dteditor.ui.design.editpolicies;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class DTDragAndDropEditPolicy extends GraphicalEditPolicy {

	private EditPartViewer viewer;
	private DTSelectionEditPolicy selectionEditPolicy;

	public DTDragAndDropEditPolicy(EditPartViewer viewer, DTSelectionEditPolicy selectionEditPolicy) {
		this.viewer = viewer;
		this.selectionEditPolicy = selectionEditPolicy;
	}

	public boolean understandsRequest(Request req) {
		if (req instanceof ChangeBoundsRequest)
			return true;
		return false;
	}

	public Command getCommand(Request request) {
		DTDragAndDropCommand dndCmd = null;
		if (request instanceof ChangeBoundsRequest) {
			dndCmd = new DTDragAndDropCommand(viewer, (ChangeBoundsRequest) request);
			// Each new command goes to the selection policy when it is created, so that policy
			// holds the command from the latest request.
			this.selectionEditPolicy.setDragAndDropCommand(dndCmd);
		}
		return dndCmd;
	}


}

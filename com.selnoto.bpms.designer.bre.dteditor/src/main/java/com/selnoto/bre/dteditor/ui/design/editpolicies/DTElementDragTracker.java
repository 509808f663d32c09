/*
 * A drag tracker that asks the dragged source edit part, not the part under the cursor, for the
 * command of the current target request.
 */
package com.selnoto.bre.dteditor.ui.design.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.DragEditPartsTracker;

public class DTElementDragTracker extends DragEditPartsTracker {

	public DTElementDragTracker(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	protected Command getCommand() {
		Request request = getTargetRequest();
		return getSourceEditPart().getCommand(request);
	}
}

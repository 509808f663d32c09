package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Toolbar Action to enable / disable the advanced editing facilities
 */

public class DTAdvancedEditAction extends BaseSelectionAction {

    public static final String ADV_EDIT_ACT_ID = "DTAdvancedEditAction"; //$NON-NLS-1$

    /**
     * Creates an action for the <code>part</code>.
     */
    public DTAdvancedEditAction(IWorkbenchPart part) {
        super(part);
        setId(ADV_EDIT_ACT_ID);
        setText(Messages.uiActionAdvancedEdit);
    }

	@Override
	public void doRun(DecisionTableEditor editor) {
	}

	@Override
	public boolean doCalculateEnabled() {

		// The action is always disabled, so its empty doRun is never reached through the enabled
		// check.
		return false;
	}

}

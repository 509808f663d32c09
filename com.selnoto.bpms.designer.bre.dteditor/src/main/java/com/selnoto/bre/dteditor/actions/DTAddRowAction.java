package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.commands.AddRowCommand;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * Action to add a row for the decision table editor/table model
 * 
 */

public class DTAddRowAction extends BaseSelectionAction {
	    	
	private DTNode dtNode = null;
    public static final String ID = "DTAddRowAction"; //$NON-NLS-1$
    /**
     * Creates an action for the <code>part</code>.
     */
    public DTAddRowAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.uiActionAddRow);
        setImageDescriptor(Activator.getImageDescriptor("icons/add-row.gif")); //$NON-NLS-1$
    }

    /**
     * Enabled unless the selected node or header belongs to an options
     * header.
     * 
     * @return <code>true</code> if a row can be added for the selection
     */
	@Override
	public final boolean doCalculateEnabled() {
		
		if (getSelectedObjects().size() > 0) {

			Object o = getSelectedObjects().get(0);
			DTHeader header = null;
			if (o instanceof DTNode) {
				header = decisionTable.getHeaderOfNode((DTNode) o);
			} else if (o instanceof DTHeader) {
				header = (DTHeader) o;
			}
			if (null != header) {
				return (header.getHeaderType() != DTHeaderTypeEnum.Options);
			}
		}
		return true;
	}


	/**
	 * Called by base class to run action under concrete Editor
	 * 
	 * @param editor
	 */
	@Override
	public final void doRun(DecisionTableEditor editor) {
		if(getSelectedObjects().size() == 0) {
			return;
		}
		Object o = getSelectedObjects().get(0);
		// a header selected adds the row at the end, not next to an earlier node
		dtNode = null;
		if (o instanceof DTNode) {
			dtNode = (DTNode) o;
		}
		
		if(decisionTable != null) {	
			// Depends on state of Editor
	    	AddRowCommand command = new AddRowCommand(decisionTable, dtNode);
	    	
	    	CommandStack stack = (CommandStack) editor
			.getAdapter(CommandStack.class);
			if (stack != null) {
				try {
					stack.execute(command);
				} catch (Exception anye) {
					// Show in ErrorLine.. the message...
					showMessage(anye.getMessage(), true);
					return;
				}
			}
			
			// Then select it, and Directly Activate the DirectEditPolicy
			Object object = command.getNewlyAddedComponent();
            selectAndDirectEdit(object);	
            
            showMessage("", false);
		}
	}


	/**
	 * Sets the node passed to the add-row command.
	 * 
	 * @param node
	 */
	public final void setDtNode(DTNode node) {
		dtNode = node;
	}

}

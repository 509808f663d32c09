package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.commands.AddActionCommand;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to add an action for the decision table editor/model. This 'Action'
 * should not be confused with the term 'Action' used for indicating the list of
 * actions
 */

public class DTAddActionAction extends BaseSelectionAction {

	public static final String ID = "DTAddActionAction"; 		

    /**
     * Creates an action for the <code>part</code>.
     */
    public DTAddActionAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.uiActionAddAction);
        setImageDescriptor(Activator.getImageDescriptor("icons/add-action.gif")); //$NON-NLS-1$
    }


    /**
     * Enabled when nothing header-related is selected, or when the selected
     * node or header belongs to an action header.
     * 
     * @return <code>true</code> if an action can be added for the selection
     */
	@Override
	public final boolean doCalculateEnabled() {
		// Only the first selected object decides. The action stays enabled when the selection is
		// empty, is neither a node nor a header, or is a node without a header.
		if (getSelectedObjects().size() > 0) {
			Object o = getSelectedObjects().get(0);
			DTHeader header = null;
			if (o instanceof DTNode) {
				header = decisionTable
						.getHeaderOfNode((DTNode) o);
			} else if (o instanceof DTHeader) {
				header = (DTHeader) o;
			}
			if (null != header) {
				return header.getHeaderType() == DTHeaderTypeEnum.Action;
			}
		}
		return true;
	}


	@Override
	public final void doRun(DecisionTableEditor editor) {
		if(decisionTable != null) {
			
			// Depends on state of Editor
	    	AddActionCommand command = new AddActionCommand(decisionTable, getNewIndex());
	    	
	    	// Executing through the editor's command stack lets the addition be undone.
	    	CommandStack stack = (CommandStack) editor
			.getAdapter(CommandStack.class);
			if (stack != null) {
				try {
					stack.execute(command);
				} catch (IllegalStateException isex) {
					// Show in ErrorLine.. the message...
					showMessage(isex.getMessage(), true);
					// A rejected command skips both clearing the message and the direct edit of a
					// new component.
					return;
				}
			}
			// An empty, non-error message replaces any error left by an earlier failed attempt.
			showMessage("", false);
			
			// Then select it, and Directly Activate the DirectEditPolicy
			Object object = command.getNewlyAddedComponent();
            selectAndDirectEdit(object);
		}
	}
	

    private int getNewIndex(){
        
        if (getSelectedObjects().size() > 0) {

            Object o = getSelectedObjects().get(0);
            
            DTHeader header = null;
            if(o instanceof DTNode){
            	header = decisionTable.getHeaderOfNode((DTNode) o);
            }
            else if(o instanceof DTHeader){
            	header = (DTHeader)o;
            }
            
            if (header != null) {
                // The new action goes right after the selected or owning header, so a header at
                // index 2 gives index 3.
                return decisionTable.getHeaders().indexOf(header) + 1;
            }
        }

        // Insert before the trailing option headers
        if(decisionTable.isOptionHeadersExists()){
            // The last four headers are treated as the option headers, so with 10 headers the new
            // action goes to index 6.
            return (decisionTable.getHeaders().size() -4);
        }
        
        return decisionTable.getHeaders().size();
    }

}

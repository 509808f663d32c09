package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.commands.AddConditionCommand;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to add a conditon for the decision table editor/table model
 */

public class DTAddConditionAction extends BaseSelectionAction {

    public static final String ID = "DTAddConditionAction"; //$NON-NLS-1$
    

    /**
     * Creates an action for the <code>part</code>.
     */
    public DTAddConditionAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.uiActionAddCondition);
        setImageDescriptor(Activator.getImageDescriptor("icons/add-condition.gif")); //$NON-NLS-1$
    }

    /**
     * Enabled when nothing header-related is selected, or when the selected
     * node or header belongs to a condition header.
     * 
     * @return <code>true</code> if a condition can be added for the selection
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
				return header.getHeaderType() == DTHeaderTypeEnum.Condition;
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
		if(decisionTable != null) {	
			
			
			AddConditionCommand command = new AddConditionCommand(decisionTable, getNewIndex());
			
			CommandStack stack = (CommandStack) editor
			.getAdapter(CommandStack.class);
			if (stack != null) {
				stack.execute(command);
			}

			// Then select it, and Directly Activate the DirectEditPolicy
			Object object = command.getNewlyAddedComponent();
            selectAndDirectEdit(object);	
		}
	}

	private int getNewIndex() {
		if (getSelectedObjects().size() > 0) {

			Object o = getSelectedObjects().get(0);
			DTHeader header = null;
			if (o instanceof DTNode) {
				header = decisionTable.getHeaderOfNode((DTNode) o);
			} else if (o instanceof DTHeader) {
				header = (DTHeader) o;
			}
			if (null != header) {
				return decisionTable.getHeaders().indexOf(header) + 1;
			}
		}

		// Insert before the first action header, otherwise at the end
		int newHeaderId = -1;
		List<DTHeader> headers = decisionTable.getHeaders();
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getHeaderType() == DTHeaderTypeEnum.Action) {
				newHeaderId = i;
				break;
			}
		}

		if(newHeaderId == -1) {
			newHeaderId = headers.size();
		}
		return newHeaderId;
	}

}

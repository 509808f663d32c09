/*
 * Deletes the selected objects by executing one DeleteCommand per object on the editor's command
 * stack. If the decision table itself is among the selected objects, nothing is deleted.
 * Enablement is computed separately in doCalculateEnabled, which disables the action when any
 * selected node or header belongs to the Options header. Both methods read the selection and
 * decisionTable inherited from BaseSelectionAction.
 */
package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.commands.DeleteCommand;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This is the action used by the "Delete" functionality.
 *
 */
public class DTDeleteAction extends BaseSelectionAction
{
    public static final String ID = "DTDeleteAction"; //$NON-NLS-1$
    //The Delete Object
    private List<Object> delObj = null;

    /**
     *  The Construtor for DTDeleteAction
     */
    public DTDeleteAction(IWorkbenchPart part)
    {
        super(part);
        setId(ID);
        setText(Messages.uiActionDelete);
        setImageDescriptor(Activator.getImageDescriptor("icons/delete_obj.gif")); //$NON-NLS-1$
    }

    /**
     *  Implemented Method of BaseSelectionAction
     */
  public final void doRun(DecisionTableEditor editor) {
    if (getSelectedObjects().size() == 0) {
      return;
    }
     
    delObj = getSelectedObjects();

    //The decision table itself can't be deleted
    for (int iCount = 0; iCount < delObj.size(); iCount++) {
      Object currDelObj = delObj.get(iCount);
      if (currDelObj instanceof DecisionTable) {
        // Returning here means no object is deleted, including those listed before the table.
        return;
      }
    }

    // Each object gets its own command, so each deletion is a separate entry on the command stack.
    for (int iCount = 0; iCount < delObj.size(); iCount++) {
      Object currDelObj = delObj.get(iCount);
      if (decisionTable != null) {
        DeleteCommand command = new DeleteCommand(decisionTable, currDelObj);
        CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
        // When the editor supplies no command stack, the object is skipped without any message.
        if (stack != null) {
          try {
            stack.execute(command);
          } catch (Exception anye) {
            showDialogMessage(Messages.deleteCommErrTitle, anye.getMessage());
            // The first failing command stops the loop; objects already deleted by earlier
            // commands stay deleted.
            return;
          }
        }
      }
    }
    showMessage("", false);
  }

    public final boolean doCalculateEnabled(){
      if (getSelectedObjects().size() > 0) {
        // Nodes and columns of the Options header can't be deleted, wherever they stand in the selection
        for (Object o : getSelectedObjects()) {
          DTHeader header = null;
          if (o instanceof DTNode) {
            // A node is judged by the header that decisionTable reports for it; a null header does
            // not block the action.
            header = decisionTable.getHeaderOfNode((DTNode) o);
          }
          else if (o instanceof DTHeader) {
            header = (DTHeader) o;
          }
          if (header != null && header.getHeaderType() == DTHeaderTypeEnum.Options) {
            return false;
          }
        }
      }
      // An empty selection still counts as enabled; doRun then returns at once.
      return true;
    }
}

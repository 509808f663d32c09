/*
 * Opens the DTWizard for creating a Decision Data Model from the workbench toolbar.
 * selectionChanged remembers the first element of the last structured selection when that element
 * is a resource. run resolves the project of that resource through WizardUtil and shows an error
 * dialog when there is none. Otherwise it starts the wizard with the resource as its selection and
 * opens it in a WizardDialog, wrapped in a SafeRunnable. run depends on a resource supplied by an
 * earlier selectionChanged call.
 */
package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.WizardUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * This is an action implementation used by the Plug-in. This Action is used to provide create functionality
 * for Decision Data Models in the Toolsbar (Top Part) of the Workbench.
 *
 */
public class DecisionDataModelAction implements IWorkbenchWindowActionDelegate {

  // Selection
  private IResource resSel = null;

  public DecisionDataModelAction() {
  }
  /*
   * @see org.eclipse.ui.IActionDelegate2#dispose()
   */
  public void dispose() {
  }
  /*
   * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
   */
  public final void init(IWorkbenchWindow window) {
  }
  /*
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public final void run(IAction action) {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

    // Create the Wizard for Decision Data Model.
    DTWizard wizard = new DTWizard(false, Messages.wizardDDMTitle, Messages.ddmPageDesc);
    IProject project = WizardUtil.getProject(resSel);
    if (project == null) {
      // The error dialog has no parent shell, and the wizard is never shown.
      MessageDialog.openError(null, Messages.ddmToolButErrTitle, Messages.ddmToolButErrMsg);
      return;
    }
    // The wizard receives a one-element selection that holds only the remembered resource.
    wizard.init(workbench, new StructuredSelection(resSel));
    final WizardDialog wizardDialog = new WizardDialog(window.getShell(), wizard);
    // SafeRunnable.run handles exceptions thrown while the dialog is open, so they do not
    // propagate out of the action.
    final SafeRunnable runnable = new SafeRunnable() {
      public void run() {
        // A JFace dialog blocks here by default until the user closes the wizard.
        wizardDialog.open();
      }
    };
    SafeRunnable.run(runnable);
  }
  /*
   * Required method of IActionDelegate
   *
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction
   *             , org.eclipse.jface.viewers.ISelection)
   */
  public final void selectionChanged(IAction action, ISelection selection) {
    // Selections that are not structured, or whose first element is not a resource, keep the
    // earlier resource. run may therefore use a resource chosen before the current selection.
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection strucSelection = (IStructuredSelection) selection;
      // Only the first element counts; the rest of a multiple selection is ignored.
      Object selElement = strucSelection.getFirstElement();
      if (selElement instanceof IResource) {
        resSel = (IResource) selElement;
      }
    }
  }
}

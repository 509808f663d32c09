package com.selnoto.bre.dteditor.actions;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dtmodel.DecisionTable;

import org.apache.log4j.Logger;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.parts.AbstractEditPartViewer;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This action class enables to work with the selection of edit parts through
 * any way from a different view.
 */
public abstract class BaseSelectionAction extends SelectionAction {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	
	protected ISelectionProvider provider;
	
	protected DecisionTable decisionTable;

	public final static String SUBMENU_START_ID = "SUBMENU_START_ID: ";
	public final static String SUBMENU_END_ID = "SUBMENU_END_ID: ";
	
	

	/**
	 * Creates an action for the editor part.
	 */
	public BaseSelectionAction(IWorkbenchPart part) {
		super(part);
	}
	
	protected final ISelection getSelection() {
		if (provider != null) {
			return provider.getSelection();
		}
		return super.getSelection();
	}
	
	public final void setSelectionProvider(ISelectionProvider provider) {
		super.setSelectionProvider(provider);
		this.provider = provider;
	}
	
	/*
	 * const (Does not change state of editorInput) 
	 */
	protected final boolean calculateEnabled() {
		
		IWorkbenchPage page = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getActivePage();
        IEditorPart editor = page.getActiveEditor();
        if (editor instanceof DecisionTableEditor) {
        	
        	DecisionTableEditor dtEditor = (DecisionTableEditor) editor;
        	
        	// Depends on state of Editor
        	decisionTable = (DecisionTable) dtEditor.getModel();
        	
			// Depends on state of Editor, and creating selectionProvider
			ISelectionProvider selProvider = editor
					.getAdapter(ISelectionProvider.class);

			setSelectionProvider(selProvider);
            return doCalculateEnabled();
        }
        return false;
	}
	
	public abstract boolean doCalculateEnabled();
	
	/**
	 * Cause the specified Object to be selected and put into direct edit mode.
	 * 
	 * @param o
	 */
	protected final void selectAndDirectEdit(final Object o) {
		// firstly, it needs to be selected
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				performSelection(o);
				activateDirectEdit();
			}
		};
		Display.getCurrent().asyncExec(runnable);

	}
	
	final protected void select(final Object o) {
		// firstly, it needs to be selected
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				performSelection(o);
			}
		};
		Display.getCurrent().asyncExec(runnable);

	}
	
	/**
	 * Activates Direct Edit on the currently selected editPart by Directly
	 * Calling its Direct Edit Policy Can and *should* be executed in an
	 * Asynchronous way, when performing multiple asynch changes to the model
	 */
	protected final void activateDirectEdit() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		IEditorPart editor = page.getActiveEditor();
		Object graphicalViewer = editor.getAdapter(GraphicalViewer.class);
		if (graphicalViewer instanceof AbstractEditPartViewer) {
			AbstractEditPartViewer viewer = (AbstractEditPartViewer) graphicalViewer;
			Object obj = viewer.getSelectedEditParts().get(0);
			doDirectEdit((EditPart) obj);
		}
	}

	protected final void doDirectEdit(EditPart ep) {
		Request request = new Request();
		request.setType(RequestConstants.REQ_DIRECT_EDIT);
		ep.performRequest(request);
	}

	/**
	 * Selects the specified object in the current editor if possible
	 * 
	 * @param object
	 *            Object to be selected
	 */
	protected final void performSelection(Object object) {
		if (object != null) {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = page.getActiveEditor();

				if (editor != null) {

					ISelectionProvider provider = editor
							.getAdapter(ISelectionProvider.class);
					if (provider != null) {
						provider.setSelection(new StructuredSelection(object));
						// Clear and previous message
						showMessage("", true);
					}
				}
			} catch (Exception e) {
				// e.g. SWTException when widget has been disposed, only logged
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Show dialog message with error icon Can be executed manually or
	 * Asynchronously during a refresh
	 * 
	 * @param title
	 * @param message
	 */
	public static boolean showDialogMessage(String title, String message) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return false;
		}
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return false;
		}
		final Shell shell = window.getShell();
		if (shell == null) {
			return false;
		}
		MessageDialog.openError(shell, title, message);
		return true;
	}
	
	/**
	 * Shows message on the ErrorLine in the current editor's action bars Can be
	 * executed manually or Asynchronously during a refresh
	 * 
	 * @param msg
	 * @param isErr
	 */
	public static boolean showMessage(String msg, boolean isErr) {
		
		IWorkbenchPage page = null;
		IWorkbenchWindow workbenchWindow = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				page = workbenchWindow.getActivePage();
			}
		}
		if(page == null) {
			return false;
		}
		// Take the current selected editor from workbench window
		IEditorPart editor = page.getActiveEditor();

		if (editor == null) {
			return false;
		}
		
		IActionBars actionBars = editor.getEditorSite().getActionBars();
		if (actionBars == null) {
			return false;
		}

		// Show the message on status bar
		IStatusLineManager slm = actionBars.getStatusLineManager();
		if(slm == null) {
			return false;
		}
		
		if (isErr) {
			slm.setErrorMessage(msg);
		} else {
			slm.setErrorMessage("");
			slm.setMessage(msg);
		}
		return true;
	}

	public final DecisionTable getDecisionTable() {
		return decisionTable;
	}

	/*
	 * non-const (changes the state of model)
	 */
	@Override
	public final void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getActivePage();
        IEditorPart editor = page.getActiveEditor();
        if (editor instanceof DecisionTableEditor) {
        	DecisionTableEditor dtEditor = (DecisionTableEditor) editor;
        	// Depends on state of Editor
        	decisionTable = (DecisionTable) dtEditor.getModel();
        	
			// Depends on state of Editor, and creating selectionProvider
			ISelectionProvider selProvider = editor
					.getAdapter(ISelectionProvider.class);
			setSelectionProvider(selProvider);
			doRun(dtEditor);
        }
	}
	
	
	public abstract void doRun(DecisionTableEditor editor);
	
	
}

/*
 * Lets the user pick one rule file from the remote repository and exposes the choice as a
 * "package/file" path. createDialogArea fetches the package-to-files map from RepositoryTree and
 * feeds it to a RepositoryTreeViewer, and a selection listener keeps the OK button and the chosen
 * path in step. The OK button is made afterwards by createButtonsForButtonBar and starts disabled;
 * the listener relies on Dialog building the button bar before any selection can happen.
 */
package com.selnoto.bre.dtwizard.repository;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RepositoryDialog extends Dialog {
	private String packageLoc;
	public RepositoryDialog(Shell parentShell, String loc) {
		super(parentShell);
		
		this.packageLoc = loc;
	}

	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	private RepositoryTreeViewer viewer;
	private Button okButton;
	/**
	 * Stays null until a file row is selected.
	 */
	private String selectedDRLorGDST;
	
	public String getSelectedDRLorGDST() {
		return selectedDRLorGDST;
	}
	protected final void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.importDTSelectGDSTDRLTitle);
    }
	protected final Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;

		composite.setLayout(layout);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Map<String, List<String>> repMap = new HashMap<String, List<String>>();
		// If the fetch fails, the error is only logged and the empty map is shown, giving an empty
		// tree that leaves OK disabled.
		try {
			repMap = RepositoryTree.getTreeMap(packageLoc);
		} catch (Exception ex) {
			LOGGER.error("Business Rules Repository not available");
		}
		viewer = new RepositoryTreeViewer(composite,
				SWT.SINGLE | SWT.BORDER);
		viewer.setInput(repMap);

		// Expanding everything shows each package's files without extra clicks.
		viewer.expandAll();

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent chgEvent) {
				IStructuredSelection selected = (IStructuredSelection) viewer
						.getSelection();
				/*
				 * Only a rule file, not a package, can be confirmed.
				 */
				if ((selected != null) && (!selected.isEmpty())) {
					RepObject model = (RepObject) selected.getFirstElement();
					if (model instanceof RepPackage) {
						okButton.setEnabled(false);
					} else if (model instanceof RepContent) {
						RepContent cont = (RepContent) model;
						// Example: file "rules.drl" under package "pkgA" gives "pkgA/rules.drl";
						// the parent is a package because getInitialInput adds files only to
						// packages.
						selectedDRLorGDST = cont.getParent().getName()+"/"+cont.getName();
						okButton.setEnabled(true);
					}

				}
			}
		});

		return composite;
	}

	protected final void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);		
	}
}

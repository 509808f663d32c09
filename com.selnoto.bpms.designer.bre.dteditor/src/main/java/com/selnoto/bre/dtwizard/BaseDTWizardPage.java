/*
 * Abstract base for the decision-table wizard pages. It keeps the workbench, the parent composite
 * and the shared DTProperties model, which is set from outside through setDtProperties. It also
 * gives subclasses one way to report errors and a createControl that sizes the wizard shell to
 * fixed constants.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dtwizard.model.DTProperties;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public abstract class BaseDTWizardPage extends WizardPage {
	protected DTProperties dtProperties = null;
	protected IWorkbench workbench = null;
	protected Composite parent = null;
	/**
	 * Page name as given to the constructor, which is also passed to WizardPage as its name.
	 */
	protected String wizardStr = "";
	public BaseDTWizardPage(String wizard, IWorkbench workbench) {
		super(wizard);
		this.wizardStr = wizard;
		this.workbench = workbench;
    }

	/**
	 * A null message clears the error and marks the page complete, while any non-null message is
	 * shown as the error and blocks completion, so callers pass null once validation passes.
	 */
	public final void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	protected static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	
	public void createControl(Composite parent) {
		parent.getShell().getSize();
		parent.getShell().setSize(Constants.WIZARD_PAGE_SHELL_WIDTH, Constants.WIZARD_PAGE_SHELL_HEIGHT);
		this.parent = parent;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);		
		// getControl stays null until a subclass calls setControl, so focus moves only after the
		// page has been built.
		if(visible && (null != getControl())) {
			getControl().setFocus();
		}
	}
	public void setDtProperties(DTProperties dtProperties) {	    
	    this.dtProperties = dtProperties;
	}
	 /**
	  * Empty hook for subclasses to load their own state from dtProperties, so setDtProperties
	  * must already have been called.
	  */
	 protected void constDTProperties() {
	    
	}
}

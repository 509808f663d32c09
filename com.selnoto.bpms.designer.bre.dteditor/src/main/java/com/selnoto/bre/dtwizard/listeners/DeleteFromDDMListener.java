/*
 * Removes the selected object or field from the data model tree of a DTXSDPage, triggered by a
 * button selection or by the Delete key. Each entry point first re-reads the tree viewer, wizard
 * container and page control from the page, so the fields reflect the page at the time of the
 * event. The key path adds checks that the button path skips: no child shell open, a matching
 * current page title, and deletion enabled on the page.
 */
package com.selnoto.bre.dtwizard.listeners;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DeleteFromDDMListener extends SelectionAdapter implements Listener {

	public DeleteFromDDMListener(DTXSDPage dtXSDPage) {
		this.dtXSDPage = dtXSDPage;
	}


	/**
	 * Must run before any field below is used; they stay null until the first event.
	 */
	private void getValuesFromPage() {
		
		ddmTreeViewer = dtXSDPage.getTreeViewer();
		wizardContainer = dtXSDPage.getWizardContainer();
		container = (Composite)dtXSDPage.getControl();

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		getValuesFromPage();
		deleteData();
	}


	public void handleEvent(Event e) {
		getValuesFromPage();
		if(container == null || container.isDisposed()){
			return;
		}
		//The event should be handled by the active shell, if any of the other shell(dialogs) intercept it, then event is dropped.
		if(container.getShell().getShells().length != 0){
			return;
		}
		// Only the Delete key acts, and only while the data model page or the wizard's own title
		// is current; with no container or current page, titlePage stays empty for the comparison.
		if(e.keyCode == SWT.DEL){
			String titlePage = "";
			if(wizardContainer != null){
				IWizardPage currPage = wizardContainer.getCurrentPage();
				if(currPage != null){
					titlePage = wizardContainer.getCurrentPage().getTitle();
				}
			}
			DTWizard dtWizard = (DTWizard)dtXSDPage.getWizard();
			if(titlePage.equals(Messages.ddmPageTitle) || titlePage.equals(dtWizard.getWizardTitle())){
				if(dtXSDPage.isDelEnabled()){
					deleteData();
					dtXSDPage.clearErrMsg();
				}
				else{
					dtXSDPage.setErrorMsg(Messages.ddmPageNoDelInfoMsg);
				}
			}
		}
	}


	private void deleteData() {
		// The facts flag is set before the selection is checked, so a Delete with nothing selected
		// still marks the facts as changed.
		dtXSDPage.setFactsChg(true);
		Model model = TreeViewerUtil.getModelSelected(ddmTreeViewer);
		if(model == null){
			return;
		}
		//Check if the selected dataobject is an object or a field
		if(model instanceof Entity){//is an object
			// An entity is detached from the viewer's root input entity, while a field below is
			// detached through its own parent.
			Entity className = (Entity)model;  
			Entity root = (Entity)ddmTreeViewer.getInput();
    		root.removeClass(className);
    		ddmTreeViewer.refresh();
		}
		else if(model instanceof Attribute){
			Attribute field = (Attribute)model;
			Entity className = model.getParent();
			className.removeField(field);
			ddmTreeViewer.refresh();
		}
		// Reached only when something was selected; the early return above skips revalidation.
		dtXSDPage.validatePage();
	}

	private PropertiesTreeViewer ddmTreeViewer = null;
	private DTXSDPage dtXSDPage = null;
	private IWizardContainer wizardContainer = null;
	private Composite container = null;
}

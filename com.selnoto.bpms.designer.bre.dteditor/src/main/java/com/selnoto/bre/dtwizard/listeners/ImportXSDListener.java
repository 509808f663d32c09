/*
 * Lets the user pick XSD schema elements in a browse dialog and merges the classes they describe
 * into the data model tree of a DTXSDPage through a SchemaHelper. widgetSelected refreshes the
 * project, viewer and root entity from the page, builds the dialog once and reuses it, then
 * imports each chosen pointer in turn. Exceptions are caught per pointer and shown as the page
 * error message, so one failing selection does not stop the rest.
 */
package com.selnoto.bre.dtwizard.listeners;

import com.selnoto.bpms.designer.dataobject.ui.BrowseDataObjectDialog;
import com.selnoto.bpms.designer.dataobjects.core.IDataObjectPointer;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaComponentWrapper;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaObject;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtutils.SchemaHelper;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ImportXSDListener extends SelectionAdapter {
	
	public ImportXSDListener(DTXSDPage dtXSDPage) {
		this.dtXSDPage = dtXSDPage;
		schemaHelper = new SchemaHelper();
	}
	
	/**
	 * Configures the helper directly from a root and project; dtXSDPage stays null, so
	 * getValuesFromPage later leaves these settings as they are.
	 */
	public ImportXSDListener(Entity root,IProject project) {
		schemaHelper = new SchemaHelper();
	    // keep reference to schema's root element.
		schemaHelper.setRoot(root);
	    schemaHelper.setProject(project);
		schemaHelper.setDuplicateClassNames(TreeViewerUtil.getEntityNames(root));

	}

	private void createBrowseObjectDialog() {
		
		List<IDataObjectPointer> initialSelection = new ArrayList<IDataObjectPointer>();

		// The project argument is whatever the first widgetSelected call read from the page, since
		// the dialog is built only once.
		browseDialog = new BrowseDataObjectDialog(dtXSDPage.getShell(),
				project,
				initialSelection,
				Messages.defineInput,
				null,
				Messages.selectASchemaElement,
				true) {

						protected void configureTreeviewer(TreeViewer viewer) {
						// Limits the browse tree to resources with the xsd extension and to the
						// same data object type value that validateSelection accepts.
						viewer.addFilter(BrowseDataObjectDialog.createIResourceAndDataObjectsFilter(
								null, true, Collections.singleton("xsd"), Collections.singleton(3), true)); //$NON-NLS-1$
					}

					@Override
					public boolean validateSelection(Object elt) {

						// Accepts only a schema object of type 3 whose component is complex; a
						// simple one of that type fails with its message at level 0, while every
						// other rejected element gets level 3.
						if (elt instanceof ISchemaObject) {
							ISchemaObject scObj = (ISchemaObject) elt;
							if (scObj.getDataObjectType() == 3) {
								if (scObj.getSchemaComponentWrapper().isComplexTypeOrComplexContentSometimes()) {
									setValidationMessage(null, 0);
									return true;
								}
								Object[] messageArguments= { scObj.getName() };
								String output= Messages.bind(Messages.mustContainOtherElements, messageArguments);
								setValidationMessage(output, 0);
							} else {
								setValidationMessage(Messages.objectNotASchemaElement, 3);
							}
						} else if (elt instanceof IResource) {
							Object[] messageArguments= { ((IResource)elt).getName() };
							String output= Messages.bind(Messages.resourceNotASchemaElement, messageArguments);
							setValidationMessage(output, 3);
						} else if (elt instanceof ISchemaComponentWrapper) {
							setValidationMessage(Messages.objectNotATopLevelSchemaElement, 3);
						} else {
							setValidationMessage(Messages.objectNotASchemaElement, 3);
						}
						
						return false;
					}

					};
					
	}

	
	private void getValuesFromPage() {
		
        if(dtXSDPage != null){
        	ddmTreeViewer = dtXSDPage.getTreeViewer();	
    		String projectName = dtXSDPage.getProjectName();
        	project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        	// Recomputed on every click so names added or deleted in the tree since the last
        	// import count as duplicates.
        	schemaHelper.setDuplicateClassNames(TreeViewerUtil.getEntityNames((Entity)ddmTreeViewer.getInput()));
        	schemaHelper.setRoot((Entity)ddmTreeViewer.getInput());
        }

	}
	
	private void importSchema(IDataObjectPointer dataObjPtr){

		try{
			// Cleared before each pointer, so when several are imported only an error from the
			// last one stays visible.
			dtXSDPage.setErrorMessage(null);
			dtXSDPage.setDescription(Messages.ddmPageDesc);
			schemaHelper.getChildren(dataObjPtr,project);
		    if(schemaHelper.isAttribsMerged() == true){
		    	dtXSDPage.setErrorMsg(Messages.newAttributesMerged);
		    }
			ddmTreeViewer.refresh();

		}
		catch(Exception ex){
			ex.printStackTrace();
			dtXSDPage.setErrorMessage(ex.getMessage());
		}
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		getValuesFromPage();
		if (browseDialog == null)
			createBrowseObjectDialog();
		int returnCode = browseDialog.open();

		if (returnCode == Window.OK) {
			List<IDataObjectPointer> selected = browseDialog.getResult();
			// A cancelled dialog or an empty result leaves the model and the facts flag unchanged.
			if (selected != null && !selected.isEmpty()) {
				dtXSDPage.setFactsChg(true);
				for (int iCount = 0; iCount < selected.size(); iCount++) {
						importSchema(selected.get(iCount));
				}
			}
		}

	}

	private  BrowseDataObjectDialog browseDialog = null;
	private IProject project = null;
	private SchemaHelper schemaHelper = null;
	private DTXSDPage dtXSDPage = null;
	private PropertiesTreeViewer ddmTreeViewer = null;

}

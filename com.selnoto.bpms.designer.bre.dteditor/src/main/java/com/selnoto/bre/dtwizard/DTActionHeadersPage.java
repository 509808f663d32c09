/*
 * Wizard page where the user builds the list of action headers by choosing primitive attributes in
 * a tree of entities. Each chosen attribute adds a header name, its field type and the class names
 * to import to this page's collections. getNextPage writes these into the shared DTProperties,
 * pushes the headers back to the tree and returns null, so JFace sees no page after this one.
 * constDTProperties loads the ID map and import set that remove, populateActHeaderIDMap and
 * addAttribute use, so it has to run before them.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class DTActionHeadersPage extends DTHeadersPage {
	/**
	 * Maps each action header name to its ID, is loaded from dtProperties and is written back in
	 * getNextPage.
	 */
	private Map<String, Integer> actHeadersNamesIDMap = null;
	/**
	 * Classes list which is used for import statements execution
	 */
	private Set<String> importClassesList = null;

	/**
	 * Maps each header name to the field type of the attribute it came from.
	 */
	private Map<String, String> actionHeadersReturnTypesMap = new HashMap<String, String>();

	public DTActionHeadersPage(IWorkbench workbench, ISelection selection) {
		super(Constants.ACT_HDR_WIZARD_PAGE, workbench, selection);
		setTitle(Messages.actHdrsPageTitle);
		setDescription(Messages.actHdrsPageDesc);
	}

    @Override
    protected void constDTProperties() {
        actHeadersNamesIDMap = dtProperties.getActHeadersNamesIDMap();
        importClassesList = dtProperties.getImportClassesList();
    }

	@Override
    public final IWizardPage getNextPage() {		
		// The headers are stored first so the tree is refreshed against the same list.
		dtProperties.setActionHeaders(this.headers);
		if (treeViewer != null) {
			treeViewer.setActionHeaders(dtProperties.getActionHeaders());
			treeViewer.refreshSelFields();
			treeViewer.refresh();
			treeViewer.expandAll();
		}

		// Falls back to a new map when neither this page nor dtProperties has one, so a non-null
		// map is always written back.
		if (null == actHeadersNamesIDMap) {
			actHeadersNamesIDMap = dtProperties.getActHeadersNamesIDMap();
			if (null == actHeadersNamesIDMap) {
				actHeadersNamesIDMap = new HashMap<String, Integer>();				
			}
		}
		dtProperties.setActHeadersNamesIDMap(actHeadersNamesIDMap);
		dtProperties.setImportClassesList(importClassesList);
		dtProperties.setActionHeadersReturnTypesMap(actionHeadersReturnTypesMap);
		return null;
	}

	/**
	 * Assigns an ID to each action header, in the order of the list: the IDs of removed headers are not kept
	 * 
	 */
	public final void populateActHeaderIDMap() {
		if (null != this.headers) {
			actHeadersNamesIDMap.clear();
			Iterator<String> actionIterator = (this.headers).iterator();
			while (actionIterator.hasNext()) {
				String actHeader = actionIterator.next();
				// IDs are positions among distinct names, so headers [x, y, x] give x=0 and y=1,
				// and skipping the repeat keeps the IDs contiguous.
				if (!actHeadersNamesIDMap.containsKey(actHeader)) {
					actHeadersNamesIDMap.put(actHeader, actHeadersNamesIDMap.size());
				}
			}
		}
	}

	@Override
    public final void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setContainerLayout(container);
		workbench.getHelpSystem().setHelp(container,
		        "com.selnoto.bpms.designer.bre.dteditor.actionsContext");
		createTreeViewer(container);
		addButtons(container);
		createHeadersList(container, Messages.actHdtsListTitle);
		setControl(container);
		// Run after setControl, once the tree exists, so the tree's selected fields are refreshed
		// from the current action headers.
		treeViewer.setActionHeaders(dtProperties.getActionHeaders());
		treeViewer.refreshSelFields();
	}

	@Override
    protected final void removeAll() {
		// getItems returns a copy, so the loop is unaffected if remove changes the list.
		String[] listItems = headersList.getItems();
		for (int iCount = 0; iCount < listItems.length; iCount++) {
			String selectedItem = listItems[iCount];
			remove(selectedItem);
		}
	}

	@Override
    protected void remove(String selectedItem) {
	    super.remove(selectedItem);
		// The name also loses its ID, and the other IDs keep their values until
		// populateActHeaderIDMap renumbers them.
		if (actHeadersNamesIDMap.containsKey(selectedItem)) {
			actHeadersNamesIDMap.remove(selectedItem);
		}
	}

	@Override
    protected final void addAttribute(Attribute field) {
		// Only primitive attributes become headers, and null or non-primitive fields are ignored
		// without being marked selected.
		if (null == field || !field.isPrimitive()) {
			return;
		}
		field.setSelected(true);
		ILabelProvider labelProvider = (ILabelProvider) treeViewer
		        .getLabelProvider();
		String headerName = ExpressionUtil.getHeaderName(field,
		        labelProvider);
		// A header name that is already listed is not added again, but the field is still marked
		// selected and refreshed.
		if (headerName != null && !(headers).contains(headerName)) {
			// Update the action headers as a list item
			headersList.add(headerName);
			Entity currClass = field.getParent();
			String parentClassName = currClass.getName();
			String fieldType = field.getFieldType();
			// for the appropriate actions headers,
			// set the necessary import statements
			if (parentClassName != null) {
				// Adds the name that getCompClassName builds from the owning entity and the
				// project, plus "bre." and the field type when that type is not in
				// ATTRIBUTE_DATA_TYPES_LIST; for example, type Address adds "bre.Address".
				importClassesList.add(TreeViewerUtil.getCompClassName(parentClassName, dtProperties.getProjectName()));
				if (!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(fieldType)) {
					importClassesList.add("bre." + fieldType);
				}
			}
			(headers).add(headerName);
			actionHeadersReturnTypesMap.put(headerName, field.getFieldType());
		}
		// Refreshes the field's tree item so that it shows its new selected state.
		treeViewer.update(field, null);
	}
}

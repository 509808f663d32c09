/*
 * Lets the user pick condition headers for a decision table wizard from a tree of entity
 * attributes. It keeps three collections in step: the header names, the classes to import and each
 * header's return type, and setCondHeaders hands all three to the shared DTProperties. Whether the
 * page is complete follows whether any header is listed. Removing a header drops the condition
 * values stored under its index and marks them for renumbering. getNextPage then closes the gaps,
 * refreshes the tree, records the header order that later removals look indices up in, and creates
 * a fresh DTConditionNodesPage.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtwizard.model.DTProperties;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class DTConditionHeadersPage extends DTHeadersPage {

	/**
	 * A set, so a class shared by several attributes is imported only once.
	 */
	private Set<String> importClassesList = new HashSet<String>();

	private Map<String, String> conditionHeadersReturnTypesMap = new HashMap<String, String>();

	/**
	 * Values per condition header, keyed by the header's position; null until constDTProperties
	 * reads it or getNextPage creates an empty one.
	 */
	private SortedMap<Integer, List<String>> conditionValues = null;

	/**
	 * Set by a removal while values exist, and tells getNextPage to renumber the keys.
	 */
	private boolean condValChgd = false;

	/**
	 * Header order as of the last getNextPage, which is the order the stored values are keyed by.
	 */
	private final List<String> origHeaders = new ArrayList<String>();

	public DTConditionHeadersPage(final DTProperties dtProperties,
			final IWorkbench workbench, final IStructuredSelection selection) {

		super(Constants.COND_HDR_WIZARD_PAGE, workbench, selection);
		setTitle(Messages.condHdrsPageTitle);
		setDescription(Messages.condHdrsPageDesc);
		setPageComplete(false);

	}

	@Override
	protected void constDTProperties() {
		setCondHeaders();
		conditionValues = dtProperties.getConditionValues();

	}

	public final boolean validatePage() {

		boolean isPageValid = true;

		if (headersList.getItemCount() == 0) {
			isPageValid = false;
		}

		return isPageValid;

	}

	public final boolean canFlipToNextPage() {

		if (isPageComplete()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Renumbers keys to 0..n-1 in ascending key order, so keys {0, 2, 3} left after removing
	 * header 1 become {0, 1, 2}. The existing map instance is refilled and handed back to
	 * dtProperties, so this page's field and dtProperties share the renumbered map.
	 */
	private void rearrangeCondVals() {
		final SortedMap<Integer, List<String>> newconditionValues = new TreeMap<Integer, List<String>>();
		final Iterator<List<String>> condValIter = conditionValues.values()
				.iterator();
		int iValCnt = 0;
		while (condValIter.hasNext()) {
			newconditionValues.put(iValCnt, condValIter.next());
			iValCnt++;
		}
		dtProperties.setConditionValues(newconditionValues);
		conditionValues.clear();
		conditionValues.putAll(newconditionValues);
		dtProperties.setConditionValues(conditionValues);
	}

	public final void setCondHeaders() {
		dtProperties.setConditionHeaders(headers);
		dtProperties.setImportClassesList(importClassesList);
		dtProperties
				.setConditionHeadersReturnTypesMap(conditionHeadersReturnTypesMap);
	}

	public final IWizardPage getNextPage() {
		// Creates the empty values map on the first forward move, so removals and the next page
		// have a map to work with.
		if (conditionValues == null) {
			conditionValues = new TreeMap<Integer, List<String>>();
			dtProperties.setConditionValues(conditionValues);

		}
		if (condValChgd) {
			rearrangeCondVals();
		}
		if (treeViewer != null) {
			treeViewer.setConditionHeaders(dtProperties.getConditionHeaders());
	        treeViewer.refreshSelFields();
			treeViewer.refresh();
			treeViewer.expandAll();
		}
		// The copy is taken after renumbering, so its indices line up with the new keys.
		if (headers != null) {
			origHeaders.clear();
			origHeaders.addAll(headers);

		}
		// A new nodes page is created and registered with the wizard on every forward move rather
		// than reused.
		final DTConditionNodesPage conditionNodesPage = new DTConditionNodesPage(
				workbench, dtProperties);
		((DTWizard) getWizard()).addPage(conditionNodesPage);
		((DTWizard) getWizard()).setConditionNodesPage(conditionNodesPage);
		return conditionNodesPage;

	}

	@Override
	public final void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		setContainerLayout(container);

		workbench.getHelpSystem().setHelp(container,
				"com.selnoto.bpms.designer.bre.dteditor.conditionsContext");

		createTreeViewer(container);

		addButtons(container);

		createHeadersList(container, Messages.condListTitle);

		setControl(container);
		// Passes the headers already held in dtProperties to the tree before refreshing it.
		treeViewer.setConditionHeaders(dtProperties.getConditionHeaders());
        treeViewer.refreshSelFields();
		treeViewer.refresh();
	}

	protected final void remove() {
		super.remove();
		// Once the last header is gone the page can no longer complete.
		if (headers.isEmpty()) {
			setPageComplete(false);
		}
	}

	/**
	 * Only primitive attributes become headers. A name already listed is not added again, but the
	 * tree node is still marked selected and updated.
	 */
	protected final void addAttribute(final Attribute field) {
		if (field == null || !field.isPrimitive()) {
			return;
		}
		field.setSelected(true);
		final ILabelProvider labelProvider = (ILabelProvider) treeViewer
				.getLabelProvider();
		String headerName = ExpressionUtil.getHeaderName(field, labelProvider);
		if (headerName != null && !headers.contains(headerName)) {
			headers.add(headerName);
			headersList.add(headerName);

			Entity currClass = field.getParent();
			String parentClassName = currClass.getName();
			final String fieldType = field.getFieldType();

			if (parentClassName != null) {
				importClassesList.add(TreeViewerUtil.getCompClassName(
						parentClassName, dtProperties.getProjectName()));
				// Field types outside the built-in attribute type list also get a "bre."-prefixed
				// import.
				if (!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(fieldType)) {
					importClassesList.add("bre." + fieldType);
				}
			}

			conditionHeadersReturnTypesMap.put(headerName,
					field.getFieldType());
		}
		treeViewer.update(field, null);

	}

	/**
	 * Looks the item up in origHeaders, not headers, so the index is the key its values were saved
	 * under. An item missing from that copy gives -1, which removes nothing but still flags
	 * renumbering.
	 */
	protected final void remove(final String selectedItem) {
		final int indexSel = origHeaders.indexOf(selectedItem);
		if (conditionValues != null && !conditionValues.isEmpty()) {
			condValChgd = true;
			if (conditionValues.containsKey(indexSel)) {
				conditionValues.remove(indexSel);
			}
		}
		super.remove(selectedItem);
	}

	/**
	 * Drops the values as remove(String) does but leaves the header in place, and takes the index
	 * from the current headers list.
	 */
	public final void removeHeaderVals(final String selectedItem) {

		final int indexSel = headers.indexOf(selectedItem);
		if (conditionValues != null && !conditionValues.isEmpty()) {
			condValChgd = true;
			if (conditionValues.containsKey(indexSel)) {
				conditionValues.remove(indexSel);
			}
		}

	}

	protected final void removeAll() {
		super.removeAll();
		setPageComplete(false);
	}

	protected final void add() {
		super.add();
		// Completion is set only when super.add leaves at least one header.
		if (!headers.isEmpty()) {
			setPageComplete(true);
		}

	}

	protected final void addAll() {
		setPageComplete(true);
		super.addAll();
	}

}

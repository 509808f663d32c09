/*
 * Abstract wizard page for choosing decision-table headers. The left side holds a tree of entities
 * and their attributes, built from a clone of the properties' tree input. The right side holds an
 * SWT list of the chosen header strings. Buttons and double-clicks call add, addAll, remove and
 * removeAll. Adds go through the subclass's addAttribute, and removals keep the headers list, the
 * widget, the remHeaders record and each attribute's selected flag in step. removeObseleteHeaders
 * drops headers that TreeViewerUtil no longer reports for the tree.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;

public abstract class DTHeadersPage extends BaseDTWizardPage {

	protected PropertiesTreeViewer treeViewer = null;
	
	/**
	 * Widget mirror of headers. remove(String) and removeHeaders update both, but a later
	 * setHeaders does not refill the widget.
	 */
	protected List headersList = null;
	
	/**
	 * Header strings of the form "Entity.field(...)", which getField parses to map an item back to
	 * its tree attribute.
	 */
	protected java.util.List<String> headers = new ArrayList<String>();

	private ISelection selection;

	public DTHeadersPage(String wizardName, IWorkbench workbench, ISelection initialSel) {
		super(wizardName, workbench);
		this.selection = initialSel;
	}
	
	protected final void setContainerLayout(Composite container) {
		GridLayout layout = new GridLayout();
		layout.numColumns = Constants.HDRS_PAGE_NUMCOLUMNS;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	protected final SashForm createSashForm(Composite container) {
		SashForm sashForm = new SashForm(container, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Sets a one-pixel divider between the tree pane and the list pane.
		sashForm.SASH_WIDTH = 1;
		return sashForm;
	}
	
	protected final void createTreeViewer(Composite container) {
		Composite propertiesGroup = new Composite(container, SWT.NULL);
		GridLayout listLayout = new GridLayout();
		listLayout.marginHeight = 0;
		listLayout.marginWidth = 0;
		propertiesGroup.setLayout(listLayout);
		propertiesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(propertiesGroup, SWT.NULL);
		label.setText(Messages.hdrsTreeTitle);
		treeViewer = new PropertiesTreeViewer(propertiesGroup, SWT.MULTI | SWT.BORDER);
		try {
			// If cloning throws, the error is only logged and the tree input is never set, yet
			// later methods cast getInput() to Entity.
			treeViewer.setInput(((Entity)dtProperties.getTreeInput()).clone());
			treeViewer.refreshSelFields();
		} catch (CloneNotSupportedException ex) {
			LOGGER.error(ex);
		}
		treeViewer.expandAll();
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			public void doubleClick(DoubleClickEvent e) {
				add();
			}
		});
		// The initial wizard selection, if there is one, is applied to the tree and scrolled into
		// view.
		if (selection != null) {
			treeViewer.setSelection(selection, true);
		}
	}
	
	protected final void addButtons(Composite composite) {
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginTop = Constants.BUTTONS_TOP_SPACING;
		Composite buttonGroup = new Composite(composite, SWT.NULL);
		buttonGroup.setLayout(buttonLayout);
		GridData buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonData.widthHint = Constants.BUTTONS_WIDTH;
		buttonGroup.setLayoutData(buttonData);
		Button addAllButton = new Button(buttonGroup, SWT.PUSH);
		addAllButton.setText(Messages.hdrsAddAll);
		addAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addAll();
			}
		});
		Button addButton = new Button(buttonGroup, SWT.PUSH);
		addButton.setText(Messages.hdrsAdd);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				add();
			}
		});
		Button removeButton = new Button(buttonGroup, SWT.PUSH);
		removeButton.setText(Messages.hdrsRemove);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});
		Button removeAllButton = new Button(buttonGroup, SWT.PUSH);
		removeAllButton.setText(Messages.hdrsRemoveAll);
		removeAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAll();
			}
		});
	}
	
	protected final void createHeadersList(Composite container, String groupTitle) {
		Composite selectedCndsContainer = new Composite(container, SWT.NULL);
		GridLayout listLayout = new GridLayout();
		listLayout.marginHeight = 0;
		listLayout.marginWidth = 0;
		selectedCndsContainer.setLayout(listLayout);
		selectedCndsContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(selectedCndsContainer, SWT.NULL);
		GridData labelData = new GridData();
		labelData.widthHint = Constants.HEADERS_LBL_WIDTH;
		label.setLayoutData(labelData);
		label.setText(groupTitle);
		// Multi-select lets remove() handle several highlighted headers at once.
		headersList = new List(selectedCndsContainer, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		headersList.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The widget copies the current headers only here, when it is created.
		if (headers != null){
			headersList.setItems(headers.toArray(new String[0]));
		}
		headersList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				remove();
			}
		});
	}
	
	/**
	 * Decides how one attribute becomes a header. addAll, add and addObject all feed attributes
	 * through this method.
	 */
	protected abstract void addAttribute(Attribute field);
	
	protected void addAll() {
		java.util.List<Attribute> fields = getAllAttributes();
		for (int iCount = 0; iCount < fields.size(); iCount++) {
			Attribute field = fields.get(iCount);
			addAttribute(field);
		}
		// Clears the tree selection so that nothing stays highlighted after a bulk add.
		treeViewer.setSelection(null, true);
	}
	
	protected void remove() {
		String[] selectedItems = headersList.getSelection();
		for (int iCount = 0; iCount < selectedItems.length; iCount++) {
			String selectedItem = selectedItems[iCount];
			remove(selectedItem);
		}
	}
	
	/**
	 * Collects every name removed through remove(String). removeHeaders does not add to it.
	 */
	public java.util.List<String> remHeaders = new ArrayList<String>();
	
	/**
	 * The header must contain a '.' followed later by '(', or getField throws
	 * StringIndexOutOfBoundsException. If the matching attribute is found, its selected flag is
	 * cleared and its tree row is redrawn.
	 */
	protected void remove(String selectedItem) {
		headers.remove(selectedItem);
		remHeaders.add(selectedItem);
		headersList.remove(selectedItem);
		Attribute field = getField(selectedItem);
		if (field != null) {
			field.setSelected(false);
			treeViewer.update(field, null);
		}
	}
	
	/**
	 * removeObseleteHeaders calls this for each obsolete header before that header is removed. It
	 * does nothing in this class and can be overridden.
	 */
	public void removeHeaderVals(String selectedItem){
		
	}
	
	/**
	 * Unlike remove(String), this neither records names in remHeaders nor clears the tree
	 * attributes' selected flags.
	 */
	public void removeHeaders(java.util.List<String> selectedItems){
		if (selectedItems == null)
			return;
		
		headers.removeAll(selectedItems);
		for (int iCount = 0; iCount < selectedItems.size(); iCount++) {
			headersList.remove(selectedItems.get(iCount));
		}
	}
	
	/**
	 * A selected attribute is added on its own, while a selected entity adds all of its fields
	 * through addObject.
	 */
	protected void add() {
		IStructuredSelection treeSel = (IStructuredSelection)treeViewer.getSelection();
		Iterator<Object> treeSelIter = treeSel.iterator();
		while(treeSelIter.hasNext()) {
			Object selItem = treeSelIter.next();
			if (selItem instanceof Attribute) {
				Attribute field = (Attribute)selItem;
				addAttribute(field);
			} else if (selItem instanceof Entity){
				Entity classSel = (Entity)selItem;
				addObject(classSel);
				treeViewer.update(classSel, null);
			}
		}
		treeViewer.setSelection(null, true);
	}
	
	protected void removeAll() {
		String[] listItems = headersList.getItems();
		// getItems returns a copy, so removing items does not shift the array. Going from last to
		// first, items [a, b, c] are removed in the order c, b, a.
		for (int iCount = listItems.length; iCount > 0; iCount--) {
			String selectedItem = listItems[iCount - 1];
			remove(selectedItem);
		}
	}
	
	protected final void addObject(Entity classSel) {
		Set<Attribute> fields = classSel.getFields();
		Iterator<Attribute> fieldsIter = fields.iterator();
		while(fieldsIter.hasNext()) {
			Attribute field = fieldsIter.next();
			addAttribute(field);
		}
		treeViewer.update(classSel, null);
	}
	
	public final PropertiesTreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	/**
	 * Matches by the label provider's display text and returns the first match in set iteration
	 * order, or null if none matches.
	 */
	protected final Entity getClass(String entityName) {
		ILabelProvider labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
		Set<Entity> allClasses = getAllClasses();
		Iterator<Entity> classIter = allClasses.iterator();
		while(classIter.hasNext()) {
			Entity currEntity = classIter.next();
			String currEntName = labelProvider.getText(currEntity); 
			if (currEntName.equals(entityName)) {
				return currEntity;
			}
		}
		return null;
	}
	
	/**
	 * Flattens the fields of every class under the tree root into one list, in set iteration
	 * order.
	 */
	protected final java.util.List<Attribute> getAllAttributes() {
		java.util.List<Attribute> fields = new ArrayList<Attribute>();
		Set<Entity> allClasses = getAllClasses();
		Iterator<Entity> classIter = allClasses.iterator();
		while(classIter.hasNext()) {
			Entity currClass = classIter.next();
			fields.addAll(currClass.getFields());
		}
		return fields;
	}
	
	protected final Set<Entity> getAllClasses() {
		Entity root = (Entity)treeViewer.getInput();
		return root.getClasses();
	}
	
	/**
	 * Exact, case-sensitive match on getFieldName. Returns null if no field matches.
	 */
	protected final Attribute getField(Entity entity, String fieldName) {
		Set<Attribute> fields = entity.getFields();
		Iterator<Attribute> fieldsIter = fields.iterator();
		while(fieldsIter.hasNext()) {
			Attribute currField = fieldsIter.next();
			String currFldName = currField.getFieldName();
			if (currFldName.equals(fieldName)) {
				return currField;
			}
		}
		return null;
	}

	// Header names have the form "Entity.field(...)".
	protected final Attribute getField(String headerName) {
		// For example, "Customer.age(int)" gives className "Customer" and fieldName "age", taken
		// from the text between the first '.' and the first '('.
		Attribute field = null;
		int dotIndex = headerName.indexOf(".");
		String className = headerName.substring(0, dotIndex);
		Entity entity = getClass(className);
		if (entity != null) {
			String fieldName = headerName.substring(dotIndex + 1, headerName.indexOf("("));
			field = getField(entity, fieldName);
		}
		return field;
	}
	
	public void removeObseleteHeaders(PropertiesTreeViewer treeViewer) {
		// A null set means there is nothing to compare against, so the headers are left unchanged.
		java.util.Set<String> allHeaders = TreeViewerUtil.getHeaders(treeViewer);
		if (allHeaders == null) {
			return;
		}
		boolean exisHeadersDeleted = false;
		java.util.List<String> selectedItems = new ArrayList<String>();
		// Obsolete names are gathered first and removed afterwards, so removing them does not
		// shift the loop over headers. With headers [A, B, C] where only B is still valid, A and C
		// are collected.
		if(headers != null && !headers.isEmpty()) {
			for (int iCount = 0; iCount < headers.size(); iCount++) {
				String cond = headers.get(iCount);
				if(!allHeaders.contains(cond)) {
					removeHeaderVals(cond);
					selectedItems.add(cond);
					exisHeadersDeleted = true;
				}
			}
		}
		if (exisHeadersDeleted){
			removeHeaders(selectedItems);
		}
		// An empty header list marks the page incomplete. This method never sets the page complete
		// again.
		if(headers.isEmpty()) {
			setPageComplete(false);
		}
		treeViewer.expandAll();
		treeViewer.refresh();
	}
	
	public void removeObseleteHeaders() {
		removeObseleteHeaders(treeViewer);
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by callers affect this page.
	 */
	public java.util.List<String> getHeaders() {
		return headers;
	}

	/**
	 * Only the reference is replaced, and a headers list that has already been created is not
	 * refreshed.
	 */
	public void setHeaders(java.util.List<String> headers) {
		this.headers = headers;
	}
}

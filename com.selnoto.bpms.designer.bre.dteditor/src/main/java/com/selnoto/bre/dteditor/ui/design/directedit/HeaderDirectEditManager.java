package com.selnoto.bre.dteditor.ui.design.directedit;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.ui.design.directedit.ccombo.CCombo;
import com.selnoto.bre.dteditor.ui.design.directedit.ccombo.ComboBoxCellEditor;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTHeaderEditPart;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesException;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A comobo box editing. 
 * @see DTNode
 */
public class HeaderDirectEditManager extends ComboBoxCellEditorManager {
	
	private static final int TEXT_INDENT = 5;
	
	private DTHeader header;
	private DecisionTable table;
	private DTHeaderEditPart colEditPart = null;
	
	private String[] headers;
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	private boolean showingNewDTWizardThroughSpecial = false;

	/**
	 * Constructor
	 * 
	 * @param tbl
	 * @param hdr
	 * @param src
	 * @param label
	 */
	public HeaderDirectEditManager(DecisionTable tbl, DTHeader hdr, AbstractGraphicalEditPart src, Label label) {
		super(src, label);
		header = hdr;
		table = tbl;
		populateMaps();
		if (src instanceof DTHeaderEditPart)
			colEditPart = (DTHeaderEditPart) src;
	}

	private Set<String> getExistingHeaders(DTHeaderTypeEnum headerTypeEnum) {
		Set<String> exisHeaders = new HashSet<String>();
	
		List<DTHeader> headers = table.getHeaders();
		for (int iCount = 0; iCount < headers.size(); iCount++) {
			if (headers.get(iCount).getHeaderType() == headerTypeEnum) {
				String currHeader = headers.get(iCount).getExpression();
				int indexOfSpace = currHeader.indexOf(" ");
				//If there is spaces in the header get the text preceding the space
				if(indexOfSpace != -1) {
					currHeader = currHeader.substring(0,currHeader.indexOf(" "));
				}
				exisHeaders.add(currHeader);
			}
		}
		
		return exisHeaders;
	}

	/**
	 * Adds the "Class.field" names of the known fields to the combo list,
	 * optionally only those matching the given entity and return type.
	 */
	public void getFilteredHeaders(String entityName, String returnType, boolean doFilter) {
		//No fields were found for the project
		if(headers == null) {
			return;
		}
		
		for( int iCount = 0 ; iCount < headers.length ; iCount++ ) {
			String currHeader = headers[iCount];
			if(currHeader.contains(":")) {
				String currImportName = StringUtil.getImportName(currHeader);
				String currReturnType = StringUtil.getFieldType(currHeader, true);
				String currEntityName = StringUtil.getClassNameFromFullyQualClassName(currImportName);				
				String currFieldName = StringUtil.getFieldName(currHeader, true);
				//Now add the list
				String classNFieldName = currEntityName + "." + currFieldName;
				if(doFilter && entityName.equals(currEntityName) && returnType.equals(currReturnType)) {		
					headersList.add(classNFieldName);
				}
				else if (doFilter == false) {
					headersList.add(classNFieldName);
				}
			}
		}
	}
	
	@Override
	protected List<?> computeComboContent() {
		boolean doFilter = false;
		String returnType = header.getReturnType();
		String expression = header.getExpression();
		String entity = "";
		if(!expression.equals("")) {
			entity = expression.substring(0, expression.indexOf("."));
			doFilter = true;
		}
		
		getFilteredHeaders(entity, returnType, doFilter);
		Set<String> exisHeaders = getExistingHeaders(header.getHeaderType());

		/* For RULE & ACTION columns The list of labels should not include
		 * already defined header names.
		 */
		headersList.removeAll(exisHeaders);
		if (!expression.equals("")) {
			headersList.add(expression);
		}
		//Initially sort the list;
		Collections.sort(headersList);

		if( (expression == null || expression.length() == 0) && ! headersList.isEmpty() ) {
			performModify(headersList.get(0)); // Just activate the first value, lets t he user change to what he wants.
		}
		
		/**
		 * Add "MORE..." entry last so that it appears at the bottom always.
		 */
		headersList.add(Messages.headerDropDownMore);
		return headersList;
	}
	
	/**
	 * This method sets the default expression for the the corresponding nodes of column of given edit part.
	 * This is used in case of action type of headers only when the current return type of the header is empty.
	 * @param returnType, return type of the column
	 */

	private void setDefExpForNodes(String returnType) {
		DTColumnEditPart columnEditPart = (DTColumnEditPart) colEditPart.getParent();
		DTColumn column = (DTColumn) columnEditPart.getModel();
		List<DTNode> chdNodes = column.getNodesOfColumn();

		for (int iNodeCnt = 0; iNodeCnt < chdNodes.size(); iNodeCnt++) {
			DTNode currNode = chdNodes.get(iNodeCnt);
			currNode.setExpression(ExpressionUtil.getDefaultExp(returnType));
		}
	}
	
	@Override
	public void performModify(Object value) {
		String str = (String) value;
		if (Messages.headerDropDownMore.equals(str)) {
			if (!showingNewDTWizardThroughSpecial) {
				showNewDTWizard();
			}
			return;
		}
		
		//Default the node expressions when an action header gets its first return type.
		if (str.length() > 0 && header.getHeaderType() == DTHeaderTypeEnum.Action) {
			String oldReturnType = header.getReturnType();
			String newReturnType = getReturnTypeForSelection(str);
			if (oldReturnType == null || "".equals(oldReturnType)) {
				setDefExpForNodes(newReturnType);
			}
		}

		/******************************************************************************************
		 * We need to remove the import if the header expression is modified.
		 * Modifying Decision Table headers otherwise leaves unnecessary imports entries
		 */
		String oldHeaderExp = header.getExpression();
		if (oldHeaderExp != null && oldHeaderExp.length() > 0) {
			// For Action type, it will have  "field = {value}" as a format
			// The field in this format can be multiword/word field.
			// We need to extract only correct field.
			if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
				oldHeaderExp = oldHeaderExp.substring(0, oldHeaderExp.indexOf(' '));
			}
			String returnType = header.getReturnType();
			try {
				boolean isDel = ExpressionUtil.isDelImport(oldHeaderExp, returnType, table);
				if (isDel) {
					String oldImport = getImportForSelection(oldHeaderExp);
					table.getImports().remove(oldImport);
				}
			} catch (DTPropertiesException propException) {
				LOGGER.error(propException.getMessage(), propException);
			}
		}
		/****************************************************************/
		
		header.setExpression(getExpressionForSelection(str));
		header.setReturnType(getReturnTypeForSelection(str));

		// Set the imports...
		List<String> imports = table.getImports();
		String currImport = getImportForSelection(str);
		
		//If selected import is an Enum then add that into the set of imports in the drop down
		if(ExpressionUtil.isEnum(getReturnTypeForSelection(str))) {
			String enumImp = getImportForEnum(getReturnTypeForSelection(str));
			if(enumImp != null && !imports.contains(enumImp)) {
				table.getImports().add(enumImp);
			}
		}				
		
		/******************************************************************************************
		 * In case of Java primitive types, i.e. List, Integer, Boolean, ..., 
		 * there is no import between them and the selected field. 
		 * So if the type of the selected field is primitive type, we just don't add any imports
		 */
		if (currImport != null && !imports.contains(currImport)) {
			table.getImports().add(currImport);
		}
		/****************************************************************/
	}

	private void showNewDTWizard() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		final DTWizard wizard = new DTWizard(false, Messages.editDataModel,Messages.wizardDDMSelectDesc);
		wizard.init(workbench, getCurrentSelection(window));
		final WizardDialog dialog = new WizardDialog(window.getShell(), wizard);

		Runnable runnable = new Runnable() {
			public void run() {
				if (dialog.open() == WizardDialog.OK) {
					
					String attrSel = wizard.getAttrSelected();
					if( ! attrSel.equals("")) {
						populateMapForHeader(attrSel);
						String importName = StringUtil.getImportName(attrSel);
						String fieldName = StringUtil.getFieldName(attrSel, true);
						String className = StringUtil.getClassNameFromFullyQualClassName(importName);
						String classNFieldName = className + "." + fieldName;
						performModify(classNFieldName);
					}
				}
				if( showingNewDTWizardThroughSpecial ) {
					HeaderDirectEditManager.this.commit();
					//Refresh the editpart, otherwise we see un-committed values.
					HeaderDirectEditManager.this.colEditPart.refresh();
				}
			}
		};
		
		// Use SafeRunnable... so that the errors are logged and not allowed to propogate to eclipse.
		if( showingNewDTWizardThroughSpecial ) {
			window.getShell().getDisplay().asyncExec(runnable);
		} else {
			SafeRunnable.run( new SafeRunnable() {
				public void run() { runnable.run(); }
			});
		}
	}
	
	public IStructuredSelection getCurrentSelection(IWorkbenchWindow window) {
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		IWorkbenchPart part = window.getPartService().getActivePart();
		if (part instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			Object resource = input.getAdapter(IResource.class);
			if (resource != null)
				selectionToPass = new StructuredSelection(resource);
		}
		return selectionToPass;
	}

	@Override
	protected List<?> computeSortedList(List<?> list) {
		return list; // Do not sort, the list is already sorted.
	}

	@Override
	protected CellEditor createCellEditor(Composite parent, String[] comboItems) {
		ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(parent, comboItems);
		cellEditor.setNonEditableRelatedSelectionListener(getSelectionListenerForNonEditable(cellEditor));
		
		/**
		 * Set the text indent value so that the labels are sufficiently indented.
		 * Otherwise it becomes difficult to distinguish "headerDropDownMore" entries.
		 */
		cellEditor.setTextIndent(TEXT_INDENT);
		return cellEditor;
	}

	private SelectionListener getSelectionListenerForNonEditable(final ComboBoxCellEditor comboCellEditor) {
		return new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Read the pre-selected item value index.
				CCombo combo = (CCombo) HeaderDirectEditManager.this.getCellEditor().getControl();
				int index = combo.getSelectionIndex();
				Object value = null;
				if (index != -1) {
					value = combo.getItem(index);
					if (comboCellEditor.getSelectedValue() != null) {
						value = comboCellEditor.getSelectedValue();
					}
				} else {
					value = combo.getText();
					if (combo.indexOf((String) value) == -1)
						return; // user pressed 'enter' without
					// selecting an item.
				}

				// Now figure out what to do..
				if (Messages.headerDropDownMore.equals(value)) {
					showingNewDTWizardThroughSpecial = true;
					showNewDTWizard();
				}
			}
		};
	}

	//Returns the expression that will be selected;
	//For Action type we will append " = {value}" for easier to read
	//Expression was - " field = {value} "
	//This will help in setting the expression in appropriate field
	protected String getExpressionForSelection(String value) {
		if (header.getHeaderType() == DTHeaderTypeEnum.Action && !value.endsWith(" = {value}")) {
			return value + " = {value}";
		} else {
			return value;
		}
	}

	//While computing return type we will need only the header-name that is selected,
	//i.e and not with extra " = {value} "
	//String after " = {value}" will be removed if it was present is User Defined Filed.
	protected String getReturnTypeForSelection(String value) {
		
		String headerExp = value;
		
		if(header.getHeaderType() == DTHeaderTypeEnum.Action && value.endsWith(" = {value}")) {
			headerExp = headerExp.substring(0,headerExp.indexOf(" "));
		}
		
		return returnTypeMap.get(headerExp);
	}

	//So similarly for Imports also we will remove " = {value} " in case of
	//Action type so that we get only correct Import.
	protected String getImportForSelection(String value) {
		String headerExp = value;
		if(header.getHeaderType() == DTHeaderTypeEnum.Action && value.endsWith(" = {value}")) {
			headerExp = headerExp.substring(0,headerExp.indexOf(" "));
		}
		
		return importMap.get(headerExp);
	}

    //To check if the package -- bre.Enums-name is present in packageName
	protected String getImportForEnum(String enumName) {
		String packageName = "bre." + enumName;
		String enumImport = null;
		
        Map<String, List<String>> enumClasses = FieldFinder.getEnumClasses(projectName);
        Set<String> keyNames =  enumClasses.keySet();
        
        if(keyNames.contains(packageName)) {
        	enumImport = packageName;
        }
		
		return enumImport;
	}
	
	private String projectName = "";// used to look up the fields and enums of the project
	private ArrayList<String> headersList = new ArrayList<String>();
	private HashMap<String, String> importMap  = new HashMap<String, String>();
	private HashMap<String, String> returnTypeMap = new HashMap<String, String>();
	
	private void populateMaps() {
		IEditorInput editorInput = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
		.getActiveEditor().getEditorInput();
		
		if (editorInput instanceof FileEditorInput) {
			IFile dtFile = (( FileEditorInput) editorInput).getFile();
			projectName = dtFile.getProject().getName();
		}
		
		headers = FieldFinder.findFields(projectName);
		if(headers == null) {
			return;
		}
		
		for( int iCount = 0 ; iCount < headers.length ; iCount++ ) {
			String completeName = headers[iCount];
			if(completeName.contains(":")) {
				populateMapForHeader(completeName);
			}
		}
	}
	
	private void populateMapForHeader(String completeName) {
		String importName = StringUtil.getImportName(completeName);
		String returnType = StringUtil.getFieldType(completeName, true);
		String fieldName = StringUtil.getFieldName(completeName, true);
		String className = StringUtil.getClassNameFromFullyQualClassName(importName);
		String classNFieldName = className + "." + fieldName;
		importMap.put(classNFieldName, importName);
		returnTypeMap.put(classNFieldName, returnType);
	}
	
}

/*
 * Dialog for creating or editing one data-model entry, which is an Object, an Attribute or an
 * Enum. The caller fills the fields through setters before opening: mode, kind, original name,
 * class map, parent entities, selected data type and enum values. createDialogArea builds the
 * widgets from those fields, and its listeners write the user's choices back into the same fields,
 * which the getters return once the dialog closes. Each edit runs chkError, which checks the name
 * against the chosen kind and the class map, then enables OK or shows a red message. Listeners
 * that call chkError need okButton, which createButtonsForButtonBar creates after
 * createDialogArea.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnumClassDialog extends ClassDialog {
	/**
	 * Compared with DATAMODEL_NEW_MODE to pick the title and description, so any other value
	 * counts as edit there; the edit-only widget locks test DATAMODEL_EDIT_MODE instead.
	 */
	private int mode;
	private Button okButton = null;
	/**
	 * Holds "Object", "Attribute" or "Enum"; while it is empty the OK button starts disabled.
	 */
	private String listSelItem = "";
	/**
	 * Starts empty, so OK stays disabled even in edit mode until a name is typed, or until an enum
	 * or type listener copies valueToEdit in.
	 */
	private String textEnt = "";
	/**
	 * Original name in edit mode; it is left out of the duplicate checks, so keeping the current
	 * name is not reported as a clash.
	 */
	private String valueToEdit = "";
	private Text propertyName = null;
	/**
	 * Starts with the built-in attribute types; createDialogArea appends enumDataTypes after them.
	 */
	private List<String> dataTypesList = new ArrayList<String>(Arrays.asList(Constants.ATTRIBUTE_DATA_TYPES));
	private Label errorText = null;
	private Set<String> entities = null;
	/**
	 * -1 means no parent object is chosen, which chkError reports as EMP_PARENT_ENT for
	 * attributes.
	 */
	private int entitySel = -1;
	private String modelSel = null;
	private String dataTypeSel = "String";
	/**
	 * Set in createDialogArea from the position of dataTypeSel in the combo; it is -1 when that
	 * name is not listed, and selecting -1 selects nothing.
	 */
	private int dataTypeIndexSel = 0;
	/**
	 * Maps each entity name to its attribute names; it is used for the per-parent attribute
	 * duplicate check.
	 */
	private Map<String, Set<String>> classMap = new TreeMap<String, Set<String>>();
	/**
	 * Lower-cased keys of classMap, filled by setClassMap, for case-insensitive Object and Enum
	 * duplicate checks.
	 */
	private Set<String> entityInLowerCase = new HashSet<String>();	
	/**
	 * Trimmed, non-blank lines of the enum text box, so repeated values collapse into one.
	 */
	private Set<String> enumValues = null;
	private Set<String> enumDataTypes = new TreeSet<String>();
	
	/**
	 * Error codes used only by chkError. NAME_EMP and EMP_PARENT_ENT have no case in its switch,
	 * so they disable OK but hide the message.
	 */
	public static final int ERR_CAPS = 0;
	public static final int OBJ_DUPS = 1;
	public static final int ATTR_DUPS = 2;
	public static final int NAME_EMP = 3;
	public static final int EMP_PARENT_ENT = 4;
	public static final int ATTR_NAME_INVALID = 5;
	public static final int OBJ_NAME_INVALID = 6;
	public static final int NAME_RESERVED_WORD = 7;
	public static final int NO_ERR = -1;
	
	@Override
	protected final void configureShell(Shell shell) {
		// setMode must run before the dialog opens, because the title is chosen here from mode.
		super.configureShell(shell);

		if (mode == Constants.DATAMODEL_NEW_MODE) {
			shell.setText(Messages.dataDialogNewTitle);
		} else {
			shell.setText(Messages.dataDialogEditTitle);
		}
	}

	public EnumClassDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Any kind other than "Object" or "Attribute", including an empty one, gets the enum
	 * description.
	 */
	private String getDescLabelText() {
		String descLabel = "";
		if (mode == Constants.DATAMODEL_NEW_MODE) {
			if ("Object".equals(listSelItem)) {
				descLabel = Messages.dataDialogNewEntDesc;
			} else if ("Attribute".equals(listSelItem)) {
				descLabel = Messages.dataDialogNewAttrDesc;
			} else {
				descLabel = Messages.dataDialogNewEnumDesc;
			}
		} else {
			if ("Object".equals(listSelItem)) {
				descLabel = Messages.dataDialogEditEntDesc;
			} else if ("Attribute".equals(listSelItem)) {
				descLabel = Messages.dataDialogEditAttrDesc;
			} else {
				descLabel = Messages.dataDialogEditEnumDesc;
			}
		}
		return descLabel;
	}
	
	@Override
	protected final Control createDialogArea(Composite parent) {
		// The widgets are built in a fixed order: description, separator, name and kind radios,
		// attribute details group, enum details group, then the error label. The initial state
		// then comes from listSelItem and mode.
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.marginLeft = Constants.CLASS_DLG_MARGIN_LEFT;
		layout.marginRight = Constants.CLASS_DLG_MARGIN_RIGHT;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// desc group
		Composite descComp = new Composite(composite, SWT.NONE);
		descComp.setLayout(new GridLayout());

		final Label descLabel = new Label(descComp, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 170;
		descLabel.setLayoutData(gridData);

		descLabel.setText(getDescLabelText());

		// spacing label
		Label spaceLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		spaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// properties group
		Composite propertyComp = new Composite(composite, SWT.NONE);
		GridLayout typeLayout = new GridLayout();
		typeLayout.numColumns = 2;
		typeLayout.horizontalSpacing = Constants.CLASS_DLG_HOR_SPACING;
		typeLayout.marginTop = Constants.CLASS_DLG_MARGIN_TOP;
		typeLayout.marginLeft = Constants.CLASS_DLG_MARGIN_LEFT;
		typeLayout.marginRight = Constants.CLASS_DLG_MARGIN_RIGHT;
		propertyComp.setLayout(typeLayout);
		propertyComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Property Name
		Label nameLabel = new Label(propertyComp, SWT.NONE);
		nameLabel.setText(Messages.dataDialogPropertyName);

		propertyName = new Text(propertyComp, SWT.BORDER);
		propertyName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		propertyName.setText(valueToEdit);

		// Property Type
		final Button[] dataModelType = new Button[3];
		Label typeLabel = new Label(propertyComp, SWT.NONE);
		typeLabel.setText(Messages.dataDialogType);

		Composite typeComp = new Composite(propertyComp, SWT.NONE);
		typeComp.setLayout(new GridLayout());

		dataModelType[0] = new Button(typeComp, SWT.RADIO | SWT.RIGHT);
		dataModelType[0].setText(Messages.dataDialogObject);

		dataModelType[1] = new Button(typeComp, SWT.RADIO | SWT.RIGHT);
		dataModelType[1].setText(Messages.dataDialogAttribute);

		dataModelType[2] = new Button(typeComp, SWT.RADIO | SWT.RIGHT);
		dataModelType[2].setText(Messages.dataDialogEnum);

		final Group topGrp = new Group(composite, SWT.NONE);
		topGrp.setText(Messages.dataDialogAttrDtls);
		typeLayout.marginTop = 0;
		topGrp.setLayout(typeLayout);
		topGrp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// parent object

		Label parentEntLabel = new Label(topGrp, SWT.NONE);
		parentEntLabel.setText(Messages.dataDialogParentObj);

		final CCombo parentEntCombo = new CCombo(topGrp, SWT.BORDER | SWT.READ_ONLY);
		parentEntCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A null entity set leaves the parent combo empty.
		if (entities != null) {
			parentEntCombo.setItems(entities.toArray(new String[0]));
			parentEntCombo.select(entitySel);
		}

		parentEntCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Stores both the index and the name. chkError runs only once a name exists, so
				// picking a parent first shows no error.
				entitySel = parentEntCombo.getSelectionIndex();
				modelSel = parentEntCombo.getItem(entitySel);
				if (!textEnt.equals("")) {
					chkError();
				}
			}

		});
		
		Label dataTypeLabel = new Label(topGrp, SWT.NONE);
		dataTypeLabel.setText(Messages.dataDialogDataType);
		
		final CCombo dataTypesCombo = new CCombo(topGrp, SWT.BORDER | SWT.READ_ONLY);
		dataTypesList.addAll(enumDataTypes);
		dataTypesCombo.setItems(dataTypesList.toArray(new String[0]));
		dataTypesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Looks up the position only after enumDataTypes are appended, so an enum type can be
		// preselected as well.
		dataTypeIndexSel = dataTypesCombo.indexOf(dataTypeSel);

		final Group enumGrp = new Group(composite, SWT.NONE);
		enumGrp.setText(Messages.dataDialogEnumDtls);
		enumGrp.setLayout(new GridLayout());
		GridData valsData = new GridData(GridData.FILL_BOTH);
		valsData.heightHint = 80;
		enumGrp.setLayoutData(valsData);
		
		final StyledText enumValuesTxt = new StyledText(enumGrp, SWT.MULTI | SWT.BORDER);
		enumValuesTxt.setLayoutData(new GridData(GridData.FILL_BOTH));
		enumValuesTxt.setEditable(true);
		// The text is set before the modify listener is attached, so filling it here does not run
		// chkError while okButton is still null.
		enumValuesTxt.setText(getStyledTextText(enumValues));	
		
		enumValuesTxt.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// Rebuilds the value set from every line on each keystroke.
				enumValues = getStyledTextList(enumValuesTxt.getContent());
				// In edit mode textEnt is empty until the name field changes; copying valueToEdit
				// lets the existing name be validated.
				if (!okButton.isEnabled() && "".equals(textEnt)) {
					textEnt = valueToEdit;
				}
				chkError();				
			}
		});
		
		// Read back at once, so enumValues holds the normalised set even if the user never edits
		// the box.
		enumValues = getStyledTextList(enumValuesTxt.getContent());
		
		dataTypesCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				dataTypeIndexSel = dataTypesCombo.getSelectionIndex();
				dataTypeSel = dataTypesCombo.getItem(dataTypeIndexSel);
				// The type change is validated only in edit mode. In new mode, typing the name
				// drives validation.
				if (mode == Constants.DATAMODEL_EDIT_MODE) {
					if (!okButton.isEnabled() && "".equals(textEnt)) {
						textEnt = valueToEdit;
					}
					chkError();
				}
			}

		});
		
		dataModelType[0].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (dataModelType[0].getSelection()) {
					listSelItem = "Object";
					// Only the combos are cleared. dataTypeIndexSel and entitySel are kept, so
					// choosing Attribute again restores them.
					dataTypesCombo.select(-1);
					parentEntCombo.select(-1);
					topGrp.setEnabled(false);
					enumGrp.setEnabled(false);
					descLabel.setText(getDescLabelText());
					chkError();
				}
			}

		});

		dataModelType[1].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (dataModelType[1].getSelection()) {
					listSelItem = "Attribute";
					topGrp.setEnabled(true);
					// Restores the type and parent that were last chosen before the switch away
					// from Attribute.
					dataTypesCombo.select(dataTypeIndexSel);
					parentEntCombo.select(entitySel);
					enumGrp.setEnabled(false);
					descLabel.setText(getDescLabelText());
					chkError();
				}
			}

		});
		
		dataModelType[2].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (dataModelType[2].getSelection()) {
					listSelItem = "Enum";
					// Shows enumValues again as one value per line.
					enumValuesTxt.setText(getStyledTextText(enumValues));					
					topGrp.setEnabled(false);
					enumGrp.setEnabled(true);
					dataTypesCombo.select(-1);
					parentEntCombo.select(-1);
					descLabel.setText(getDescLabelText());
					chkError();
				}
			}

		});		
		
		// Sets up the kind the caller preselected. In edit mode the other kind radios are
		// disabled, so an existing entry cannot change kind.
		if (listSelItem.equals("Object")) {
			dataModelType[0].setSelection(true);
			topGrp.setEnabled(false);
			enumGrp.setEnabled(false);
			dataTypesCombo.clearSelection();
			parentEntCombo.clearSelection();
			if (mode == Constants.DATAMODEL_EDIT_MODE) {
				dataModelType[1].setEnabled(false);
				dataModelType[2].setEnabled(false);
			}
		} else if (listSelItem.equals("Attribute")) {
			dataModelType[1].setSelection(true);
			topGrp.setEnabled(true);
			enumGrp.setEnabled(false);
			dataTypesCombo.select(dataTypeIndexSel);
			// Recomputed from modelSel, which replaces any value given through setEntitySel; it is
			// -1 when modelSel is not in the combo.
			entitySel = parentEntCombo.indexOf(modelSel);
			enumValues = getStyledTextList(enumValuesTxt.getContent());
			parentEntCombo.select(entitySel);
			if (mode == Constants.DATAMODEL_EDIT_MODE) {
				dataModelType[0].setEnabled(false);
				// An existing attribute cannot be moved to another parent.
				parentEntCombo.setEnabled(false);
				dataModelType[2].setEnabled(false);				
			}	
		} else if (listSelItem.equals("Enum")) {
			dataModelType[2].setSelection(true);
			topGrp.setEnabled(false);
			enumGrp.setEnabled(true);
			dataTypesCombo.clearSelection();
			parentEntCombo.clearSelection();
			enumValues = getStyledTextList(enumValuesTxt.getContent());
			if (mode == Constants.DATAMODEL_EDIT_MODE) {
				dataModelType[0].setEnabled(false);
				dataModelType[1].setEnabled(false);
				// An existing enum cannot be renamed.
				propertyName.setEditable(false);
			}						
		}
		
		// Error Message label
		errorText = new Label(composite, SWT.LEFT);
		errorText.setForeground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		// Hidden until chkError finds a problem.
		errorText.setText(Messages.dataDialogPropertyNameErr);
		errorText.setVisible(false);

		// Added after errorText exists, since chkError writes to it.
		propertyName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				textEnt = propertyName.getText();
				chkError();
			}

		});

		return composite;
	}

	public final String getListSelItem() {
		return listSelItem;
	}

	public final void setListSelItem(String listSelItem) {
		this.listSelItem = listSelItem;
	}

	public final String getTextEnt() {
		return textEnt;
	}

	protected final void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK starts disabled when no name has been entered yet or no kind is chosen.
		if (textEnt.equals("") || listSelItem.equals("")) {
			okButton.setEnabled(false);
		}
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
				false);
	}

	/**
	 * Checks run in order and the first failure wins. For an Attribute, "Age" gives
	 * ATTR_NAME_INVALID, "aGe" gives ERR_CAPS (second letter upper case), and "age" with no parent
	 * gives EMP_PARENT_ENT. Otherwise it is checked for duplicates in the parent's attribute set.
	 */
	private void chkError() {

		int errorType = EnumClassDialog.NO_ERR;
		if (textEnt.length() == 0) {
			errorType = EnumClassDialog.NAME_EMP;
		} else if (!StringUtil.isNameValid(textEnt)) {
			// Any name that StringUtil.isNameValid rejects is reported with the reserved-word
			// code.
			errorType = EnumClassDialog.NAME_RESERVED_WORD;
		} else if ("Object".equals(listSelItem) || "Enum".equals(listSelItem)) {

			// An Object or Enum name may not start with a lower-case letter. The duplicate test
			// ignores case, and it skips a name equal to valueToEdit apart from case, so renaming
			// "Customer" to "CUSTOMER" is allowed.
			if (Character.isLowerCase(textEnt.charAt(0))) {
				errorType = EnumClassDialog.OBJ_NAME_INVALID;
			} else if (!valueToEdit.toLowerCase().equals(
					textEnt.toLowerCase())
					&& entityInLowerCase.contains(textEnt.toLowerCase())) {
				errorType = EnumClassDialog.OBJ_DUPS;
			}

		} else if ("Attribute".equals(listSelItem)) {

			if (Character.isUpperCase(textEnt.charAt(0))) {
				errorType = EnumClassDialog.ATTR_NAME_INVALID;
			} else if (textEnt.length() >= 2
					&& Character.isUpperCase(textEnt.subSequence(0, 2)
							.charAt(1))) {
				errorType = EnumClassDialog.ERR_CAPS;
			} else if (entitySel == -1) {
				errorType = EnumClassDialog.EMP_PARENT_ENT;
			} else if (classMap != null && modelSel != null) {
				// Attribute duplicates are case-sensitive and checked only within the chosen
				// parent's attributes.
				Set<String> values = classMap.get(modelSel);
				if (values != null && !values.isEmpty()
						&& !textEnt.equals(valueToEdit)
						&& values.contains(textEnt)) {
					errorType = EnumClassDialog.ATTR_DUPS;
				}
			}

		}

		// OK is enabled exactly when no error was found.
		if (errorType == EnumClassDialog.NO_ERR) {
			okButton.setEnabled(true);
			errorText.setVisible(false);
		} else {
			okButton.setEnabled(false);

			switch (errorType) {
			case EnumClassDialog.ERR_CAPS:
				errorText.setText(Messages.dataDialogPropertyNameErr);
				errorText.setVisible(true);
				break;
			case EnumClassDialog.OBJ_DUPS:
				errorText.setText(Messages.dataDialogObjNameDupsErr);
				errorText.setVisible(true);
				break;
			case EnumClassDialog.ATTR_DUPS:
				errorText.setText(Messages.dataDialogAttrNameDupsErr);
				errorText.setVisible(true);
				break;
			case EnumClassDialog.ATTR_NAME_INVALID:
				errorText.setText(Messages.dataDialogAttrNameInvalid);
				errorText.setVisible(true);
				break;
			case EnumClassDialog.OBJ_NAME_INVALID:
				errorText.setText(Messages.dataDialogObjNameInvalid);
				errorText.setVisible(true);
				break;
			case EnumClassDialog.NAME_RESERVED_WORD:
				errorText.setText(Messages.dataDialogNameInvalid);
				errorText.setVisible(true);
				break;
			default:
				errorText.setVisible(false);
			}
		}

	}

	public final Set<String> getEntities() {
		return entities;
	}

	public final void setEntities(Set<String> entities) {
		this.entities = entities;
	}

	public final int getEntitySel() {
		return entitySel;
	}

	public final void setEntitySel(int entitySel) {
		this.entitySel = entitySel;
	}

	public final String getDataTypeSel() {
		return dataTypeSel;
	}

	public final void setDataTypeSel(String dataTypeSel) {
		this.dataTypeSel = dataTypeSel;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public void setClassMap(Map<String, Set<String>> classMap) {
		// A null map is ignored and the previous map stays. Lower-cased names from earlier calls
		// are never removed from entityInLowerCase.
		if (classMap != null) {
			this.classMap = classMap;
			Set<String> entities = classMap.keySet();
			if (entities != null && !entities.isEmpty()) {
				Iterator<String> entityIter = entities.iterator();
				while (entityIter.hasNext()) {
					entityInLowerCase.add(entityIter.next().toLowerCase());
				}
			}
		}
	}

	public void setValueToEdit(String valueToEdit) {
		this.valueToEdit = valueToEdit;
	}

	public String getModelSel() {
		return modelSel;
	}

	public void setModelSel(String modelSel) {
		this.modelSel = modelSel;
	}

	public Set<String> getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(Set<String> enumValues) {
		this.enumValues = enumValues;
	}
	
	/**
	 * Splits the text into trimmed, non-blank lines and puts them in a set; for example, "  Red
	 * \n\nGreen\nRed" gives {Red, Green}. Order is not kept.
	 */
	private Set<String> getStyledTextList(StyledTextContent content) {
		Set<String> enumVals = new HashSet<String>();
		int lineCount = content.getLineCount();
		String currLine;
		for (int iCount = 0; iCount < lineCount; iCount++) {
			currLine = content.getLine(iCount).trim();
			if (currLine.length() > 0) {
				enumVals.add(currLine);
			}
		}	
		
		return enumVals;
	}
	
	/**
	 * Joins the values with a newline after each one, in set iteration order; for example, {A, B}
	 * gives "A\nB\n". A null or empty set gives "".
	 */
	private String getStyledTextText(Set<String> enumVals) {
		String enumStr = "";
		if (enumVals != null && !enumVals.isEmpty()) {
			Iterator<String> iter = enumVals.iterator();
			while (iter.hasNext()) {
				enumStr = enumStr + iter.next() + "\n";
			}
		} else {
			return enumStr;
		} 
		
		return enumStr;
	}

	public Set<String> getEnumDataTypes() {
		return enumDataTypes;
	}

	/**
	 * Must be called before the dialog opens, because the data type combo reads this set only when
	 * it is built.
	 */
	public void setEnumDataTypes(Set<String> enumDataTypes) {
		this.enumDataTypes = enumDataTypes;
	}
	
	
}

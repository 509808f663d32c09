/*
 * Lets the user create or edit one data model entry: either an Object, or an Attribute that
 * belongs to a parent Object and has a data type. The caller fills the state through the setters
 * (mode, kind, entities, class map, value to edit and preset selections) before the dialog opens.
 * createDialogArea builds the widgets from that state, and its listeners write the user's choices
 * back into the same fields. Each input change runs chkError, which picks one error code, enables
 * or disables OK and shows the matching message. After the dialog closes, the caller reads the
 * results through the getters.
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

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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

/**
 * Dialog box used to show to get Object or Attribute information
 */
public class OldClassDialog extends ClassDialog {
    /**
     * Compared against Constants.DATAMODEL_NEW_MODE and DATAMODEL_EDIT_MODE; getDescLabelText and
     * configureShell treat any value other than new mode as edit.
     */
    private int mode;
    private Button okButton = null;
    /**
     * Kind of entry: "Object", "Attribute", or "" before a kind is chosen; createDialogArea treats
     * anything but "Object" as Attribute and selects that radio.
     */
    private String listSelItem = "";
    /**
     * Name currently typed, copied from the text field by its modify listener; it starts empty
     * even in edit mode, so OK starts disabled until the user changes something.
     */
    private String textEnt = ""; // NOSONAR
    /**
     * Name being edited, shown in the text field at start; chkError lets the entry keep this name
     * without raising a duplicate error.
     */
    private String valueToEdit = "";
    private Text propertyName = null;
    /**
     * Mutable copy of Constants.ATTRIBUTE_DATA_TYPES that fills the data type combo.
     */
    private List<String> dataTypesList = new ArrayList<String>(Arrays.asList(Constants.ATTRIBUTE_DATA_TYPES));
    private Label errorText = null;

    /**
     * Object names for the parent combo, in the set's iteration order; entitySel is an index into
     * that order.
     */
    private Set<String> entities = null;
    /**
     * Index in the parent combo, -1 for none; while it is -1, chkError reports a missing parent
     * for Attributes.
     */
    private int entitySel = -1;
    /**
     * Name of the chosen parent Object; chkError uses it as the key into classMap for the
     * attribute duplicate check.
     */
    private String modelSel = null;
    private String dataTypeSel = "String";
    /**
     * Combo index of dataTypeSel, recomputed in createDialogArea so the Attribute radio can
     * restore the type after switching from Object.
     */
    private int dataTypeIndexSel = 0;
    /**
     * Maps each Object name to its attribute names; the empty default stays unless setClassMap
     * receives a non-null map.
     */
    private Map<String, Set<String>> classMap = new TreeMap<String, Set<String>>();
    /**
     * Lowercased classMap keys, so the Object duplicate check ignores case, e.g. an existing
     * "Order" blocks "ORDER".
     */
    private Set<String> entityInLowerCase = new HashSet<String>();

    /**
     * Error codes chosen by chkError; each check yields at most one, and earlier checks win.
     * NO_ERR means OK may be enabled.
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

    /**
     * Constructor for Dialog box
     * @param parent Parent widget (Shell) for this widget
     */
    public OldClassDialog(Shell parent) {
        super(parent);
    }

    /**
     * Get the dialog box's description text based on mode
     */
    private String getDescLabelText() {
        String descLabel = "";
        // Picks one of four messages from mode and kind; an empty kind counts as Attribute.
        if (mode == Constants.DATAMODEL_NEW_MODE) {
            if ("Object".equals(listSelItem)) descLabel = Messages.dataDialogNewEntDesc; 
            else descLabel = Messages.dataDialogNewAttrDesc;
        }else{
            if ("Object".equals(listSelItem)) descLabel = Messages.dataDialogEditEntDesc;
            else descLabel = Messages.dataDialogEditAttrDesc;
        }
        
        return descLabel;
    }
    
    @Override
    protected final void createButtonsForButtonBar(Composite parent) {
        // Passing true makes OK the default button, so Enter triggers it. OK starts disabled when
        // no name is typed or no kind is chosen, which in edit mode is always the case because
        // textEnt starts empty.
        okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        if(textEnt.equals("") || listSelItem.equals(""))okButton.setEnabled(false);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }
    
    @Override
    protected final void configureShell(Shell shell) {
        super.configureShell(shell);
        if (mode == Constants.DATAMODEL_NEW_MODE) shell.setText(Messages.dataDialogNewTitle);
        else shell.setText(Messages.dataDialogEditTitle);
    }
    
    @Override
    protected final Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginLeft = Constants.CLASS_DLG_MARGIN_LEFT;
        layout.marginRight = Constants.CLASS_DLG_MARGIN_RIGHT;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        /**
         * Composite (top) for the description text
         */
        Composite descComp = new Composite(composite, SWT.NONE);
        descComp.setLayout(new GridLayout());
        
        // Final so the radio listeners can refresh the description when the kind changes; the
        // width hint fixes the label's width at 170.
        final Label descLabel = new Label(descComp, SWT.NONE);
        GridData gridData = new GridData();
        gridData.widthHint = 170;
        descLabel.setLayoutData(gridData);
        descLabel.setText(getDescLabelText());
        
        /**
         * Horizontal separator line
         */
        final Label spaceLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        spaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        /**
         * Composite (Right side) show type properties for the left side selection
         */
        Composite propertyComp = new Composite(composite, SWT.NONE);
        GridLayout typeLayout = new GridLayout();
        typeLayout.numColumns = 2;
        typeLayout.horizontalSpacing = Constants.CLASS_DLG_HOR_SPACING;
        typeLayout.marginTop = Constants.CLASS_DLG_MARGIN_TOP;
        typeLayout.marginLeft = Constants.CLASS_DLG_MARGIN_LEFT;
        typeLayout.marginRight = Constants.CLASS_DLG_MARGIN_RIGHT;
        propertyComp.setLayout(typeLayout);
        propertyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        /**
         * Composite (Right side) for property name
         */
        Label nameLabel = new Label(propertyComp, SWT.NONE);
        nameLabel.setText(Messages.dataDialogPropertyName);
        propertyName  = new Text(propertyComp, SWT.BORDER);
        propertyName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Set before the modify listener is attached, so this initial value neither updates
        // textEnt nor runs chkError.
        propertyName.setText(valueToEdit);
        
        // Held in an array so the anonymous listeners below can reach both radios.
        final Button[] dataModelType = new Button[2];
        /**
         *Composite (Right side) for type of property Name(Object or Attribute) 
         */
        Label typeLabel = new Label(propertyComp, SWT.NONE);
        typeLabel.setText(Messages.dataDialogType);        
        Composite typeComp = new Composite(propertyComp, SWT.NONE);
        typeComp.setLayout(new GridLayout());
        dataModelType[0] = new Button(typeComp, SWT.RADIO | SWT.RIGHT);
        dataModelType[0].setText(Messages.dataDialogObject);
        dataModelType[1] = new Button(typeComp, SWT.RADIO | SWT.RIGHT);
        dataModelType[1].setText(Messages.dataDialogAttribute);

        /**
         * Attribute details (parent Object and data type)
         */
        final Group topGrp = new Group(composite, SWT.NONE);
        topGrp.setText(Messages.dataDialogAttrDtls);
        typeLayout.marginTop = 0;
        topGrp.setLayout(typeLayout);
        topGrp.setLayoutData(new GridData(GridData.FILL_BOTH));
              
        Label parentEntLabel =new Label(topGrp, SWT.NONE);
        parentEntLabel.setText(Messages.dataDialogParentObj);
        final CCombo parentEntCombo = new CCombo(topGrp, SWT.BORDER | SWT.READ_ONLY);
        parentEntCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Without entities the parent combo stays empty; otherwise it is filled and preselected at
        // entitySel.
        if(entities != null){
            parentEntCombo.setItems(entities.toArray(new String[0]));
            parentEntCombo.select(entitySel);
        }
        
        parentEntCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stores both the index and the name. Validation runs only once a name has been
                // typed, so choosing a parent first shows no empty-name error.
                entitySel = parentEntCombo.getSelectionIndex();
                modelSel = parentEntCombo.getItem(entitySel);
                if (!textEnt.equals("")) {
                    chkError();
                }
            }
        });
        
        Label dataTypeLabel =new Label(topGrp, SWT.NONE);
        dataTypeLabel.setText(Messages.dataDialogDataType);
        final CCombo dataTypesCombo = new CCombo(topGrp, SWT.BORDER | SWT.READ_ONLY);
        dataTypesCombo.setItems(dataTypesList.toArray(new String[0]));
        dataTypesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
    
        dataTypesCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // In edit mode, changing only the data type must still allow OK. When nothing has
                // been typed yet, textEnt is seeded with the original name so chkError validates
                // that name instead of reporting it empty. In new mode the choice is stored
                // without validation.
                dataTypeIndexSel = dataTypesCombo.getSelectionIndex();
                dataTypeSel = dataTypesCombo.getItem(dataTypeIndexSel);
                if (mode == Constants.DATAMODEL_EDIT_MODE) {
                    if (!okButton.isEnabled() && "".equals(textEnt)) {
                        textEnt = valueToEdit;
                    }
                    chkError();
                }
            }
        });
        
        // Resolves the preset type name to its combo index, -1 when the name is not in the list;
        // the Attribute radio and the initial selection both use this index.
        dataTypeIndexSel = dataTypesCombo.indexOf(dataTypeSel); 
        
        dataModelType[0].addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An Object has no parent or type, so both combos are cleared and the group is
                // disabled. Programmatic select does not fire selection events, so entitySel,
                // modelSel and dataTypeIndexSel keep their values for a later switch back.
                if(dataModelType[0].getSelection()){
                    listSelItem = "Object";
                    dataTypesCombo.select(-1);
                    parentEntCombo.select(-1);
                    topGrp.setEnabled(false);
                    descLabel.setText(getDescLabelText());
                    chkError();
                }
            }
        });
        
        dataModelType[1].addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(dataModelType[1].getSelection()){
                    listSelItem = "Attribute";
                    topGrp.setEnabled(true);
                    // Restores the type and parent remembered before the user switched to Object.
                    dataTypesCombo.select(dataTypeIndexSel);
                    parentEntCombo.select(entitySel);
                    descLabel.setText(getDescLabelText());
                    chkError();
                }
            }
        });
        
        // The initial state follows listSelItem. In edit mode the other kind is disabled so an
        // entry cannot change kind, and an Attribute also cannot move to another parent.
        if (listSelItem.equals("Object")) {
            dataModelType[0].setSelection(true);
            topGrp.setEnabled(false);
            dataTypesCombo.clearSelection();
            parentEntCombo.clearSelection();
            if (mode == Constants.DATAMODEL_EDIT_MODE) {
                dataModelType[1].setEnabled(false);
            }
        } else {
            dataModelType[1].setSelection(true);
            topGrp.setEnabled(true);
            dataTypesCombo.select(dataTypeIndexSel);
            // Rebuilds entitySel from the parent name so it matches the combo order; it becomes -1
            // when modelSel is not among the items.
            entitySel = parentEntCombo.indexOf(modelSel);
            parentEntCombo.select(entitySel);
            if (mode == Constants.DATAMODEL_EDIT_MODE) {
                dataModelType[0].setEnabled(false);
                parentEntCombo.setEnabled(false);
            }
        }
        
        // Red message hidden until chkError reports an error; its text is replaced per error code.
        errorText = new Label(composite, SWT.LEFT);
        errorText.setForeground(parent.getShell().getDisplay()
                .getSystemColor(SWT.COLOR_RED));
        errorText.setText(Messages.dataDialogPropertyNameErr);
        errorText.setVisible(false);
             
        propertyName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Each edit copies the text and revalidates, so the OK state tracks every
                // keystroke.
                textEnt = propertyName.getText();                
                chkError();
            }
        });
        
        return composite;
    }
    
    @Override
    public final String getListSelItem() {
        return listSelItem;
    }
    
    @Override
    public final void setListSelItem(String listSelItem) {
        this.listSelItem = listSelItem;
    }
    
    @Override
    public final String getTextEnt() {
        return textEnt;
    }
    
    /**
     * Check if all the fields are meeting its valid criteria once the user starts entering data.
     * invalidates the 'enable' of the OK button if the name check fails and display the message to the user
     */
    private void chkError() {
        int errorType = NO_ERR;
        // Checks run in a fixed order and the first failure wins: empty name, name rejected by
        // StringUtil.isNameValid, then the rules for the chosen kind.
        if (textEnt.length() == 0){
            errorType = NAME_EMP;// empty property name
        }else if (!StringUtil.isNameValid(textEnt)) {
            errorType = NAME_RESERVED_WORD;//reserved word
        } else if ("Object".equals(listSelItem)) {
             // Only a lowercase first letter is rejected here. The duplicate test lowercases both
             // sides: with an original name of "order", "Order" passes, while a new "Order"
             // clashes with an existing "ORDER".
             if(Character.isLowerCase(textEnt.charAt(0))){
                    errorType = OBJ_NAME_INVALID;// first character is not capital letter
            }else{
                  // when in edit mode, the name check will allow the same name only. Special handling for it no dup check.
                if(valueToEdit.toLowerCase().equals(textEnt.toLowerCase())){
                    // do not check dup and just allow user continue
                }
                else if(entityInLowerCase.contains(textEnt.toLowerCase())){
                    errorType = OBJ_DUPS;// object duplicates not allowed
                }
            }
        } else if ("Attribute".equals(listSelItem)) {
            // Attribute names must not start uppercase or have an uppercase second letter: "Name"
            // gives ATTR_NAME_INVALID, "aName" gives ERR_CAPS, and "amount" goes on to the parent
            // check.
            if(Character.isUpperCase(textEnt.charAt(0))){
                 errorType = ATTR_NAME_INVALID;// first character is capital letter
            }else if(textEnt.length() >= 2 && Character.isUpperCase(textEnt.subSequence(0, 2).charAt(1))){
                 errorType = ERR_CAPS;// second character is capital letter
            }else if (entitySel == -1) {
                errorType = EMP_PARENT_ENT;// parent entity not selected
            }
            else if (classMap != null && modelSel != null) {
                // The duplicate check is case-sensitive and looks only at the chosen parent's
                // attributes: "amount" clashes with "amount" but not with "Amount". Keeping the
                // exact original name skips the check.
                Set<String> values = classMap.get(modelSel);
                if (values != null && !values.isEmpty() && (!textEnt.equals(valueToEdit))) {
                    if (values.contains(textEnt)) {
                        errorType = ATTR_DUPS;// Attribute duplicates not allowed
                    }
                }
            }
        }
        
        // The OK state and message visibility follow the latest check only.
        if (errorType == NO_ERR){
            okButton.setEnabled(true);
            errorText.setVisible(false);
            
        }else{     
            okButton.setEnabled(false);
            
            // NAME_EMP and EMP_PARENT_ENT have no case here and reach default, which hides the
            // message while OK stays disabled.
            switch (errorType) {
                case ERR_CAPS:
                    errorText.setText(Messages.dataDialogPropertyNameErr);
                    errorText.setVisible(true);
                    break;
                case OBJ_DUPS:
                    errorText.setText(Messages.dataDialogObjNameDupsErr);
                    errorText.setVisible(true);
                    break;
                case ATTR_DUPS:
                    errorText.setText(Messages.dataDialogAttrNameDupsErr);
                    errorText.setVisible(true);
                    break;
                case ATTR_NAME_INVALID:
                    errorText.setText(Messages.dataDialogAttrNameInvalid);
                    errorText.setVisible(true);
                    break;
                case OBJ_NAME_INVALID:
                    errorText.setText(Messages.dataDialogObjNameInvalid);
                    errorText.setVisible(true);
                    break;
                case NAME_RESERVED_WORD:
                    errorText.setText(Messages.dataDialogNameInvalid);
                    errorText.setVisible(true);
                    break;
                default:
                    errorText.setVisible(false);
                    break;
            }
        }   
    }
    
    @Override
    public final Set<String> getEntities() {
        return entities;
    }
    
    @Override
    public final void setEntities(Set<String> entities) {
        this.entities = entities;
    }
    
    @Override
    public final int getEntitySel() {
        return entitySel;
    }
    
    @Override
    public final void setEntitySel(int entitySel) {
        this.entitySel = entitySel;
    }
    
    @Override
    public final String getDataTypeSel() {
        return dataTypeSel;
    }
    
    @Override
    public final void setDataTypeSel(String dataTypeSel) {
        this.dataTypeSel = dataTypeSel;
    }
    
    @Override
    public final int getMode() {
        return mode;
    }
    
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }
    
    @Override
    public void setClassMap(Map<String, Set<String>> classMap) {
        // A null map keeps the previous map and lowercase set. Names are added to
        // entityInLowerCase without clearing it, so repeated calls collect names from every map
        // passed in. The parent combo is filled from setEntities, not from these keys.
        if(classMap != null){
            this.classMap = classMap;
            Set<String> entities = classMap.keySet();
            if(entities != null && !entities.isEmpty()){
                Iterator<String> entityIter = entities.iterator();
                while(entityIter.hasNext()){
                    String temp = entityIter.next();
                    entityInLowerCase.add(temp.toLowerCase());
                }
            }
        }
    }

    @Override
    public void setValueToEdit(String valueToEdit) {
        this.valueToEdit = valueToEdit;
        
    }

    @Override
    public String getModelSel() {
        return modelSel;
    }

    @Override
    public void setModelSel(String modelSel) {
        this.modelSel = modelSel;
    }    
}

/*
 * Edits one decision-table cell in place, building a cell editor that fits the column header.
 * createCellEditorOn picks an editor type from the header: an enum combo, a salience spinner, an
 * activation-group combo, a date-option text field or a plain text field. initCellEditor then
 * fills that editor from the label's text, or from the key typed to start the edit, and gives a
 * text field a zoom-scaled font. show runs after that, clears the selection when a key started the
 * edit, and marks the editor dirty so its value is applied even if left unchanged. The scaled font
 * lives from initCellEditor until bringDown disposes it.
 */
package com.selnoto.bre.dteditor.ui.design.directedit;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.ui.design.DTViewGraphicsConstants;
import com.selnoto.bre.dteditor.ui.design.directedit.ccombo.CCombo;
import com.selnoto.bre.dteditor.ui.design.directedit.ccombo.ComboBoxCellEditor;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.INamedEditPart;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Provides In-place editing for Labels
 *
 */
public class LabelEditManager extends DirectEditManager
{

    /**
     * Built in initCellEditor from the label's font with its height scaled to the zoom. bringDown
     * disposes it, so it must be a font this class created.
     */
    private Font scaledFont;
    /**
     * Its extended data may hold, under "key", the key that was typed to start the edit.
     */
    private Request request;
    private GraphicalEditPart graphicalEditPart;
    /**
     * Set only when the source is a DTNodeEditPart, inside createCellEditorOn.
     */
    private DTNodeEditPart nodeEditPart;
    
    /**
     * Constructor
     * @param source The Edit Part
     * @param locator CellEditorLocator
     * @param req Request
     */
    public LabelEditManager(final GraphicalEditPart source, final CellEditorLocator locator, final Request req)
    {
        // Passes no editor class because createCellEditorOn builds the editor itself.
        super(source, null, locator);
        this.request = req;
        graphicalEditPart = source;
    }

    /**
     * @see DirectEditManager#bringDown
     */
    @Override
    protected final void bringDown()
    {
        // The field is cleared and super.bringDown disposes the editor control first, so the font
        // is only disposed once no widget uses it.
        Font disposeFont = scaledFont;
        scaledFont = null;
        super.bringDown();

        if (disposeFont != null)
        {
            disposeFont.dispose();
        }
    }

    /**
     * Shows the feedback.
     */
    public final void showFeedback()
    {
        getEditPart().showSourceFeedback(getDirectEditRequest());
    }
    
    /**
     * Takes the active editor's input file to find the project, then looks up its enum map under
     * "bre." plus the name: "Color" becomes "bre.Color". Each value goes through
     * StringUtil.getFieldName, and the TreeSet sorts the results and drops duplicates. The set is
     * empty when the input is not a file or there is no entry.
     */
    private Set<String> getEnumVals(String enumName) {
       Set<String> enumVals = new TreeSet<String>();
       IEditorInput editorInput = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput();
       if (editorInput instanceof FileEditorInput) {
          IFile dtFile =  ((FileEditorInput)editorInput).getFile();
          String projectName = dtFile.getProject().getName();
          Map<String, List<String>> enumClasses = FieldFinder.getEnumClasses(projectName);
          String packageName = "bre." + enumName;
          List<String> currEnumVals = enumClasses.get(packageName);
          if (currEnumVals != null) {
             for (int iCount = 0; iCount < currEnumVals.size(); iCount++) {
                String enumVal = currEnumVals.get(iCount);
                enumVal = StringUtil.getFieldName(enumVal, false);
                enumVals.add(enumVal);
             }
          }
       }
       return enumVals;
    }

    /**
     * @see DirectEditManager#createCellEditorOn (Composite)
     */
    @Override
    protected final CellEditor createCellEditorOn(final Composite composite)
    {
       // The order of checks matters: an enum return type wins over the salience and
       // activation-group tests. The method returns null, so no editor, when the source is not a
       // node or the header has neither a return type nor a header type.
       if (graphicalEditPart instanceof DTNodeEditPart) {
          // Node of a column is being edited
          nodeEditPart = (DTNodeEditPart) graphicalEditPart;
          DTNode node = (DTNode) nodeEditPart.getModel();
          DTColumn dtColumn = (DTColumn) nodeEditPart.getParent().getModel();
          DTHeader header = dtColumn.getHeader();
          String headerReturnType = header.getReturnType();
          DTHeaderTypeEnum headerType = header.getHeaderType();
          String headerExp = header.getExpression();
          if ((headerReturnType == null) && (headerType == null)) {
             // Return null if both the return type and the type are undefined
             return null;
          }
          if (ExpressionUtil.isEnum(headerReturnType)) {
             // combo
             Set<String> enumVals = getEnumVals(headerReturnType);
             return new SettableComboCellEditor(composite, enumVals.toArray(new String[0]));
          }
          else if(StringUtil.isHeaderSalience(headerExp)){
             //Spinner 
             return new SettableSpinnerCellEditor(composite, node.getExpression());
          }
          else if (StringUtil.isHeaderActGroup(headerExp)) {
             // Use the activation groups defined
             List<DTNode> actGroupNodes = dtColumn.getNodesOfColumn();
             // Offers the non-empty values already in this column, each only once and in no set
             // order.
             Set<String> actGroups = new HashSet<String>(); 
             for (int iCount = 0; iCount < actGroupNodes.size(); iCount++) {
                DTNode currNode = actGroupNodes.get(iCount);
                String currExp = currNode.getExpression();
                if (!"".equals(currExp)) {
                   actGroups.add(currExp);
                }
             }
             return new SettableComboCellEditor(composite, actGroups.toArray(new String[0]));
          }
          else if (headerReturnType.equals("Date") && (headerType == DTHeaderTypeEnum.Options)) {
             return new SettableTextCellEditor(composite, 1024, true, nodeEditPart);
          }
          // Every other header gets a plain text editor, whose picker opens only on F3.
          return new SettableTextCellEditor(composite, 1024, false, nodeEditPart);
       }
       return null;
    }

    /**
     * Stays true unless the edit began with a typed key. show reads it after initCellEditor has
     * set it.
     */
    private boolean selectAll = true;
    /**
     * Initializes the Cell Editor
     */
    @Override
    protected final void initCellEditor()
    {
        // Casting the edit part to INamedEditPart assumes every source used here provides a label
        // figure.
        Control control = getCellEditor().getControl();

        Label label = ((INamedEditPart) this.getEditPart()).getLabelFigure();

        if (control instanceof Text)
        {
            Text text = (Text) control;
            if (label != null)
            {
                scaledFont = label.getFont();
                Color color = label.getBackgroundColor();
                // Keeps the selection highlight when the cell is selected; otherwise the field is
                // white.
                if (color.equals(DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR)) {
                    text.setBackground(color);
                }
                else {
                   text.setBackground(ColorConstants.white);
                }
                String initialLabelText = label.getText();
                selectAll = true;
                // A typed key replaces the label text: typing '7' opens the editor holding "7",
                // and the text is not selected, so the next key adds to it.
                Object key = request.getExtendedData().get("key");
                if (key != null) {
                   // typed something to invoke editing
                   initialLabelText = "" + key;
                   selectAll = false;
                }
                getCellEditor().setValue(initialLabelText);
                
                // Scales the font height by the zoom by passing it through translateToAbsolute as
                // a Dimension: height 10 at 200% becomes 20.
                FontData data = scaledFont.getFontData()[0];
                Dimension fontSize = new Dimension(0,
                        data.getHeight());
                label.getParent().translateToAbsolute(fontSize);
                data.setHeight(fontSize.height);
                scaledFont = new Font(null, data);

                text.setFont(scaledFont);
            }
        }
        else {
           // A typed digit replaces the spinner value. A non-digit key keeps the value parsed from
           // the node.
           if (control instanceof Spinner) {
              String spinnerValue = (String)((SettableSpinnerCellEditor)this.getCellEditor()).doGetValue(); 
              Object key = request.getExtendedData().get("key");
              if(key instanceof Character){
                 Character character = (Character)key;
                 if(Character.isDigit(character.charValue())){
                    spinnerValue = character.toString();
                 }
              }
              getCellEditor().setValue(spinnerValue);
           } else if (control instanceof DateTime) {
              String time = (String) ((DateCellEditor)this.getCellEditor()).doGetValue(); 
              getCellEditor().setValue(time);
           } else if(control instanceof CCombo){
              CCombo combo = (CCombo) control;
              combo.setFont(label.getFont());
              combo.setBackground(DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR);
              combo.setForeground(label.getForegroundColor());

              // Selects the item whose text matches the label. With no match the selection stays
              // unset, and doGetValue then returns the combo's text.
              String[] item = combo.getItems();
              for (int i = 0; i < item.length; i++) {
                 if (item[i].equals(label.getText())) {
                    getCellEditor().setValue(new Integer(i));
                    break;
                 }
              }              
           }
        }
    }
    
    @Override
    public void show() {
       super.show();
       // Clearing the selection keeps the typed character from being replaced by the next key.
       // setDirty makes the edit count as a change.
       if (!selectAll) {
          // something typed when editing was started
          SettableTextCellEditor editor = (SettableTextCellEditor) this.getCellEditor();
          ((Text)editor.getControl()).clearSelection();
          editor.setDirty();
       }
       
       // Each editor type is marked dirty so that closing it applies the value, even an unchanged
       // one.
       CellEditor cellEditor = getCellEditor();
       if(cellEditor instanceof SettableDateCellEditor){
          SettableDateCellEditor dateCellEditor = (SettableDateCellEditor)cellEditor;
          dateCellEditor.setDirty();
       }
       if(cellEditor instanceof SettableComboCellEditor){
             SettableComboCellEditor comboCellEditor = (SettableComboCellEditor)cellEditor;
             comboCellEditor.setDirty();
       }
       if(cellEditor instanceof SettableSpinnerCellEditor){
          SettableSpinnerCellEditor spinnerCellEditor  = (SettableSpinnerCellEditor)cellEditor;
          spinnerCellEditor.setDirty();
       }
    }
    
    /**
     * Spinner over the full int range, starting at the node's expression. An expression that is
     * not an integer makes the constructor throw NumberFormatException.
     */
    private class SettableSpinnerCellEditor extends SpinnerCellEditor {
       private Spinner spinner;
       private int selection = 0;
       public SettableSpinnerCellEditor(Composite composite, String nodeExp) {
          super(composite);
          // The superclass constructor has already created the spinner, so call can only configure
          // it after this line.
          selection = Integer.parseInt(nodeExp);
          final Composite parent = composite;
          call(parent);
       }

       private void call(Composite parent){
          spinner = this.getSpinner();
          spinner.setMinimum(Integer.MIN_VALUE);
          spinner.setMaximum(Integer.MAX_VALUE);
          spinner.setIncrement(1);
          spinner.setSelection(selection);
       }

       @Override
       protected void doSetFocus() {
          if (spinner != null) {
             spinner.setFocus();
          }
       }
       
       public void setDirty(){
          this.valueChanged(true, true);
       }
 
    }
    
    private class SettableComboCellEditor extends ComboBoxCellEditor {
       public SettableComboCellEditor(Composite composite, String[] items){
          super(composite, items);
       }
       
       @Override
       public Object doGetValue() {
          // Gives the selected item, or the typed text when nothing is selected.
          Object text = this.getSelectedValue();
          if (text == null) {
             CCombo combo = (CCombo) this.getControl();
             text = combo.getText();
          }
          return text;
       }
       
       @Override
       public void focusLost(){
          // Losing focus ends editing by deactivating, without a separate apply step.
          this.deactivate();
       }

       public void setDirty(){
          this.valueChanged(true, true);
       }
    }
    
    private class SettableDateCellEditor extends DateCellEditor {
       public SettableDateCellEditor(Composite composite, int style){
          super(composite, style);
       }
       
       public void setDirty(){
          this.valueChanged(true, true);
       }
    }   
}

package com.selnoto.bre.dteditor.ui.design.directedit;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * An implementation of {@link CellEditor}
 */
public class SpinnerCellEditor extends CellEditor {

    /**
     * The spinner control
     */
    private Spinner spinner;

    public Spinner getSpinner() {
       return spinner;
    }
    

    /** default style bitmask */

    private static final int defaultStyle = 4;

    /**
     * Creates a new spinner cell editor with no control
     */

    public SpinnerCellEditor() {
       setStyle(defaultStyle);
    }

    /**
     * Creates a new spinner cell editor on the
     * parent <code>Composite</code>.
     *
     * @param parent
     *            The parent Composite
     * @param style
     *            The bit mask for the style
     */

    public SpinnerCellEditor(final Composite parent, final int style) {
       super(parent, style);
    }

    /**
     * Creates a new spinner cell editor parented under the given control,
     * using the default style.
     *
     * @param parent
     *            the parent control
     */
    public SpinnerCellEditor(final Composite parent) {
        this(parent, defaultStyle);
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    @Override
    protected void doSetFocus() {
        // The spinner is null until createControl has run.
        if (spinner != null) {
          spinner.setFocus();
       }
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#createControl(Composite)
     */
    @Override
    protected Control createControl(final Composite parent) {
          // SWT.BORDER is always added to the given style.
          this.spinner = new Spinner(parent, this.getStyle() | SWT.BORDER);

          spinner.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                   // The value is applied before deactivating. The isActivated check avoids a
                   // second deactivate when applying has already closed the editor.
                   SpinnerCellEditor.this.fireApplyEditorValue();
                   if (SpinnerCellEditor.this.isActivated()) {
                      SpinnerCellEditor.this.deactivate();
                   }
                }
          });
       
          spinner.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                   // Key presses are handled at once: Escape cancels, Tab deactivates without
                   // applying, and Enter applies.
                   keyReleaseOccured(e);
                }
          });
       
          return spinner;
    }

    /*
     * (non-Javadoc) Method declared on CellEditor (reuse possible).
     */
    protected void keyReleaseOccured(KeyEvent keyEvent) {
        if (keyEvent.character == '\u001b') { // Escape character
            fireCancelEditor();
        } else if (keyEvent.character == '\t') { // tab key
            deactivate();
        } else if (keyEvent.character == SWT.CR) {
            fireApplyEditorValue();
        }
    }      

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSetValue(final Object value) {
        // Non-String values are ignored. A non-numeric string throws NumberFormatException.
        if (value instanceof String) {
           String text = (String) value;
           int selection = Integer.parseInt(text);
           spinner.setSelection(selection);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doGetValue() {
        // Returns a decimal string, e.g. -3 becomes "-3", the same form that doSetValue parses.
        return ("" + spinner.getSelection());
    }

}

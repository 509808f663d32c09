package com.selnoto.bre.dteditor.ui.design.directedit.ccombo;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor that picks one of a list of items in a {@link CCombo}, as JFace's ComboBoxCellEditor: its value
 * is the index of the selected item. Items may be shown indented.
 */
public class ComboBoxCellEditor extends CellEditor {

	/* the items, as given */
	private String[] items;

	/* number of spaces the items are shown indented by */
	private int textIndent = 0;

	/* index of the selected item */
	private int selection = -1;

	private CCombo comboBox;

	/* listener of the selections, told of each before the editor applies it */
	private SelectionListener nonEditableRelatedSelectionListener;

	/**
	 * @param parent - the parent of the combo
	 * @param items - the items to pick from
	 */
	public ComboBoxCellEditor(Composite parent, String[] items) {
		super(parent, SWT.NONE);
		setItems(items);
	}

	/**
	 * Sets the items to pick from
	 */
	public void setItems(String[] items) {
		this.items = items;
		populateComboBoxItems();
	}

	/**
	 * Shows the items indented by the given number of spaces
	 */
	public void setTextIndent(int textIndent) {
		this.textIndent = textIndent;
		populateComboBoxItems();
	}

	/**
	 * Sets the listener of the selections in the combo, told of each while the editor is still active
	 */
	public void setNonEditableRelatedSelectionListener(SelectionListener listener) {
		nonEditableRelatedSelectionListener = listener;
	}

	/**
	 * @return the item (as given, not indented) that is selected in the combo, or null
	 */
	public Object getSelectedValue() {
		int index = comboBox.getSelectionIndex();
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index];
	}

	private void populateComboBoxItems() {
		if (comboBox == null || items == null) {
			return;
		}
		StringBuilder indent = new StringBuilder();
		for (int iCount = 0; iCount < textIndent; iCount++) {
			indent.append(' ');
		}
		comboBox.removeAll();
		for (String item : items) {
			comboBox.add(indent + item);
		}
		setValueValid(true);
		selection = 0;
	}

	protected Control createControl(Composite parent) {
		comboBox = new CCombo(parent, getStyle());
		comboBox.setFont(parent.getFont());
		comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				keyReleaseOccured(event);
			}
		});
		comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent event) {
				if (nonEditableRelatedSelectionListener != null) {
					nonEditableRelatedSelectionListener.widgetDefaultSelected(event);
				}
				selection = comboBox.getSelectionIndex();
				valueChanged(true, true);
				fireApplyEditorValue();
				deactivate();
			}

			public void widgetSelected(SelectionEvent event) {
				if (nonEditableRelatedSelectionListener != null) {
					nonEditableRelatedSelectionListener.widgetSelected(event);
				}
				selection = comboBox.getSelectionIndex();
				valueChanged(true, true);
			}
		});
		comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE || event.detail == SWT.TRAVERSE_RETURN) {
					event.doit = false;
				}
			}
		});
		comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				ComboBoxCellEditor.this.focusLost();
			}
		});
		return comboBox;
	}

	/**
	 * @return the index of the selected item
	 */
	protected Object doGetValue() {
		return Integer.valueOf(selection);
	}

	protected void doSetFocus() {
		comboBox.setFocus();
	}

	/**
	 * Selects the item of the given index
	 * @param value - an Integer
	 */
	protected void doSetValue(Object value) {
		selection = ((Integer) value).intValue();
		comboBox.select(selection);
	}

	/**
	 * Applies the value and deactivates the editor when the combo loses the focus
	 */
	protected void focusLost() {
		if (isActivated()) {
			fireApplyEditorValue();
			deactivate();
		}
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.character == '\u001b') {
			fireCancelEditor();
		} else if (keyEvent.character == '\r') {
			selection = comboBox.getSelectionIndex();
			valueChanged(true, true);
			fireApplyEditorValue();
			deactivate();
		}
	}
}

package com.selnoto.bre.dteditor.ui.design.directedit;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import com.selnoto.bre.dteditor.ui.design.directedit.ccombo.ComboBoxCellEditor;

/**
 * A direct edit manager that edits a label by picking one of a list of values in a combo, placed over the label.
 * The extending class gives the values and applies the picked one.
 */
public abstract class ComboBoxCellEditorManager extends DirectEditManager {

	/* the label being edited */
	protected Label label;

	/* the values shown in the combo */
	private String[] comboItems = new String[0];

	/**
	 * Constructor
	 * @param source - the edit part
	 * @param label - its label that is edited
	 */
	public ComboBoxCellEditorManager(GraphicalEditPart source, Label label) {
		super(source, null, new LabelCellEditorLocator(source, null));
		this.label = label;
	}

	/**
	 * @return the values to pick from
	 */
	protected abstract List<?> computeComboContent();

	/**
	 * @param list - the values to pick from
	 * @return the values in the order to show them
	 */
	protected abstract List<?> computeSortedList(List<?> list);

	/**
	 * @return the combo cell editor showing the values
	 */
	protected abstract CellEditor createCellEditor(Composite parent, String[] comboItems);

	/**
	 * Applies the picked value to the model
	 * @param value - the picked value
	 */
	public abstract void performModify(Object value);

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.tools.DirectEditManager#createCellEditorOn(org.eclipse.swt.widgets.Composite)
	 */
	protected CellEditor createCellEditorOn(Composite composite) {
		List<?> content = computeSortedList(computeComboContent());
		comboItems = new String[content.size()];
		for (int iCount = 0; iCount < comboItems.length; iCount++) {
			comboItems[iCount] = String.valueOf(content.get(iCount));
		}
		return createCellEditor(composite, comboItems);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
	 */
	protected void initCellEditor() {
		getCellEditor().getControl().setFont(label.getFont());
		int index = Arrays.asList(comboItems).indexOf(label.getText());
		if (index != -1) {
			getCellEditor().setValue(Integer.valueOf(index));
		}
	}

	/**
	 * Applies the value picked in the cell editor (called by the direct edit command)
	 * @param cellEditor - the combo cell editor
	 */
	public void performEdit(CellEditor cellEditor) {
		Object value = cellEditor.getValue();
		if (cellEditor instanceof ComboBoxCellEditor && ((ComboBoxCellEditor) cellEditor).getSelectedValue() != null) {
			value = ((ComboBoxCellEditor) cellEditor).getSelectedValue();
		} else if (value instanceof Integer && ((Integer) value).intValue() >= 0 && ((Integer) value).intValue() < comboItems.length) {
			value = comboItems[((Integer) value).intValue()];
		} else {
			return;
		}
		performModify(value);
	}
}

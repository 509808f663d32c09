package com.selnoto.bre.dteditor.ui.design;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

import com.selnoto.bre.dteditor.DecisionTableEditor;

/**
 * The selection of the decision table editor, in model objects: the provider of the editor site and of the
 * editor's actions. It hears the viewer's selection (already in model objects) and hands it on unchanged, so
 * that the viewer does not take it back; a selection set here is handed to every listener, the viewer included,
 * which selects the edit parts of the model objects.
 */
public class CommonSelectionManager implements ISelectionProvider, ISelectionChangedListener {

	private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	/**
	 * Constructor
	 * @param editor - the editor whose selection this is
	 */
	public CommonSelectionManager(DecisionTableEditor editor) {
		super();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection newSelection) {
		this.selection = newSelection;
		fireSelectionChanged(new SelectionChangedEvent(this, newSelection));
	}

	/**
	 * The viewer's selection changed: keep it and hand the event on as it came
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		this.selection = event.getSelection();
		fireSelectionChanged(event);
	}

	private void fireSelectionChanged(SelectionChangedEvent event) {
		for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(listeners)) {
			listener.selectionChanged(event);
		}
	}
}

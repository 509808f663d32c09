package com.selnoto.bre.dtwizard.treeviewer.ui;

import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.DeltaEvent;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.IDeltaListener;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the data model tree: the entities of the root entity, and the fields of each entity. It listens to
 * the model and refreshes the tree when an element is added or removed.
 */
public class FieldsContentProvider implements ITreeContentProvider, IDeltaListener {
	private static final Object[] EMPTY_ARRAY = new Object[0];

	protected Viewer viewer;

	public final Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public final Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Entity) {
			Entity entity = (Entity) parentElement;
			return concat(entity.getClasses().toArray(), entity.getFields().toArray());
		}
		return EMPTY_ARRAY;
	}

	public final Object getParent(Object element) {
		if (element instanceof Model) {
			return ((Model) element).getParent();
		}
		return null;
	}

	public final boolean hasChildren(Object element) {
		return (getChildren(element).length > 0);
	}

	protected final Object[] concat(final Object[] object, final Object[] more) {
		final Object[] both = new Object[object.length + more.length];
		System.arraycopy(object, 0, both, 0, object.length);
		System.arraycopy(more, 0, both, object.length, more.length);
		return both;
	}

	public void dispose() {
	}

	public final void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if (oldInput instanceof Entity) {
			listenTo((Entity) oldInput, false);
		}
		if (newInput instanceof Entity) {
			listenTo((Entity) newInput, true);
		}
	}

	private void listenTo(Entity entity, boolean listen) {
		if (listen) {
			entity.addListener(this);
		} else {
			entity.removeListener(this);
		}
		for (Entity child : entity.getClasses()) {
			listenTo(child, listen);
		}
		for (Attribute field : entity.getFields()) {
			if (listen) {
				field.addListener(this);
			} else {
				field.removeListener(this);
			}
		}
	}

	public void add(DeltaEvent event) {
		if (event.receiver() instanceof Entity) {
			listenTo((Entity) event.receiver(), true);
		} else if (event.receiver() instanceof Model) {
			((Model) event.receiver()).addListener(this);
		}
		viewer.refresh();
	}

	public void remove(DeltaEvent event) {
		viewer.refresh();
	}
}

/*
 * Supplies the repository tree's structure to a JFace tree viewer from RepPackage and RepContent
 * nodes. The viewer's input is a root package whose children become the top-level rows, and
 * hasChildren and getChildren both build the same combined array, listing sub-packages before
 * contents.
 */
package com.selnoto.bre.dtwizard.repository;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RepContentProvider implements ITreeContentProvider {
	private static final Object[] EMPTY_ARRAY = new Object[0];

	protected RepositoryTreeViewer viewer;

	/**
	 * The input root itself is not shown; its children are the first visible level.
	 */
	public final Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public final Object getParent(Object element) {
		if (element instanceof RepObject) {
			RepObject litObj = (RepObject) element;
			return litObj.getParent();
		}
		return null;
	}

	public final boolean hasChildren(Object element) {
		return (getChildren(element).length > 0);
	}

	public final Object[] getChildren(Object parentElement) {
		if (parentElement instanceof RepPackage) {
			RepPackage packageName = (RepPackage) parentElement;
			return concat(packageName.getPackages().toArray(), packageName
					.getContents().toArray());
		}
		// Contents and any other non-package object are leaves.
		return EMPTY_ARRAY;
	}

	protected final Object[] concat(
			final Object[] object, final Object[] more) {
		final Object[] both = new Object[object.length + more.length];
		System.arraycopy(object, 0, both, 0, object.length);
		System.arraycopy(more, 0, both, object.length, more.length);
		return both;
	}

	public void dispose() {
	}

	public final void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {
		// This cast means the provider works only inside a RepositoryTreeViewer; any other viewer
		// raises ClassCastException.
		this.viewer = (RepositoryTreeViewer) viewer;
	}
}

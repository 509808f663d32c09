package com.selnoto.bpms.designer.core.ui.wizards;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Stand-in for the designer host's extensible container selection group (the product's own class is not to be
 * had; compare org.eclipse.ui.internal.ide.misc.ContainerSelectionGroup): a composite whose contents the
 * extending class creates, while the base constructor runs.
 */
public abstract class ContainerSelectionGroupExtensible extends Composite {

	/**
	 * @param parent - the parent
	 * @param listener - told when the selected container changes
	 * @param allowNewContainerName - true when a container that does not exist may be named
	 * @param message - the text above the group
	 * @param showClosedProjects - true to show closed projects
	 * @param heightHint - height of the tree
	 * @param widthHint - width of the name field
	 */
	public ContainerSelectionGroupExtensible(Composite parent, Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, int heightHint, int widthHint) {
		super(parent, SWT.NONE);
		createContents(message, heightHint, widthHint);
	}

	/**
	 * Creates the contents of the group
	 */
	public abstract void createContents(String message, int heightHint, int widthHint);

	/**
	 * Hook: called with the tree of containers once it is made
	 */
	protected void setTreeViewer(TreeViewer treeViewer) {
	}
}

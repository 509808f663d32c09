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

	/** The text above the group when none is given and a new container may be named */
	private static final String DEFAULT_MESSAGE = "Enter or select the parent folder:"; //$NON-NLS-1$

	/** The text above the group when none is given and an existing container must be selected */
	private static final String SELECT_FOLDER_MESSAGE = "Select the folder:"; //$NON-NLS-1$

	/**
	 * @param parent - the parent
	 * @param listener - told when the selected container changes
	 * @param allowNewContainerName - true when a container that does not exist may be named
	 * @param message - the text above the group, null for the default
	 * @param showClosedProjects - true to show closed projects
	 * @param heightHint - height of the tree
	 * @param widthHint - width of the name field
	 */
	public ContainerSelectionGroupExtensible(Composite parent, Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, int heightHint, int widthHint) {
		super(parent, SWT.NONE);
		if (message != null) {
			createContents(message, heightHint, widthHint);
		} else if (allowNewContainerName) {
			createContents(DEFAULT_MESSAGE, heightHint, widthHint);
		} else {
			createContents(SELECT_FOLDER_MESSAGE, heightHint, widthHint);
		}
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

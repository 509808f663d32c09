package com.selnoto.bpms.designer.core.ui.wizards;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Stand-in for the designer host's extensible resource and container group (the product's own class is not to
 * be had; compare org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup): the extending class creates the
 * contents while the base constructor runs; the events of the group are handed on to its client.
 */
public abstract class ResourceAndContainerGroupExtensible implements Listener {

	/** Height of the container tree when no hint is given */
	private static final int SIZING_SELECTION_PANE_HEIGHT = 125;

	/** Width of the container name field */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	private final Listener client;

	private final boolean showClosedProjects;

	/**
	 * @param parent - the parent
	 * @param client - told of the changes in the group
	 * @param resourceFieldLabel - label of the resource name field
	 * @param resourceType - kind of resource named
	 * @param showClosedProjects - true to show closed projects
	 */
	public ResourceAndContainerGroupExtensible(Composite parent, Listener client, String resourceFieldLabel,
			String resourceType, boolean showClosedProjects) {
		this(parent, client, resourceFieldLabel, resourceType, showClosedProjects, -1);
	}

	/**
	 * @param heightHint - height of the container tree, -1 for the default
	 */
	public ResourceAndContainerGroupExtensible(Composite parent, Listener client, String resourceFieldLabel,
			String resourceType, boolean showClosedProjects, int heightHint) {
		this.client = client;
		this.showClosedProjects = showClosedProjects;
		createContents(parent, resourceFieldLabel, heightHint);
	}

	/**
	 * Creates the contents of the group
	 */
	public abstract void createContents(Composite parent, String resourceLabelString, int heightHint);

	/**
	 * Creates the container selection part of the group
	 */
	public abstract ContainerSelectionGroupExtensible createContainerSelectionGroup(Composite composite, int heightHint);

	/** @return true when closed projects are shown */
	protected boolean getShowClosedProjectsField() {
		return showClosedProjects;
	}

	/** @return the height of the container tree */
	protected int getSIZING_TEXT_FIELD_HEIGHT(int heightHint) {
		return heightHint == -1 ? SIZING_SELECTION_PANE_HEIGHT : heightHint;
	}

	/** @return the width of the container name field */
	protected int getSIZING_TEXT_FIELD_WIDTH(int heightHint) {
		return SIZING_TEXT_FIELD_WIDTH;
	}

	/**
	 * Hands the event on to the client
	 */
	public void handleEvent(Event event) {
		if (client != null) {
			client.handleEvent(event);
		}
	}
}

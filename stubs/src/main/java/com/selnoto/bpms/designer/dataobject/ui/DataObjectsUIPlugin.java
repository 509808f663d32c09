package com.selnoto.bpms.designer.dataobject.ui;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the designer host's data objects UI plug-in (the product's own class is not to be had). The
 * stand-in keeps the data objects in the project's .xsd files: no folder is a data objects folder.
 */
public final class DataObjectsUIPlugin {

	private static final DataObjectsUIPlugin PLUGIN = new DataObjectsUIPlugin();

	private DataObjectsUIPlugin() {
	}

	/** @return the shared instance */
	public static DataObjectsUIPlugin getDefault() {
		return PLUGIN;
	}

	/**
	 * @param resource - a folder
	 * @return the data objects folder node the folder stands for; null, as no folder is one here
	 */
	public IDataObjectUIFolderTreeNode adaptsToFolderNode(IResource resource) {
		return null;
	}
}

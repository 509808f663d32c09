package com.selnoto.bpms.designer.dataobjects.core;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the designer host's reference to a data object (the product's own interface is not to be had).
 */
public interface IDataObjectPointer {

	/** @return the local name of the element it points at */
	String getLocalPart();

	/**
	 * @param project - the project holding the schema
	 * @return the data object, or null when the project's schemas no longer hold it
	 */
	IDataObject findDataObject(IResource project);
}

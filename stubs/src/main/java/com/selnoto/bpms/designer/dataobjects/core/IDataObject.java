package com.selnoto.bpms.designer.dataobjects.core;

/**
 * Stand-in for the designer host's data object (the product's own interface is not to be had): a top-level
 * element of one of the project's XML schemas.
 */
public interface IDataObject {

	/** @return the element's name */
	String getName();
}

package com.selnoto.bpms.designer.dataobjects.core.objects;

/**
 * Stand-in for the designer host's schema data object (the product's own interface is not to be had).
 */
public interface ISchemaObject {

	/** Data object type of a top-level element */
	int ELEMENT = 3;

	/** @return the kind of data object: ELEMENT for a top-level element */
	int getDataObjectType();

	/** @return the wrapper of the element */
	ISchemaComponentWrapper getSchemaComponentWrapper();

	/** @return the element's name */
	String getName();
}

package com.selnoto.bpms.designer.dataobjects.core;

import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaObject;

/**
 * Stand-in for the designer host's tree content of data objects (the product's own class is not to be had).
 */
public class DataObjectTreeContentHelper {

	/**
	 * @param dataObject - a top-level element of a schema
	 * @return the wrappers of the attributes and child elements of its type
	 */
	public Object[] getChildren(IDataObject dataObject) {
		if (dataObject instanceof ISchemaObject) {
			return ((ISchemaObject) dataObject).getSchemaComponentWrapper().getChildren();
		}
		return new Object[0];
	}
}

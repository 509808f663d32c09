package com.selnoto.bpms.designer.dataobjects.core.objects;

import org.apache.xmlbeans.SchemaAnnotated;

/**
 * Stand-in for the designer host's schema component (the product's own interface is not to be had): an element
 * or attribute of a schema, with the attributes and elements of its type as children.
 */
public interface ISchemaComponentWrapper {

	/** @return the xmlbeans component: a SchemaLocalElement or a SchemaLocalAttribute */
	SchemaAnnotated getSchemaComponent();

	/** @return the wrappers of the attributes and child elements of the component's type */
	Object[] getChildren();

	/** @return true when the component's type has element or mixed content, or no content but attributes */
	boolean isComplexTypeOrComplexContentSometimes();
}

package com.selnoto.bpms.designer.dataobjects.core.objects;

/**
 * Stand-in for the designer host's wildcard child (xs:any) of a schema component (the product's own interface
 * is not to be had).
 */
public interface ISchemaAnyElement {
}

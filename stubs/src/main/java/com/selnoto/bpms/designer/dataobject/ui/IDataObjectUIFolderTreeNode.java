package com.selnoto.bpms.designer.dataobject.ui;

/**
 * Stand-in for the designer host's folder of data objects in the project tree (the product's own interface is
 * not to be had).
 */
public interface IDataObjectUIFolderTreeNode {
}

/*
 * Visitor callbacks for entity and attribute nodes, each given an extra argument.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

public interface IModelVisitor {

	public abstract void visitClass(Entity className, Object arg);

	public abstract void visitField(Attribute field, Object arg);
}

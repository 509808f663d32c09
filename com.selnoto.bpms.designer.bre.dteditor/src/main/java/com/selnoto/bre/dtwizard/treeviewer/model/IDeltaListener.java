/*
 * Callbacks a Model fires when a child node is added or removed.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

public interface IDeltaListener {

	public void add(DeltaEvent event);

	public void remove(DeltaEvent event);
}

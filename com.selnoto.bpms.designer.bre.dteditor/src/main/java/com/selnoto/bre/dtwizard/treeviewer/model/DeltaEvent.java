/*
 * Wraps the model node that was added or removed, for delta listeners.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

public class DeltaEvent {
	protected Object actedUpon;

	public DeltaEvent(Object receiver){
		actedUpon = receiver;
	}

	public final Object receiver(){
		return actedUpon;
	}
}

package com.selnoto.bre.dtbuilder;

import org.eclipse.ui.IStartup;

/**
 * Starts the decision table builder plug-in with the workbench, so that its activator registers the listener
 * of the added decision table folders before any build or editor loads a class of the plug-in
 */
public class DTStartup implements IStartup {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		// nothing more to do: loading this class has started the plug-in
	}
}

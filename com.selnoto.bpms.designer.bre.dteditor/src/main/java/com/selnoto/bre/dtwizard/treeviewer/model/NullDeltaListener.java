package com.selnoto.bre.dtwizard.treeviewer.model;

/**
 * The listener of a model element that nobody listens to: it ignores every change
 */
public final class NullDeltaListener implements IDeltaListener {

	private static final NullDeltaListener SOLE_INSTANCE = new NullDeltaListener();

	private NullDeltaListener() {
	}

	/**
	 * @return the one instance
	 */
	public static NullDeltaListener getSoleInstance() {
		return SOLE_INSTANCE;
	}

	public void add(DeltaEvent event) {
		// nobody listens
	}

	public void remove(DeltaEvent event) {
		// nobody listens
	}
}

package com.selnoto.bre.dteditor.ui.design.directedit.ccombo;

import org.eclipse.swt.widgets.Composite;

/**
 * The combo of the cell editors of the decision table: SWT's custom combo
 */
public class CCombo extends org.eclipse.swt.custom.CCombo {

	/**
	 * @param parent - the parent
	 * @param style - SWT style bits of org.eclipse.swt.custom.CCombo
	 */
	public CCombo(Composite parent, int style) {
		super(parent, style);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// subclassing SWT's combo is the point of this class
	}
}

package com.selnoto.bpms.designer.core.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the designer host's licence service (the product's own interface is not to be had): the
 * status of a licensed option (0 or 1 = licensed) and the control shown where an option is not licensed.
 */
public interface IDesignerCommunity {

	/**
	 * @param option - the option, such as "bre"
	 * @return 0 or 1 when the option is licensed, another value when not
	 */
	int getOptionStatus(String option);

	/**
	 * Shows that a feature needs a licence
	 * @param parent - where to show it
	 * @param feature - name of the feature
	 * @return the control
	 */
	Control createNoLicenseControl(Composite parent, String feature);
}

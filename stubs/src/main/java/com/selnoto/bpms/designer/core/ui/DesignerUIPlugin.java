package com.selnoto.bpms.designer.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the designer host's UI plug-in (the product's own class is not to be had). Its licence service
 * has no licence server behind it: it refuses every option and shows that a licence is required.
 */
public final class DesignerUIPlugin {

	/** Status of an option that is not licensed */
	public static final int OPTION_NOT_LICENSED = -1;

	private static final IDesignerCommunity DESIGNER_COMMUNITY = new IDesignerCommunity() {

		public int getOptionStatus(String option) {
			return OPTION_NOT_LICENSED;
		}

		public Control createNoLicenseControl(Composite parent, String feature) {
			Label label = new Label(parent, SWT.WRAP);
			label.setText("A licence is required for " + feature + "."); //$NON-NLS-1$ //$NON-NLS-2$
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return label;
		}
	};

	private DesignerUIPlugin() {
	}

	/**
	 * @return the licence service, never null
	 */
	public static IDesignerCommunity getIDesignerCommunity() {
		return DESIGNER_COMMUNITY;
	}
}

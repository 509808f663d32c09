package com.selnoto.bre.dtbuilder;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the decision table builder and verifier
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.selnoto.bre.dtbuilder.messages"; //$NON-NLS-1$

	public static String actionsNotSetWarning;
	public static String blankHeaderExp;
	public static String colLocationString;
	public static String rowLocationString;
	public static String rowColLocationString;
	public static String unknownLocationString;
	public static String ddmErrHeaderExp;
	public static String ddmRetTypeConflictErr;
	public static String ddmRetTypeConflictErrTitle;
	public static String importError;
	public static String invalidDateExp;
	public static String invalidHeaderIdErr;
	public static String missingAssertions;
	public static String noActionsDefinedErr;
	public static String noHeadersErr;
	public static String overlappingAssertions;
	public static String salienceError;
	public static String unknownDroolsErr;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

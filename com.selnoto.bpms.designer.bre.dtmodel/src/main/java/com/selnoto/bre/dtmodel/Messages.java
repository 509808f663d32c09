package com.selnoto.bre.dtmodel;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static String field from the bundle key with the same name when the class
 * loads. Renaming a field without renaming its key loses the text.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle. It resolves to
	 * com/selnoto/bre/dtmodel/messages.properties, with locale variants looked up alongside.
	 */
	private static final String BUNDLE_NAME = "com.selnoto.bre.dtmodel.messages"; //$NON-NLS-1$

	/**
	 * Default Date Format text
	 */
	public static String defDateFormat;

	/**
	 * "Rules Sheet" Preference Title
	 */
	public static String preferencePageTitle;

	/**
	 * "Rules Sheet" Preference Description
	 */
	public static String preferencePageDescription;

	/**
	 * Date Format Label
	 */
	public static String dateFormatLabel;

	/**
	 * Show OverLap Range Warnings Label.
	 */
	public static String showOverlapRangeWarningsLabel;

	/**
	 * Show Missing Range Warnings Label.
	 */
	public static String showMissingRangeWarningsLabel;

	/**
	 * Invalid Date Format message
	 */
	public static String invalidDateFormat;
	/**
	 * Invalid Url message
	 */
	public static String invalidUrlmsg;
	/**
	 * 
	 * server Url label name
	 */
	public static String serverUrllabel;
	/**
	 * Rules Repository labels
	 */
	public static String rulesRepolabel;
	/**
	 * Repository URL label
	 */
	public static String repoUrllabel;
	/**
	 * 
	 * Group of Rules Repository Labels
	 */
	public static String rulesRepoGroupText;
	/**
	 * Repository Label of Rule change effectivity
	 */
	public static String repoRuleChangeEffectivelabel;
	/**
	 * 
	 * Repository Label of Rule change effectivity (immediately)
	 */
	public static String repoRuleChangeEffectiveImmylabel;
	/**
	 * 
	 * Repository Label of Rule change effectivity (for period (seconds))
	 */
	public static String repoRuleChangeEffectivePeriodlabel;
	/**
	 * Repository Label of Rule change effectivity in seconds.
	 */
	public static String repoRuleChangeEffectivePeriodseconds;
	/**
	 * Repository Label of Rule change effectivity(Manually)
	 */
	public static String repoRuleChangeEffectiveManlabel;
	/**
	 * Repository Label of check period(seconds).
	 */
	public static String repoRuleChangeCheckPeriodlabel;
	/**
	 * Invalid Boolean Expression message
	 */
	public static String invalidBooleanExp;
	/**
	 * Invalid Date Expression Message
	 */
	public static String invalidDateExp;
	/**
	 * Invalid Assertion message
	 */
	public static String invalidAssertion;
	/**
	 * Floating Point Number Format message
	 */
	public static String floatingPointNumber;
	/**
	 * Invalid Assertion Type message
	 */
	public static String invalidAssertionType;

	/**
	 * Salience Dynamic Parameter label
	 */
	public static String salienceLabel;
	/**
	 * ActivationGroup Dynamic Parameter label
	 */
	public static String actGroupLabel;
	/**
	 * old value of actGroupLabel
	 */
	public static String actGroupLabelold;
	/**
	 * DateEffective Dynamic Parameter label
	 */
	public static String dateEffectiveLabel;
	/**
	 * DateExpires Dynamic Parameter label
	 */
	public static String dateExpiresLabel;
	/**
	 * Repository User Id label
	 */
	public static String userIdLabel;
	/**
	 * Repository User Id variable name default value
	 */
	public static String defUserId;
	/**
	 * Repository Password label
	 */
	public static String passwordLabel;
	/**
	 * Repository Password variable name default value
	 */
	public static String defPassword;
	/**
	 * Repository Credentials group label
	 */
	public static String credentialsGroup;
	/**
	 * Invalid Integer Message
	 */
	public static String invalidIntegerMsg;

	/**
	 * Dynamic Decisions to Rule resolve Return Type conflict, error message
	 */
	public static String ddmRetTypeConflictErr;

	/**
	 * Dialog title paired with ddmRetTypeConflictErr. Like every field here, its name is the
	 * bundle key.
	 */
	public static String ddmRetTypeConflictErrTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static text, so it is never instantiated.
	 */
	private Messages() {
	}
}

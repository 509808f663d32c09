/*
 * Defines the preference-store keys and default values for the decision-table plug-in, read by the
 * preference initializer and the preference page. The CHANGES_EFFECTIVE_*_CHOICE values are the
 * stored values of the radio choice saved under CHANGES_EFFECTIVE_CHOICE, and
 * CHANGES_EFFECTIVE_PERIOD_SECONDS holds the polling period used with the period choice.
 */
package com.selnoto.bre.dtmodel.preferences;

import com.selnoto.bre.dtmodel.Messages;

/**
 * Interface that defines preference constants specific to the Decision Table
 * plugin.
 * 
 * 
 */
public interface IDTPreferencesConstants {
    // DateTimeFormat for expressions entered by the user
    public static final String DATE_FORMAT = "dateFormat"; //$NON-NLS-1$
    public static final String USER_ID = "userId"; //$NON-NLS-1$
    public static final String PASSWORD = "password"; //$NON-NLS-1$
    public static final String SHOW_OVERLAP_WARNINGS = "showOverlapWarnings"; //$NON-NLS-1$
    public static final String SHOW_MISSING_WARNINGS = "showMissingWarnings"; //$NON-NLS-1$
    public static final String SERVER_URL = "runtime_server_url"; //$NON-NLS-1$
    public static final String USE_RULES_REPO = "use_rules_repo"; //$NON-NLS-1$
    public static final String RULES_REPO_URL = "rules_repo_url"; //$NON-NLS-1$
    public static final String CHANGES_EFFECTIVE_CHOICE = "changes_effective_choice"; //$NON-NLS-1$
    public static final String CHANGES_EFFECTIVE_IMMY_CHOICE = "changes_effective_immy_choice"; //$NON-NLS-1$
    /**
     * Only this choice value enables the polling period field on the preference page.
     */
    public static final String CHANGES_EFFECTIVE_PERIOD_CHOICE = "changes_effective_period_choice"; //$NON-NLS-1$
    public static final String CHANGES_EFFECTIVE_MAN_CHOICE = "changes_effective_man_choice"; //$NON-NLS-1$
    public static final String CHANGES_EFFECTIVE_PERIOD_SECONDS = "changes_effective_period_seconds"; //$NON-NLS-1$
    public static final String SHOW_RULES_REPOSITORY = "showRulesRepository"; //$NON-NLS-1$
    /**
     * The date format, user ID and password defaults come from the Messages class rather than
     * literals here.
     */
    public static final String DATE_FORMAT_DEFAULT = Messages.defDateFormat;
    public static final String SERVER_URL_DEFAULT = "http://localhost:8080/bre/services/"; //$NON-NLS-1$
    public static final boolean SHOW_OVERLAP_WARNINGS_DEFAULT = true;
    public static final boolean SHOW_MISSING_WARNINGS_DEFAULT = false;
    /**
     * Because this default is false, the repository editors start disabled and Restore Defaults
     * disables them again.
     */
    public static final boolean SHOW_RULES_REPOSITORY_DEFAULT = false;
    public static final String RULES_REPO_URL_DEFAULT = "http://localhost:8080/drools-guvnor/org.drools.guvnor.Guvnor/webdav/packages/"; //$NON-NLS-1$
    public static final String USER_ID_DEFAULT = Messages.defUserId;
    public static final String PASSWORD_DEFAULT = Messages.defPassword;
    /**
     * Default polling period in seconds; the page accepts only values greater than zero.
     */
    public static final int POLLING_PERIOD_DEF_SEC = 60;

}

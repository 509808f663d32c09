/*
 * Registers the decision-table plug-in's fallback preference values in the Activator's preference
 * store, pairing each key from IDTPreferencesConstants with its default. setDefault changes only
 * the value returned when nothing has been stored under a key, so values a user has saved are
 * kept.
 */
package com.selnoto.bre.dtmodel.preferences;

import com.selnoto.bre.dtmodel.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * 
 * 
 */
public class DTPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(IDTPreferencesConstants.DATE_FORMAT, IDTPreferencesConstants.DATE_FORMAT_DEFAULT);
		store.setDefault(IDTPreferencesConstants.SHOW_OVERLAP_WARNINGS, IDTPreferencesConstants.SHOW_OVERLAP_WARNINGS_DEFAULT);
		store.setDefault(IDTPreferencesConstants.SHOW_MISSING_WARNINGS, IDTPreferencesConstants.SHOW_MISSING_WARNINGS_DEFAULT);
		store.setDefault(IDTPreferencesConstants.SERVER_URL, IDTPreferencesConstants.SERVER_URL_DEFAULT);
		store.setDefault(IDTPreferencesConstants.SHOW_RULES_REPOSITORY, IDTPreferencesConstants.SHOW_RULES_REPOSITORY_DEFAULT);
		// The polling period key takes POLLING_PERIOD_DEF_SEC, so the period field starts at 60
		// seconds.
		store.setDefault(IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_SECONDS, IDTPreferencesConstants.POLLING_PERIOD_DEF_SEC);
		store.setDefault(IDTPreferencesConstants.RULES_REPO_URL, IDTPreferencesConstants.RULES_REPO_URL_DEFAULT);
		store.setDefault(IDTPreferencesConstants.USER_ID, IDTPreferencesConstants.USER_ID_DEFAULT);
		store.setDefault(IDTPreferencesConstants.PASSWORD, IDTPreferencesConstants.PASSWORD_DEFAULT);
		// The choice starts empty, which equals none of the three radio values, so no radio starts
		// selected and the period field is disabled even once the repository is used.
		store.setDefault(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE, "");
	}
}

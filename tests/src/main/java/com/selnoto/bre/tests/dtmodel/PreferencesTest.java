package com.selnoto.bre.tests.dtmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.Messages;
import com.selnoto.bre.dtmodel.preferences.DTPreferencePage;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.tests.Dialogs;

/**
 * Job: the "Decision Table" preference page
 */
public class PreferencesTest {

	private static final String PAGE_ID = "com.selnoto.bpms.designer.bre.dtmodel.brePreferences";

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private PreferenceDialog dialog;

	@After
	public void closeAndReset() {
		if (dialog != null) {
			dialog.close();
		}
		for (String key : new String[] { IDTPreferencesConstants.DATE_FORMAT, IDTPreferencesConstants.SHOW_RULES_REPOSITORY,
				IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE, IDTPreferencesConstants.PASSWORD }) {
			store.setToDefault(key);
		}
	}

	private DTPreferencePage openPage() {
		dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (DTPreferencePage) dialog.getSelectedPage();
	}

	@Test
	public void pageShowsTheDefaultsAndKeepsWhatIsApplied() {
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_ID));
		assertFalse(store.getBoolean(IDTPreferencesConstants.SHOW_RULES_REPOSITORY));
		assertTrue(store.getBoolean(IDTPreferencesConstants.SHOW_OVERLAP_WARNINGS));

		DTPreferencePage page = openPage();
		Text dateFormat = Dialogs.find(page.getControl(), Text.class, Messages.defDateFormat);
		assertNotNull("date format field shows the default", dateFormat);
		assertNotNull(Dialogs.find(page.getControl(), Text.class, IDTPreferencesConstants.RULES_REPO_URL_DEFAULT));
		dateFormat.setText("yyyy-MM-dd");
		assertTrue(page.performOk());
		assertEquals("yyyy-MM-dd", store.getString(IDTPreferencesConstants.DATE_FORMAT));
	}

	@Test
	public void periodicChoiceIsKeptUnderItsKeyAndEnablesThePeriod() {
		store.setValue(IDTPreferencesConstants.SHOW_RULES_REPOSITORY, true);
		DTPreferencePage page = openPage();
		Text period = Dialogs.find(page.getControl(), Text.class, "60");
		assertFalse(period.isEnabled());

		Button periodically = Dialogs.find(page.getControl(), Button.class, Messages.repoRuleChangeEffectivePeriodlabel);
		periodically.setSelection(true);
		periodically.notifyListeners(SWT.Selection, null);
		assertTrue(period.isEnabled());
		// the choice is kept when OK is pressed, not before
		assertEquals(store.getDefaultString(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE),
				store.getString(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE));
		assertTrue(page.performOk());
		assertEquals(IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_CHOICE,
				store.getString(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE));

		dialog.close();
		assertTrue(Dialogs.find(openPage().getControl(), Text.class, "60").isEnabled());
	}

	@Test
	public void repositoryPasswordIsNotShown() {
		store.setValue(IDTPreferencesConstants.PASSWORD, "s3cret");
		Text password = Dialogs.find(openPage().getControl(), Text.class, "s3cret");
		assertTrue(password.getEchoChar() != 0);
	}
}

/*
 * Builds the decision-table preference page from JFace field editors bound to the Activator's
 * preference store: a date format and server URL, two warning checkboxes, and a rules-repository
 * section with a repository URL, credentials, a radio choice of when rule changes take effect and
 * a polling period. createFieldEditors creates repositoryComposite before the repository helpers
 * run, because the checkbox and the repository editors are all placed in it. Enablement is kept
 * consistent through shared fields: the repository checkbox turns the repository editors on or
 * off, and the period editor is on only while the repository is used and the period choice is
 * selected. selectedValue and isSelected carry the radio choice and checkbox state between the
 * anonymous editors. checkState overrides validate the date pattern, URLs and period, and an
 * invalid editor keeps the page from being accepted.
 */
package com.selnoto.bre.dtmodel.preferences;

import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.Messages;

import java.net.URL;
import java.text.SimpleDateFormat;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference Page for the decision tree models and widget
 * 
 * 
 */
public class DTPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IPropertyChangeListener {

    private IntegerFieldEditor repoPeriod = null; // PreferenceStore parameters
    private StringFieldEditor repo = null; // PreferenceStore parameters
    private StringFieldEditor userId = null; // PreferenceStore parameters
    private StringFieldEditor password = null; // PreferenceStore parameters
    private RadioGroupFieldEditor effective = null; // PreferenceStore parameters
    private Group effectiveGroup = null;
    /**
     * These composites are the parents the editors were created in; FieldEditor.setEnabled needs
     * that same parent to reach the editor's controls, so they are kept as fields.
     */
    private Composite effectiveComp = null;
    private Composite pollingPerComp = null;
    /**
     * Current radio value, read from the store when the radios are built and updated by the radio
     * editor's fireValueChanged, so the checkbox handler can decide about repoPeriod from an
     * unsaved choice.
     */
    private String selectedValue = null;
    /**
     * Mirrors the repository checkbox; set from the store when the page is built and again on each
     * checkbox change.
     */
    private boolean isSelected = false;
    private Composite credComp = null;
    private Composite repositoryComposite = null;
    /**
     * Width, in characters, of the date format text field.
     */
    private static final int DATE_FORMAT_FIELD_LEN = 10;

    public DTPreferencePage() {
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription(Messages.preferencePageDescription);
    }

    /**
     * Set by init before the page control is created; createControl uses it to reach the help
     * system.
     */
    IWorkbench workbench = null;
    public static final int PREF_PAGE_VERTICAL_SPACING = 20;
    /**
     * Width, in characters, of the user ID and password text fields.
     */
    public static final int USER_ID_PWD_LENGTH = 40;
    /**
     * Used as the pixel width hint of the polling period text box.
     */
    public static final int REPO_REPOID_FLD_LEN = 100;
    /**
     * Left indent of the credentials and change-effective groups.
     */
    public static final int HOR_INDENT_REPO_GRP = 5;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui. IWorkbench)
     */
    public void init(IWorkbench workbench) {
        this.workbench = workbench;
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // getControl only exists after super.createControl has built the page, so the help context
        // is attached afterwards.
        workbench.getHelpSystem().setHelp(getControl(), "com.selnoto.bpms.designer.bre.dtmodel.brePreferences"); //$NON-NLS-1$

    }

    /**
     * Create editor for datetime format string
     * 
     * @param parent
     */
    private void createDateFormatEditor(Composite parent) {
        // Width of 10 characters and validation when focus leaves the field; checkState is
        // replaced so that the pattern is tested by building a date formatter.
        StringFieldEditor dateFormat = new StringFieldEditor(IDTPreferencesConstants.DATE_FORMAT, Messages.dateFormatLabel, DATE_FORMAT_FIELD_LEN, StringFieldEditor.VALIDATE_ON_FOCUS_LOST, parent) {
            @Override
            protected boolean checkState() {
                try {
                	// SimpleDateFormat throws IllegalArgumentException for a bad pattern:
                	// "yyyy-MM-dd" passes, while "yyyy-qq" fails on the illegal pattern letter q,
                	// and that exception message is shown in the page's error area.
                	new SimpleDateFormat(this.getStringValue());
                } catch (Exception anye) {
                	this.showErrorMessage(Messages.bind(Messages.invalidDateFormat, new Object[] { anye.getMessage() }));
                    return false;
                }
                this.clearErrorMessage();
                return true;
            }
        };
        dateFormat.setEmptyStringAllowed(false);
        addField(dateFormat);
    }

    /**
     * Create editor for server url
     * 
     * @param parent
     */
    private void createDeployToEditor(Composite parent) {
        StringFieldEditor server = new StringFieldEditor(IDTPreferencesConstants.SERVER_URL, 
        		Messages.serverUrllabel, 
        		StringFieldEditor.UNLIMITED, 
        		StringFieldEditor.VALIDATE_ON_FOCUS_LOST, 
        		parent) {
            @Override
            protected boolean checkState() {
                try {
                    new URL(this.getStringValue());
                } catch (Exception anye) {
                    this.showErrorMessage(Messages.bind(Messages.invalidUrlmsg, new Object[] { anye.getMessage() }));
                    return false;
                }
                this.clearErrorMessage();
                return true;
            }
        };
        server.setEmptyStringAllowed(false);
        addField(server);
    }

    /**
     * Create editors for warning boxes
     * 
     * @param parent
     */
    private void createWarningsFields(Composite parent) {        
    	// The checkboxes get their own one-column composite spanning two columns, so they stack
    	// one above the other across the page width.
    	Composite warningsComposite = new Composite(parent, SWT.NONE);        
        GridLayout gridLayout = new GridLayout(1, false);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;

        warningsComposite.setLayout(gridLayout);
        warningsComposite.setLayoutData(gridData);
        
        BooleanFieldEditor showOverlapAssertions = new BooleanFieldEditor(IDTPreferencesConstants.SHOW_OVERLAP_WARNINGS,
                Messages.showOverlapRangeWarningsLabel, warningsComposite);
        addField(showOverlapAssertions);
        BooleanFieldEditor showMissAssertions = new BooleanFieldEditor(IDTPreferencesConstants.SHOW_MISSING_WARNINGS,
                Messages.showMissingRangeWarningsLabel, warningsComposite);
        addField(showMissAssertions);
    }

    private void createUseRepoCheckBox(final IPreferenceStore prefStore) {
        Composite useRepoComposite = new Composite(repositoryComposite, SWT.NONE);
        GridLayout useRepoGridLayout = new GridLayout(1, false);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;

        useRepoComposite.setLayout(useRepoGridLayout);
        useRepoComposite.setLayoutData(gridData);
        // Overrides valueChanged to switch the dependent repository editors on or off whenever the
        // checkbox changes; it reads the editors created later in createRulesRepositoryGroup, so
        // those fields must be set by the time the box reports a change.
        BooleanFieldEditor useRepo = new BooleanFieldEditor(IDTPreferencesConstants.SHOW_RULES_REPOSITORY, Messages.rulesRepolabel, useRepoComposite) {
            protected void valueChanged(boolean oldValue, boolean newValue) {

                isSelected = this.getBooleanValue();
                if (isSelected) {
                    repo.setEnabled(true, repositoryComposite);
                    userId.setEnabled(true, credComp);
                    password.setEnabled(true, credComp);
                    effective.setEnabled(true, effectiveComp);
                    // selectedValue is used instead of the store so that a radio choice made but
                    // not yet saved still decides whether the period field is enabled.
                    if (IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_CHOICE.equals(selectedValue)) {
                        repoPeriod.setEnabled(true, pollingPerComp);
                    } else
						repoPeriod.setEnabled(false, pollingPerComp);
                } else {
                    repo.setEnabled(false, repositoryComposite);
                    userId.setEnabled(false, credComp);
                    password.setEnabled(false, credComp);
                    effective.setEnabled(false, effectiveComp);
                    repoPeriod.setEnabled(false, pollingPerComp);
                }
            }

        };
        addField(useRepo);
    }

    @Override
    protected void createFieldEditors() {
        final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        Composite parent = getFieldEditorParent();
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = PREF_PAGE_VERTICAL_SPACING;
        parent.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		parent.setLayoutData(gridData);
        // Date format and server URL editors share this composite, apart from the warnings and the
        // repository section.
        Composite generalComposite = new Composite(parent, SWT.NONE);
        createDateFormatEditor(generalComposite);
        createDeployToEditor(generalComposite);
        createWarningsFields(parent);
        // Rules Repository Part starts here:
        repositoryComposite = new Composite(parent, SWT.NONE);
        // The checkbox is created first so it sits above the repository URL in
        // repositoryComposite; both helpers need that composite to exist already.
        createUseRepoCheckBox(prefStore);
        createRulesRepositoryGroup(prefStore);
    }

    private void createCredentialsGroup(Composite parent) {
        GridLayout credlayout = new GridLayout();
        parent.setLayout(credlayout);
        // userId and password are created here but registered with addField only in
        // createRulesRepositoryGroup.
        credComp = new Composite(parent, SWT.NONE);
        credComp.setLayout(credlayout);
        credComp.setData(new GridData(GridData.FILL_BOTH));
        userId = new StringFieldEditor(IDTPreferencesConstants.USER_ID, Messages.userIdLabel, USER_ID_PWD_LENGTH, StringFieldEditor.VALIDATE_ON_FOCUS_LOST, credComp);
        userId.setEmptyStringAllowed(false);
        password = new StringFieldEditor(IDTPreferencesConstants.PASSWORD, Messages.passwordLabel, USER_ID_PWD_LENGTH, StringFieldEditor.VALIDATE_ON_FOCUS_LOST, credComp);
        password.setEmptyStringAllowed(true);
        // Echoes '*' so the password is masked on screen; the value is still stored as plain
        // preference text.
        password.getTextControl(credComp).setEchoChar('*');

    }

    private void createRadioButtons(final IPreferenceStore prefStore) {
        // Seeds selectedValue from the stored choice so the checkbox handler has a value before
        // the user touches the radios.
        selectedValue = prefStore.getString(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE);
        // Empty label, one column and no surrounding group box, so only the three radio buttons
        // appear inside effectiveComp; each row pairs a label message with the value stored under
        // CHANGES_EFFECTIVE_CHOICE.
        effective = new RadioGroupFieldEditor(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE, 
        		"", 
        		1, 
        		new String[][] { { Messages.repoRuleChangeEffectiveImmylabel, IDTPreferencesConstants.CHANGES_EFFECTIVE_IMMY_CHOICE },
                		{ Messages.repoRuleChangeEffectivePeriodlabel, IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_CHOICE },
                		{ Messages.repoRuleChangeEffectiveManlabel, IDTPreferencesConstants.CHANGES_EFFECTIVE_MAN_CHOICE } }, 
                		effectiveComp, false) {

            // Lays out only the radio box, spanning all columns, so no label cell is added beside
            // it.
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                Control control = getRadioBoxControl(parent);
                GridData gd = new GridData();
                gd.horizontalSpan = numColumns;
                control.setLayoutData(gd);
            }

            @Override
            public void setEnabled(boolean enabled, Composite parent) {
                getRadioBoxControl(parent).setEnabled(enabled);
                Control[] children = this.getRadioBoxControl(parent).getChildren();
                for (int iCount = 0; iCount < children.length; iCount++) {
                    Control curr = children[iCount];
                    if (curr instanceof Button)
						curr.setEnabled(enabled);
                }
            }

            // Runs whenever the selected radio changes; a real change updates selectedValue and
            // enables repoPeriod only for the period choice, e.g. picking the manual choice
            // disables the period field.
            public void fireValueChanged(String property, Object oldValue, Object newValue) {
                if (!newValue.equals(oldValue)) {
                    selectedValue = newValue.toString();
                    if (newValue.equals(IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_CHOICE)) {
                        repoPeriod.setEnabled(true, pollingPerComp);

                    } else {
                        repoPeriod.setEnabled(false, pollingPerComp);
                    }
                }
                // The superclass call still passes the change on to the page's listeners, which
                // keep the page's validity up to date.
                super.fireValueChanged(property, oldValue, newValue);
            }
        };
        effective.setIndent(SWT.LEFT);
    }

    private void createRulesRepositoryGroup(final IPreferenceStore prefStore) {

        // Repository URL field with unlimited length; its checkState accepts a blank value but
        // otherwise requires a parseable URL.
        repo = new StringFieldEditor(IDTPreferencesConstants.RULES_REPO_URL, 
        		Messages.repoUrllabel, 
        		StringFieldEditor.UNLIMITED, 
        		StringFieldEditor.VALIDATE_ON_FOCUS_LOST, 
        		repositoryComposite) {
            @Override
            protected boolean checkState() {
                String val = this.getStringValue();
                // Null, empty or whitespace-only text such as "   " counts as valid and clears no
                // message.
                if ((val == null) || (val.trim().length() == 0)) {
                    /** a blank repository URL is accepted */
                    return true;
                }
                try {
                    new URL(val);
                } catch (Exception anye) {
                    this.showErrorMessage(Messages.bind(Messages.invalidUrlmsg, new Object[] { anye.getMessage() }));
                    return false;
                }
                // Successful completion.
                this.clearErrorMessage();
                return true;
            }
        };
        // Credentials group spans two columns with the shared left indent; createCredentialsGroup
        // fills it and sets credComp.
        Group credentialsGroup = new Group(repositoryComposite, SWT.NONE);
        credentialsGroup.setText(Messages.credentialsGroup);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;
        gridData.horizontalIndent = HOR_INDENT_REPO_GRP;
        credentialsGroup.setLayoutData(gridData);

        createCredentialsGroup(credentialsGroup);

        effectiveGroup = new Group(repositoryComposite, SWT.NONE);
        effectiveGroup.setText(Messages.repoRuleChangeEffectivelabel);
        GridLayout radiocompLayout = new GridLayout(2, false); // radio buttons and period integer field side by side
        effectiveGroup.setLayout(radiocompLayout); // 2 columns
        GridData radioCompData = new GridData(GridData.FILL_HORIZONTAL);
        radioCompData.horizontalSpan = 2;
        radioCompData.horizontalIndent = HOR_INDENT_REPO_GRP;
        effectiveGroup.setLayoutData(radioCompData);
        // effectiveComp is the left column holding the radios; the margins are zeroed so the
        // column stays tight.
        effectiveComp = new Composite(effectiveGroup, SWT.NONE);
        GridLayout radioLayout = new GridLayout(1, false);// radiobuttons in first column
        // makes the compression of left column
        radioLayout.marginTop = 0;
        radioLayout.marginLeft = 0;
        radioLayout.marginRight = 0;
        radioLayout.marginBottom = 0;
        effectiveComp.setLayout(radioLayout);
        GridData radioData = new GridData();
        radioData.horizontalSpan = 1;
        effectiveComp.setLayoutData(radioData);
        // The radios are created here, after effectiveComp exists, because the radio editor is
        // built inside it.
        createRadioButtons(prefStore);
        // pollingPerComp is the right column of effectiveGroup and holds the period editor.
        pollingPerComp = new Composite(effectiveGroup, SWT.NONE);
        GridLayout polPerLayout = new GridLayout(1, false); // period in second columns
        pollingPerComp.setLayout(polPerLayout);
        gridData = new GridData();
        pollingPerComp.setLayoutData(gridData);
        // Polling period field in seconds, built in pollingPerComp; its layout and validation are
        // overridden below.
        repoPeriod = new IntegerFieldEditor(IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_SECONDS, 
        		Messages.repoRuleChangeEffectivePeriodseconds, 
        		pollingPerComp) {
            @Override
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                // The text box is created before the label and gets the REPO_REPOID_FLD_LEN pixel
                // width hint; the label keeps default layout data.
                Control control = this.getTextControl(parent);
                GridData gd = new GridData();
                gd.widthHint = REPO_REPOID_FLD_LEN;
                control.setLayoutData(gd);
                gd = new GridData();
                control = this.getLabelControl(parent);
                control.setLayoutData(gd);
            }

            @Override
            protected boolean checkState() {
                try {
                    // getIntValue parses the text as an int: "30" passes, "0" and "-5" fail the
                    // positive check, and "abc" throws NumberFormatException, each showing
                    // invalidIntegerMsg.
                    int interval = repoPeriod.getIntValue();
                    if (interval <= 0) {
                        throw new NumberFormatException("Negative Integer");
                    }
                } catch (NumberFormatException anye) {
                    this.showErrorMessage(Messages.bind(Messages.invalidIntegerMsg, new Object[] { anye.getMessage() }));
                    // On failure focus moves back to the period field so the error is visible
                    // where it occurred.
                    repoPeriod.setFocus(); /** put focus so that user knows where it is */
                    return false;
                }
                // Successful completion.
                this.clearErrorMessage();
                return true;
            }
        };
        // Registering the editors lets the page load, validate and store them; until added, the
        // editors created above are not saved.
        addField(repo);
        addField(effective);
        addField(repoPeriod);
        addField(userId);
        addField(password);

        /** on entry reset the enabled status of the dependent fields */
        isSelected = prefStore.getBoolean(IDTPreferencesConstants.SHOW_RULES_REPOSITORY);
        // The editors have not loaded their values yet while createFieldEditors runs, so the
        // initial enablement is taken from the stored values, using the same rules as the checkbox
        // handler.
        if (!isSelected) {
            repo.setEnabled(false, repositoryComposite);
            userId.setEnabled(false, credComp);
            password.setEnabled(false, credComp);
            effective.setEnabled(false, effectiveComp);
            repoPeriod.setEnabled(false, pollingPerComp);

        } else {
            repo.setEnabled(true, repositoryComposite);
            userId.setEnabled(true, credComp);
            password.setEnabled(true, credComp);
            effective.setEnabled(true, effectiveComp);
            // Example: repository on with the period choice stored enables every field; repository
            // on with the immediate choice leaves only repoPeriod disabled.
            if (prefStore.getString(IDTPreferencesConstants.CHANGES_EFFECTIVE_CHOICE).equals(
                    IDTPreferencesConstants.CHANGES_EFFECTIVE_PERIOD_CHOICE)) {
                repoPeriod.setEnabled(true, pollingPerComp);
            } else {
                repoPeriod.setEnabled(false, pollingPerComp);
            }
        }
    }

    /**
     *  {@inheritDoc}
     * 
     */
    @Override
	protected void performDefaults() {
		// super.performDefaults resets each editor to its default; the repository default is
		// false, so all dependent editors are disabled to match the unchecked box.
		super.performDefaults();
        repo.setEnabled(false, repositoryComposite);
        userId.setEnabled(false, credComp);
        password.setEnabled(false, credComp);
        effective.setEnabled(false, effectiveComp);
        repoPeriod.setEnabled(false, pollingPerComp);
	}
}

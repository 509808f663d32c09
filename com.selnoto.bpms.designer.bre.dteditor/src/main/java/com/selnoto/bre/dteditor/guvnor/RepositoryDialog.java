/*
 * Modal dialog that collects the repository URL and the export format (GDST or DRL);
 * RepositoryAction reads both through the getters after open returns OK. The URL field starts from
 * the stored preference. Each edit copies the text into repoURLText and enables Store only when
 * the URL ends with an accepted suffix, saving valid URLs back to the preferences. JFace builds
 * the dialog area before the button bar, so createButtonsForButtonBar recomputes the button and
 * error label for the initial URL.
 */
package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RepositoryDialog extends Dialog {

	/**
	 * Copy of the URL field's text, kept in a plain field so it can still be read after the
	 * dialog's widgets are disposed.
	 */
	private String repoURLText;

	/**
	 * Starts as GDST to match the radio button that is selected initially.
	 */
	private int exportFormat = GDST;

	public static final int GDST = 1;

	public static final int DRL = 2;

	/**
	 * Set in configureShell, which JFace calls before createDialogArea, so the error label can
	 * take its red colour from this shell's display.
	 */
	private Shell shell;

	private IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();

	private Button okButton;

	private Label errlabel;

	public RepositoryDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.shell = shell;
		shell.setText(Messages.repositoryDialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		composite.setLayout(layout);

		Composite errComposite = new Composite(composite, SWT.NONE);
		GridLayout noBorderLayout = new GridLayout();
		noBorderLayout.marginTop = 0;
		noBorderLayout.marginBottom = 0;
		errComposite.setLayout(noBorderLayout);
		errlabel = new Label(errComposite, SWT.NONE);
		errlabel.setText(Messages.repositoryDialogError);
		errlabel.setVisible(false);
		errlabel.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));

		Composite contComposite = new Composite(composite, SWT.NONE);
		noBorderLayout.numColumns = 2;
		contComposite.setLayout(noBorderLayout);
		Label label = new Label(contComposite, SWT.NONE);
		label.setText(com.selnoto.bre.dtmodel.Messages.repoUrllabel);
		final Text repoURL = new Text(contComposite, SWT.BORDER | SWT.SINGLE);
		repoURL.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
				validateInput();
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		repoURL.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				repoURLText = repoURL.getText();
				// While setText fills in the stored URL, okButton does not exist yet, so only
				// repoURLText is recorded and enabling is left to createButtonsForButtonBar.
				if (okButton == null || repoURLText == null)
					return;

				if (validURL(repoURLText)) {
					okButton.setEnabled(true);
					errlabel.setVisible(false);
					// if URL is valid, store this for re-use.
					prefStore.setValue("rules_repo_url", repoURLText);
				} else {
					okButton.setEnabled(false);
					errlabel.setVisible(true);
				}

			}
		});
		repoURL.setText(prefStore.getString(IDTPreferencesConstants.RULES_REPO_URL));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalIndent = 1;
		repoURL.setLayoutData(gridData);

		label = new Label(contComposite, SWT.NONE);
		label.setText(Messages.exportFormatLabel);
		Composite c = new Composite(contComposite, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		final Button gdstButton = new Button(c, SWT.RADIO);
		gdstButton.setText(Messages.gdstButtonText);
		gdstButton.setSelection(true);
		gdstButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// SWT sends a radio button a selection event both when it becomes selected and
				// when it loses selection, so this one listener also registers a switch to DRL.
				if (gdstButton.getSelection()) {
					exportFormat = RepositoryDialog.GDST;
				} else {
					exportFormat = RepositoryDialog.DRL;
				}
			}

		});
		Button drlButton = new Button(c, SWT.RADIO);
		drlButton.setText(Messages.drlButtonText);
		return contComposite;
	}

	protected void validateInput() {
	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, OK, Messages.storeButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancelButtonLabel, false);
		// the stored URL was set before the button was there
		okButton.setEnabled(repoURLText != null && validURL(repoURLText));
		// The error label is visible exactly when Store is disabled.
		errlabel.setVisible(!okButton.isEnabled());
	}

	public String getRepositoryURL() {
		return repoURLText;
	}

	public int getExportFormat() {
		return exportFormat;
	}

	/**
	 * Method to validate that the repository URL (repoURLText) ends with one
	 * of the accepted package suffixes
	 * 
	 * @param repoURLText
	 * @return
	 */
	private boolean validURL(String repoURLText) {
		// Accepts the URL only when it ends with one of the two suffixes from the message bundle.
		// Callers check for null before calling.
		boolean validURLFlag = false;
		if (repoURLText.endsWith(Messages.repoURLEndsWithPackagesText)
		        || repoURLText.endsWith(Messages.repoURLEndsWithPackageText))
			validURLFlag = true;
		return validURLFlag;
	}
}

/*
 * Wizard page where the user types condition values, one per line, for each condition header
 * chosen earlier, with a live decision table preview beneath. Each header gets an integer ID from
 * its first position in the header list. Values are kept in conditionValues under that ID, and the
 * text area shows the header named by previousComboSelection. Switching headers, pressing Enter,
 * deleting on an empty line or leaving the page saves the text first, so the preview, validation
 * warnings and dtProperties see current values. Moving forward also creates or refreshes the
 * action headers page.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.editparts.DTEditPartFactory;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.ValidationUtil;
import com.selnoto.bre.dtwizard.model.CreateDT;
import com.selnoto.bre.dtwizard.model.DTProperties;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class DTConditionNodesPage extends BaseDTWizardPage {

	/**
	 * Values per header, keyed by header ID; this map is pushed back to dtProperties when the page
	 * is left forward.
	 */
	private SortedMap<Integer, List<String>> conditionValues = null;

	/**
	 * Maps a header name to its ID; the ID also picks the preview column to clear when the
	 * selection moves.
	 */
	private Map<String, Integer> condHeadersNamesIDMap = null;

	/**
	 * Header whose values the text area currently holds; while it is empty, saving is skipped.
	 */
	private String previousComboSelection = "";

	/**
	 * Rebuilt as a new list on each save, so a list already stored in conditionValues is not
	 * changed by later edits.
	 */
	private List<String> eachCndnValues = new ArrayList<String>();

	/**
	 * ID of the header saved last, used to clear its column highlight when another header is
	 * selected.
	 */
	private Integer selectedheaderId = null;

	private StyledText valueText;

	private DecisionTableViewer dtViewer = null;

	private org.eclipse.swt.widgets.List conditionHeadersList = null;

	/**
	 * Built from every field in the XSD page's tree and used to validate typed values.
	 */
	private ValidationUtil valUtil;

	private ConditionAssertionsStyledText condAssStyledText = null;

	private DTConditionsSelectionAction condSelAction = null;

	public DTConditionNodesPage(final IWorkbench workbench,
			final DTProperties dtProperties) {

		super(Constants.COND_NODES_WIZARD_PAGE, workbench);
		setTitle(Messages.condNodesPageTitle);
		setDescription(Messages.condNodesPageDesc);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void constDTProperties() {
		// IDs are assigned into a new map each time, which is then stored in dtProperties for the
		// preview.
		conditionValues = dtProperties.getConditionValues();
		condHeadersNamesIDMap = new HashMap<String, Integer>();
		populateCondHeaderIDMap();
		dtProperties.setCondHeadersNamesIDMap(condHeadersNamesIDMap);
	}

	private void populateAllHeaders() {
		DTWizard wizard = (DTWizard) getWizard();
		PropertiesTreeViewer treeViewer = wizard.getXsdPage().getTreeViewer();
		Set<String> fields = TreeViewerUtil.getAllFields(treeViewer);
		valUtil = new ValidationUtil(fields.toArray(new String[0]));

	}

	/**
	 * Stores the trimmed, non-blank, de-duplicated lines under the previous header's ID, so lines
	 * " a", "", "a", "b" give [a, b]. valueAdded and allLinesBlank are always opposite, so the
	 * list is always stored, and it is empty when every line is blank.
	 */
	public final void saveLastSelValue() {

		eachCndnValues = new ArrayList<String>();

		if (valueText != null && condHeadersNamesIDMap != null
				&& !previousComboSelection.equals("")) {
			selectedheaderId = condHeadersNamesIDMap
					.get(previousComboSelection);
			final StyledTextContent textContent = valueText.getContent();
			String eachValue = "";
			boolean valueAdded = false;
			boolean allLinesBlank = true;
			for (int iCount = 0; iCount < textContent.getLineCount(); iCount++) {
				eachValue = textContent.getLine(iCount);
				if (eachCndnValues != null) {

					final String eachValTrim = eachValue.trim();
					if (!eachValTrim.equals("")) {
						valueAdded = true;
						allLinesBlank = false;
						if (!eachCndnValues.contains(eachValTrim)) {
							eachCndnValues.add(eachValTrim);
						}
					}
				}

			}
			if (valueAdded || allLinesBlank) {
				conditionValues.put(selectedheaderId, eachCndnValues);
			}
		}
		return;

	}

	/**
	 * Gives each header not yet mapped the current map size as its ID, so [a, b, a, c] maps a=0,
	 * b=1, c=2. Without repeats, an ID equals the header's list index.
	 */
	@SuppressWarnings("unchecked")
	public final void populateCondHeaderIDMap() {

		final List<String> conditionHeaders = dtProperties
				.getConditionHeaders();
		if (conditionHeaders != null && conditionHeaders.size() != 0) {
			Iterator<String> cdnIterator = conditionHeaders.iterator();
			while (cdnIterator.hasNext()) {
				String headerName = cdnIterator.next();
				if (!condHeadersNamesIDMap.containsKey(headerName)) {
					condHeadersNamesIDMap.put(headerName,
							condHeadersNamesIDMap.size());
				}
			}
		}
		return;

	}

	/**
	 * Values are saved and pushed to dtProperties before the next page reads them. The action
	 * headers page is created once. Later passes give its tree a clone of the tree input and the
	 * current action headers, then call removeObseleteHeaders.
	 */
	public final IWizardPage getNextPage() {

		saveLastSelValue();
		dtProperties.setConditionValues(conditionValues);
		final DTWizard dtWizard = (DTWizard) getWizard();
		DTActionHeadersPage actionHeadersPage = dtWizard
				.getActionHeadersPage();
		if (actionHeadersPage == null) {
			actionHeadersPage = new DTActionHeadersPage(workbench, null);
			((DTWizard) getWizard()).addPage(actionHeadersPage);
			((DTWizard) getWizard()).setActionHeadersPage(actionHeadersPage);

		} else {
			PropertiesTreeViewer headersTreeViewer = actionHeadersPage
					.getTreeViewer();
			if (headersTreeViewer != null) {
				try {
					headersTreeViewer.setInput(((Entity) dtProperties
							.getTreeInput()).clone());

					headersTreeViewer.setActionHeaders(dtProperties
							.getActionHeaders());
					headersTreeViewer.refreshSelFields();
				} catch (final CloneNotSupportedException ex) {
					LOGGER.error(ex);
				}
			}
			actionHeadersPage.removeObseleteHeaders();
		}

		return actionHeadersPage;

	}

	/**
	 * Joins the header's stored values, each followed by a newline, so [x, y] gives "x\ny\n". A
	 * header with no stored values gives an empty string.
	 */
	private String getValueText(final int currSel) {
		String alreadyAddedValStr = "";
		Integer selHeaderId = currSel;
		if (selHeaderId != null && conditionValues != null) {
			List<String> alreadyAddedValSet = conditionValues.get(selHeaderId);
			if (alreadyAddedValSet != null) {
				final Iterator<String> alreadyAddedValIter = alreadyAddedValSet
						.iterator();
				while (alreadyAddedValIter.hasNext()) {
					alreadyAddedValStr += alreadyAddedValIter.next() + "\n";
				}
			}
		}

		return alreadyAddedValStr;

	}

	/**
	 * The name must be in condHeadersNamesIDMap; its ID is then read as in the int overload.
	 */
	String getValueText(final String currSel) {
		Integer selHeaderId = condHeadersNamesIDMap.get(currSel);
		return getValueText(selHeaderId.intValue());

	}

	public final IWizardPage getPreviousPage() {
		// Saves the text first so values typed here survive going back.
		saveLastSelValue();
		return super.getPreviousPage();
	}

	public final void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		final GridLayout layout = new GridLayout();
		layout.numColumns = Constants.COND_NODES_PAGE_NUMCOLUMNS;
		container.setLayout(layout);

		workbench.getHelpSystem().setHelp(container,
				"com.selnoto.bpms.designer.bre.dteditor.condAssertionsContext");

		// The vertical sash puts the headers list and text area, split by a horizontal sash, above
		// the preview.
		final SashForm vertSashForm = new SashForm(container, SWT.VERTICAL);
		vertSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		final SashForm horSashForm = new SashForm(vertSashForm, SWT.HORIZONTAL);
		horSashForm.setLayout(layout);
		horSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		horSashForm.SASH_WIDTH = Constants.COND_NODES_PAGE_SASH_WIDTH;

		// Create the Condition headers group/list
		final Composite headersGroup = new Composite(horSashForm, SWT.NULL);
		GridLayout listLayout = new GridLayout();

		listLayout.marginTop = Constants.COND_NODES_PAGE_HEADERS_MARGIN_TOP;
		listLayout.marginRight = Constants.COND_NODES_PAGE_HEADERS_MARGIN_RIGHT;
		listLayout.marginWidth = 0;
		listLayout.marginHeight = 0;
		final Label headerLabel = new Label(headersGroup, SWT.NULL);
		headerLabel.setText(Messages.condNodesPageCondGrpTitle);
		headersGroup.setLayout(listLayout);

		final org.eclipse.swt.widgets.List cndsHeadersList = new org.eclipse.swt.widgets.List(
				headersGroup, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL
						| SWT.BORDER);
		final List<String> selectedCdns = dtProperties.getConditionHeaders();
		final String[] cndsSelected = selectedCdns.toArray(new String[0]);
		cndsHeadersList.setItems(cndsSelected);
		cndsHeadersList.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The first header starts selected with its values shown, so at least one condition header
		// is required.
		cndsHeadersList.setSelection(0);
		previousComboSelection = cndsHeadersList.getItem(0);
		conditionHeadersList = cndsHeadersList;
		// Create the Styled Text group
		final Composite styledTextGroup = new Composite(horSashForm, SWT.NULL);

		final Label styledLabel = new Label(styledTextGroup, SWT.NULL);
		styledLabel.setText(Messages.condNodesPageAssertGrpTitle);

		listLayout.marginRight = 0;
		styledTextGroup.setLayout(listLayout);

		valueText = new StyledText(styledTextGroup, SWT.MULTI | SWT.BORDER);
		valueText.setLayoutData(new GridData(GridData.FILL_BOTH));
		valueText.setEditable(true);

		condAssStyledText = new ConditionAssertionsStyledText(valueText);

		// ID 0 belongs to the first header, since IDs follow list order.
		String alreadyAddedValStr = getValueText(0);
		valueText.setText(alreadyAddedValStr);

		// Create the decision table preview
		final Group prevGroup = new Group(vertSashForm, SWT.NULL);
		prevGroup.setText(Messages.condNodesPagePreviewGrpTitle);
		prevGroup.setLayout(new GridLayout());
		final Composite prevContainer = new Composite(prevGroup, SWT.NULL);

		createPreview(prevContainer);

		// Must run before any key event, because validation uses valUtil.
		populateAllHeaders();

		valueText.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				condAssStyledText.setLineBackGrd();

			}

		});

		// Enter, or Backspace or Delete on an empty line, saves the text and re-previews the
		// selected header. The two delete keys also strip blank lines and put the caret back at
		// its old offset.
		valueText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.keyCode == SWT.CR) {

					int selIndex = cndsHeadersList.getSelectionIndex();
					String selItem = cndsHeadersList.getItem(selIndex);
					refreshPreview(selIndex, selItem);
				}
				if (e.keyCode == LegacyActionTools.findKeyCode("BACKSPACE")) {
					String currLine = condAssStyledText.getCurrentLine();
					if ("".equals(currLine)) {
						int caretOffset = valueText.getCaretOffset();
						valueText.setText(condAssStyledText.remBlankLines());
						valueText.setCaretOffset(caretOffset);
						int selIndex = cndsHeadersList.getSelectionIndex();
						String selItem = cndsHeadersList.getItem(selIndex);
						refreshPreview(selIndex, selItem);
					}
				}
				if (e.keyCode == SWT.DEL) {
					String currLine = condAssStyledText.getCurrentLine();
					if ("".equals(currLine)) {
						int caretOffset = valueText.getCaretOffset();
						valueText.setText(condAssStyledText.remBlankLines());
						valueText.setCaretOffset(caretOffset);
						condAssStyledText.setLineBackGrd();
						int selIndex = cndsHeadersList.getSelectionIndex();
						String selItem = cndsHeadersList.getItem(selIndex);
						refreshPreview(selIndex, selItem);
					}
				}
				// Arrow keys only move the line highlight.
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
					condAssStyledText.setLineBackGrd();
				}
			}

		});

		// Saves the text under the previous header and loads the newly selected one. It then
		// rebuilds the preview and moves the column highlight from the previous header's ID to the
		// new list index.
		cndsHeadersList.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {

				if (!previousComboSelection.equals("")
						&& cndsHeadersList.getSelectionIndex() != -1) {
					eachCndnValues = new ArrayList<String>();
					selectedheaderId = condHeadersNamesIDMap
							.get(previousComboSelection);
					final StyledTextContent textContent = valueText
							.getContent();
					String eachValue = "";
					for (int iCount = 0; iCount < textContent.getLineCount(); iCount++) {
						eachValue = textContent.getLine(iCount);
						final String trimValue = eachValue.trim();
						if (eachCndnValues != null && !trimValue.equals("")) {

							if (!eachCndnValues.contains(trimValue)) {
								eachCndnValues.add(trimValue);

							}
						}
					}
					// an emptied header keeps no values, as in saveLastSelValue
					conditionValues
							.put(selectedheaderId, eachCndnValues);
					valueText.setText("");
				}
				String currSel = cndsHeadersList.getItem(cndsHeadersList
						.getSelectionIndex());
				String alreadyAddedValStr = getValueText(currSel);
				valueText.setText(alreadyAddedValStr);
				createDTPreview(currSel);
				// selectedheaderId still holds the previous header's ID here, so its column is the
				// one cleared.
				condSelAction.deSelColumn(selectedheaderId);
				condSelAction.selectColumn(cndsHeadersList.getSelectionIndex());
				// Updated last, so the next change saves the text under this header.
				previousComboSelection = currSel;
				condAssStyledText.setFocus();
			}

		});

		horSashForm.setWeights(Constants.COND_NODES_PAGE_HOR_SASH_WTS);
		vertSashForm.setWeights(Constants.COND_NODES_PAGE_VERT_SASH_WTS);
		setControl(container);
		condAssStyledText.setFocus();

	}

	/**
	 * A validation error takes precedence over the duplicate warning; with neither, the message is
	 * cleared.
	 */
	private void updateWarnings(String headerSel) {
		String valError = condAssStyledText.validateAssertions(headerSel,
				valUtil);
		if (valError != null) {
			setMessage(valError, WizardPage.WARNING);
		} else {
			boolean isDupsExists = condAssStyledText.getDuplicates();
			if (isDupsExists) {
				setMessage(Messages.condNodesPageDupsWarningMsg,
						WizardPage.WARNING);
				condAssStyledText.underLineDuplicates();
			} else {
				setMessage(null);
			}
		}

	}

	public void refreshPreview(int colSel, String headerSel) {
		// Saving comes first so the rebuilt preview and warnings reflect the text as typed.
		saveLastSelValue();
		createDTPreview(headerSel);
		condAssStyledText.setLineBackGrd();
		updateWarnings(headerSel);
		condSelAction.selectColumn(colSel);

	}

	/**
	 * The ID-to-name map is written to dtProperties before CreateDT is built from dtProperties.
	 * Any exception during setup is logged rather than thrown.
	 */
	private void createPreview(final Composite container) {

		try {
			setCondHeaderIDNamesMap();
			final CreateDT createDT = new CreateDT(dtProperties);
			final DecisionTable prevTable = createDT.createPreviewDT();
			dtProperties.setPrevTable(prevTable);
			dtViewer = new DecisionTableViewer(this);
			dtViewer.createControl(container);
			condSelAction = new DTConditionsSelectionAction(dtViewer);
			dtViewer.setEditPartFactory(new DTEditPartFactory());
			dtViewer.setContents(prevTable);
			FigureCanvas figureCanvas = (FigureCanvas) dtViewer.getControl();
			figureCanvas.setBounds(new Rectangle(0, 0, Constants.CONDNODES_PG_PREVIEW_WIDTH, Constants.CONDNODES_PG_PREVIEW_HT));
			figureCanvas
					.setVerticalScrollBarVisibility(FigureCanvas.AUTOMATIC);
			figureCanvas
					.setHorizontalScrollBarVisibility(FigureCanvas.AUTOMATIC);
		} catch (final Exception ex) {
			LOGGER.error(ex.getMessage(), ex);

		}
		return;

	}

	/**
	 * Inverts the name-to-ID map into a map sorted by ID, so {b=1, a=0} gives {0=a, 1=b}, and
	 * stores it in dtProperties. Returns null when no name map exists.
	 */
	@SuppressWarnings("unchecked")
	private SortedMap<Integer, String> setCondHeaderIDNamesMap() {
		final Map<String, Integer> condHeaderNamesIDMap = dtProperties
				.getCondHeadersNamesIDMap();
		if (condHeaderNamesIDMap != null) {
			final SortedMap<Integer, String> condHeaderIDNamesMap = new TreeMap<Integer, String>();
			final Set<Map.Entry<String, Integer>> entrySet = condHeaderNamesIDMap
					.entrySet();
			final Iterator<Map.Entry<String, Integer>> entryIter = entrySet
					.iterator();
			while (entryIter.hasNext()) {
				final Map.Entry<String, Integer> eachVal = entryIter.next();
				condHeaderIDNamesMap.put(eachVal.getValue(),
						eachVal.getKey());
			}
			dtProperties.setCondHeadersIDNamesMap(condHeaderIDNamesMap);
			return condHeaderIDNamesMap;
		}
		return null;
	}

	/**
	 * Rebuilds the whole preview table from dtProperties and replaces the viewer's contents, then
	 * refreshes the warnings for the given header.
	 */
	public void createDTPreview(String headerSel) {
		setCondHeaderIDNamesMap();
		final CreateDT createDT = new CreateDT(dtProperties);
		final DecisionTable prevTable = createDT.createPreviewDT();
		dtProperties.setPrevTable(prevTable);
		dtViewer.setContents(prevTable);
		updateWarnings(headerSel);
	}

	public final org.eclipse.swt.widgets.List getConditionHeadersList() {
		return conditionHeadersList;
	}

}

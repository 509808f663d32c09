package com.selnoto.bre.tests.dtbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selnoto.bre.dtbuilder.Messages;
import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtverifier.DTError;
import com.selnoto.bre.dtverifier.DTVerifier;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: verification of a decision table against the project's data model
 */
public class DTVerifierTest {

	private static final String PROJECT = "Verified";

	@BeforeClass
	public static void createDataModel() throws Exception {
		TestProjects.createProject(PROJECT);
		new ModelDRLToDDMConvertor().createClassesFromModelDRL(
				"declare Customer\n age: Integer\n type: String\n discount: Double\n vip: Boolean\nend\n", PROJECT);
	}

	@After
	public void resetPreferences() {
		Activator.getDefault().getPreferenceStore().setToDefault(IDTPreferencesConstants.SHOW_MISSING_WARNINGS);
	}

	private static DecisionTable table(String... replacements) throws Exception {
		return DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream(
				TestProjects.discountTable(replacements).getBytes(StandardCharsets.UTF_8)));
	}

	/** "message @row,column" of each error */
	private static List<String> errors(DecisionTable table) throws Exception {
		List<String> found = new ArrayList<String>();
		for (DTError error : new DTVerifier().verifyDT(table, PROJECT)) {
			found.add(error.getErrorMsg().trim() + " @" + error.getRowNo() + "," + error.getColumnNo());
		}
		return found;
	}

	@Test
	public void goodTableHasNoErrors() throws Exception {
		assertEquals(new ArrayList<String>(), errors(table()));
	}

	@Test
	public void headersAreCheckedAgainstTheDataModel() throws Exception {
		List<String> found = errors(table("Customer.type\"", "Customer.kind\"", "Customer.age\"", "\""));
		assertTrue(found.toString(), found.contains(Messages.bind(Messages.blankHeaderExp, 1) + " @-1,1"));
		assertTrue(found.toString(), found.contains(Messages.bind(Messages.ddmErrHeaderExp, "Customer.kind") + " @-1,2"));

		String noActions = TestProjects.discountTable().replaceAll("(?s)<decisionheader[^>]*nodetype=\"(Action|Options)\".*?</decisionheader>", "")
				.replaceAll("(?s)<decisionnode expression=\"[0-9.]+\" headerid=\"2\">.*?</decisionnode>", "");
		found = errors(DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream(noActions.getBytes(StandardCharsets.UTF_8))));
		assertTrue(found.toString(), found.contains(Messages.noActionsDefinedErr + " @-1,-1"));

		found = errors(table("Customer.discount = {value}", ""));
		assertTrue(found.toString(), found.contains(Messages.bind(Messages.blankHeaderExp, 3) + " @-1,3"));
	}

	@Test
	public void cellValuesAreCheckedByTheirType() throws Exception {
		List<String> found = errors(table("&lt; 18", "&lt; abc", "expression=\"10.5\"", "expression=\"ten\"",
				"expression=\"01/01/2020\"", "expression=\"2020-01-01\"", "expression=\"10\" headerid=\"5\"", "expression=\"high\" headerid=\"5\""));
		assertEquals(found.toString(), 4, found.size());
		assertTrue(found.toString(), found.get(0).endsWith("@1,1") && found.get(0).contains("abc"));
		assertTrue(found.toString(), found.get(1).endsWith("@2,3") && found.get(1).contains("ten"));
		assertTrue(found.toString(), found.contains(Messages.bind(Messages.invalidDateExp, "2020-01-01", "dd/MM/yyyy") + " @2,4"));
		assertTrue(found.toString(), found.contains(Messages.salienceError + " @2,6"));
	}

	@Test
	public void cellOfNoHeaderIsAnErrorNotACrash() throws Exception {
		List<String> found = errors(table("expression=\"\" headerid=\"6\"", "expression=\"x\" headerid=\"7\""));
		assertTrue(found.toString(), found.contains(Messages.bind(Messages.invalidHeaderIdErr, "x") + " @1,8"));
	}

	@Test
	public void missingRangesAreWarnedWhenThePreferenceSaysSo() throws Exception {
		DecisionTable table = table("&gt;= 18", "&gt; 20");
		assertEquals(0, new DTVerifier().chkAssertionsOverlap(table).size());

		Activator.getDefault().getPreferenceStore().setValue(IDTPreferencesConstants.SHOW_MISSING_WARNINGS, true);
		List<DTError> warnings = new DTVerifier().chkAssertionsOverlap(table);
		assertEquals(1, warnings.size());
		assertEquals(1, warnings.get(0).getColumnNo());
		assertTrue(warnings.get(0).getErrorMsg(), warnings.get(0).getErrorMsg().contains("20"));
	}

	/** @return a table of one condition, Customer.age, with a row for each cell */
	private static DecisionTable ageTable(String... cells) throws Exception {
		StringBuilder xml = new StringBuilder("<decisiontable name=\"Ages\"><import>bre.Customer</import>"
				+ "<decisionheader expression=\"Customer.age\" returntype=\"Integer\" nodetype=\"Condition\"/>"
				+ "<decisionheader expression=\"Customer.discount = {value}\" returntype=\"Double\" nodetype=\"Action\"/>");
		for (String option : new String[] { "Date Effective\" returntype=\"Date", "Date Expires\" returntype=\"Date",
				"Salience\" returntype=\"Integer", "Activation Group\" returntype=\"String" }) {
			xml.append("<decisionheader expression=\"").append(option).append("\" nodetype=\"Options\"/>");
		}
		xml.append("<decisionnode headerid=\"-1\">");
		for (String cell : cells) {
			xml.append("<decisionnode expression=\"").append(cell).append("\" headerid=\"0\">")
					.append("<decisionnode expression=\"1.0\" headerid=\"1\"><optionnode expression=\"\" headerid=\"2\">")
					.append("<optionnode expression=\"\" headerid=\"3\"><optionnode expression=\"0\" headerid=\"4\">")
					.append("<optionnode expression=\"\" headerid=\"5\"/></optionnode></optionnode></optionnode>")
					.append("</decisionnode></decisionnode>");
		}
		xml.append("</decisionnode></decisiontable>");
		return DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void rangeInsideAWiderOneThatIsNotTheOneBeforeOverlapsIt() throws Exception {
		List<DTError> warnings = new DTVerifier().chkAssertionsOverlap(
				ageTable("between 0 and 100", "between 10 and 20", "between 30 and 40"));
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).getOverlappingRowNos(), warnings.get(0).getOverlappingRowNos().contains("3:"));
	}
}

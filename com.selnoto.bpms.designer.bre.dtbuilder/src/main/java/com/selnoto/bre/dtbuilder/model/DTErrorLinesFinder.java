package com.selnoto.bre.dtbuilder.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selnoto.bre.dtbuilder.marker.DTBuildMarker;
import com.selnoto.bre.dtbuilder.marker.DroolsErrors;

/**
 * Finds the rows of a decision table that the errors of its DRL belong to: the table's rule number n is
 * named "&lt;table&gt; #n" and comes from row n
 */
public class DTErrorLinesFinder {

	private static final String DT_EXTENSION = ".dt"; //$NON-NLS-1$

	private static final String RULE_NUMBER_SEPARATOR = " #"; //$NON-NLS-1$

	/* lines of the DRL */
	private final String[] drlLines;

	/* the errors of the DRL */
	private final List<DroolsErrors> drlErrors;

	/**
	 * Constructor
	 * @param drl - the DRL of the decision table
	 * @param drlErrors - its errors
	 */
	public DTErrorLinesFinder(String drl, List<DroolsErrors> drlErrors) {
		this.drlLines = drl.split("\r\n|\r|\n"); //$NON-NLS-1$
		this.drlErrors = drlErrors;
	}

	/**
	 * Converts the DRL errors to errors of the table's rows (-1 when the row is not known)
	 * @param dtName - name of the decision table
	 * @return the errors with their rows
	 */
	public List<DTBuildMarker> convertDRLErrToDTErr(String dtName) {
		List<DTBuildMarker> markers = new ArrayList<DTBuildMarker>();
		for (DroolsErrors error : drlErrors) {
			int ruleNo = error.getRule() > 0 ? error.getRule() : getRuleNoOfLine(error.getLine(), dtName);
			markers.add(new DTBuildMarker(error.getText(), ruleNo));
		}
		return markers;
	}

	/**
	 * The number of the rule that holds a line of the DRL: the last rule that starts at or before it
	 */
	private int getRuleNoOfLine(int lineNo, String dtName) {
		int ruleNo = -1;
		Pattern rulePattern = Pattern.compile("^\\s*rule\\s+\"(.*)\""); //$NON-NLS-1$
		for (int iCount = 0; iCount < lineNo && iCount < drlLines.length; iCount++) {
			Matcher ruleMatcher = rulePattern.matcher(drlLines[iCount]);
			if (ruleMatcher.find()) {
				ruleNo = getRuleNoFromName(ruleMatcher.group(1), dtName);
			}
		}
		return ruleNo;
	}

	/**
	 * The number of a rule of the table
	 * @param ruleName - name of the rule ("&lt;table&gt; #n" and its conditions)
	 * @param dtName - name of the table, or of its file (the table is named after its file)
	 * @return n, or -1 when the rule is not one of the table's
	 */
	public static int getRuleNoFromName(String ruleName, String dtName) {
		String tableName = dtName.endsWith(DT_EXTENSION) ? dtName.substring(0, dtName.length() - DT_EXTENSION.length()) : dtName;
		String prefix = tableName + RULE_NUMBER_SEPARATOR;
		if (ruleName == null || !ruleName.startsWith(prefix)) {
			return -1;
		}
		Matcher numberMatcher = Pattern.compile("^\\d+").matcher(ruleName.substring(prefix.length())); //$NON-NLS-1$
		return numberMatcher.find() ? Integer.parseInt(numberMatcher.group()) : -1;
	}
}

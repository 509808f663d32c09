/*
 * Checks a decision table for errors as a visitor and collects them as DTError objects.
 * visitDecisionTable must come first, because the header and cell visits use the stored table for
 * header lookups and for row and column numbers. Headers should then be visited before cells,
 * since a cell's header id is checked against the number of headers seen so far. Header
 * expressions are checked for blanks and, except for Options headers, for presence in the DDM
 * through a ValidationUtil built from the constructor's fields. Cells are checked against their
 * header, and getErrors returns the list with a final summary check added.
 */
package com.selnoto.bre.dtverifier;

import com.selnoto.bre.dtbuilder.Messages;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTVisitor;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.ValidationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DTVerifierVisitor implements IDTVisitor {

	/**
	 * Set by visitDecisionTable; every header and cell visit dereferences it, so it must be set
	 * before them.
	 */
	private DecisionTable decisionTable = null;
	
	/**
	 * Number of headers visited so far; a cell whose header id is not below it is reported as an
	 * invalid header id.
	 */
	private int noHeaders = 0;
	
	/** counts the action headers; used by getErrors() to report a table without actions */
	private int noActionHeaders = 0;
	
	/**
	 * Errors in visit order; getErrors returns this same list after appending to it.
	 */
	private List<DTError> errors = new ArrayList<>();
	
	/**
	 * keep track to find out if all action columns are set
	 */
	private boolean allActionsSet = true;
	
	/**
	 * Checks header expressions against the DDM and validates cells of non-Options headers.
	 */
	private ValidationUtil valUtil = null;
	
	public DTVerifierVisitor(String[] fields) {
		this.valUtil = new ValidationUtil(fields);
	}
	
	/**
	 * Returns all the errors found by parsing the decision table
	 */
	public final List<DTError> getErrors() {
		// Runs on each call and appends to errors; a table with no headers gets only the
		// no-headers error, not the no-actions one as well.
		if (noHeaders == 0) {
			DTError noActErr = new DTError();
			noActErr.setErrorMsg(Messages.noHeadersErr);
			errors.add(noActErr);
		} else if (noActionHeaders == 0) {
			DTError noActErr = new DTError();
			noActErr.setErrorMsg(Messages.noActionsDefinedErr);
			errors.add(noActErr);
		}
		return errors;
	}
	
	/**
	 * Returns an error message for an Options cell, or null. It reads the raw cell expression with
	 * its operator, and gives null for a missing header or for an option other than salience and
	 * the two date options.
	 */
	private String testOptions(final DTNode node) {
		String errMsg = null;
		DTHeader header = decisionTable.getHeaderOfNode(node);
		if (header == null) {
			return null;
		}
		String nodeExp = node.getExpression();
		String headerExp = header.getExpression();
		if (Constants.salienceOption.equals(headerExp)) {
			try {
				// Salience must be a plain int: "10" passes, while "10.5" or "" gives the salience
				// error.
				Integer.parseInt(nodeExp);
			} catch (NumberFormatException ex) {
				errMsg = Messages.salienceError;
			}
		} else if (Constants.dateEffectiveOption.equals(headerExp) || Constants.dateExpiresOption.equals(headerExp)) {
			// An empty date option is accepted without parsing.
			if (nodeExp.length() > 0) {
				errMsg = testDate(nodeExp);
			}
		}
		return errMsg;
	}
	
	public final void visitDecisionNode(final DTNode node) throws DTException {
		int headerId = node.getHeaderId();
		
		// Cells with header id -1 are skipped without any check.
		if (headerId == -1) {
			return;
		}

		List<String> errMsgsArr = new ArrayList<String>();

		// With no headers, each cell adds this error, and a header id of 0 or more then also fails
		// the range check below.
		if (noHeaders == 0) {
			DTError noHdrsErr = new DTError();
			noHdrsErr.setErrorMsg(Messages.noHeadersErr);
			errors.add(noHdrsErr);
		}
		
		// Valid header ids run from 0 to noHeaders - 1; an out-of-range cell gets one error at its
		// position and no further checks.
		if (headerId >= noHeaders) {
			Object [] messageArguments = { node.getExpression() };
			DTError invalidHdrErr = new DTError();
			invalidHdrErr.setErrorMsg(Messages.bind(Messages.invalidHeaderIdErr, messageArguments));
			invalidHdrErr.setRowNo(decisionTable.getNodeRow(node));
			invalidHdrErr.setColumnNo(decisionTable.getNodeColumn(node));
			errors.add(invalidHdrErr);
			return;
		} 

		DTHeader header = decisionTable.getHeaderOfNode(node);
		String nodeExp = node.getExpression();
		String operator = StringUtil.getCompOperOfExpr(nodeExp);
		// The operator found by StringUtil is cut off the front by its length and the rest is
		// trimmed, so the checks below see only the value.
		nodeExp = nodeExp.substring(operator.length()).trim();
		
		DTHeaderTypeEnum headerType = header.getHeaderType();
		if (headerType == DTHeaderTypeEnum.Action) {
			if (StringUtil.isActionNotSet(nodeExp)) {
				// when action is not set then skip further processing
				allActionsSet = false;
				return;
			}
		} 
		
		// if cell contains wild card then don't validate nodes expression and simply return. 
		if (StringUtil.isExpWildCard(nodeExp)) {
			return;
		}
		
		// Options cells go to testOptions, which reads the unstripped expression; cells of all
		// other header types are validated by ValidationUtil.
		if (headerType == DTHeaderTypeEnum.Options) {
			String errMsg = testOptions(node);
			if (errMsg != null) {
				errMsgsArr.add(errMsg);
			}
		} else {
			// get the return type and call getError() to get the errors
			String returnType = header.getReturnType();
			String exp = header.getExpression();

			List<String> errMsg = valUtil.getError(nodeExp, returnType, exp);
			if (errMsg.size() > 0) {
				errMsgsArr.addAll(errMsg);
			}
		}

		int columnNo = decisionTable.getNodeColumn(node);
		// Each message becomes its own DTError, with a trailing newline, at the cell's row and
		// column.
		for (int iCount = 0; iCount < errMsgsArr.size(); iCount++) {
			DTError nodeExpErr = new DTError();
			nodeExpErr.setErrorMsg(errMsgsArr.get(iCount) + "\n");
			nodeExpErr.setRowNo(decisionTable.getNodeRow(node));
			nodeExpErr.setColumnNo(columnNo);
			errors.add(nodeExpErr);
		}
	}

	/**
	 * this method tests date exp
	 * @param nodeExp
	 * @return the error message, or null if the date is valid
	 */
	private String testDate(String nodeExp) {
		String errMsg = null;
		try {
			// Expressions containing between are not parsed here and count as valid.
			if (StringUtil.isExpressionContainsBetween(nodeExp)) {
				return errMsg; // return if we have "between" in the date expression
			}

			SimpleDateFormat dateFormat = StringUtil.getDateFormat();
			// Non-lenient parsing rejects out-of-range fields such as a month of 13 instead of
			// rolling them over.
			dateFormat.setLenient(false);
			dateFormat.parse(nodeExp);
			
		} catch (ParseException e) {
			// The message names the rejected text and the expected pattern from StringUtil.
			Object[] messageArguments = { nodeExp, StringUtil.getDateFormatString() };
			errMsg = Messages.bind(Messages.invalidDateExp, messageArguments);
		}	
		return errMsg;
	}

	public void visitDecisionTable(final DecisionTable dt) {
		this.decisionTable = dt;
	}

	public final void visitDecisionHeader(final DTHeader header) throws DTException {
		noHeaders++;
		String expression = header.getExpression();
		// validate header expression against DDM and display
		int columnNo = decisionTable.getHeaderColumn(header);
		// A null or empty expression is reported with its column number, and the checks below
		// still run.
		if (expression == null || expression.equals("")) {
			Object [] messageArguments = { columnNo };
			String headerExperr = Messages.bind(Messages.blankHeaderExp, messageArguments);
			DTError expErr = new DTError();
			expErr.setErrorMsg(headerExperr);
			expErr.setColumnNo(columnNo);
			errors.add(expErr);
		}

		if (header.getHeaderType().equals(DTHeaderTypeEnum.Action)) {
			noActionHeaders++;
			// "Class.field = {value}": a blank or one-word expression is reported as it is
			if (expression != null && expression.indexOf(' ') != -1) {
				// For example, "Order.total = {value}" is checked against the DDM as
				// "Order.total".
				expression = expression.substring(0, expression.indexOf(' '));
			}
		} 
		
		// Options headers skip the DDM check; every other header is checked, including one just
		// reported as blank.
		if (header.getHeaderType() != DTHeaderTypeEnum.Options && !valUtil.isHeaderPresentInDDM(expression)) {
			Object [] messageArguments = { expression };
			String headerExperr = Messages.bind(Messages.ddmErrHeaderExp, messageArguments);
			DTError expErr = new DTError();
			expErr.setErrorMsg(headerExperr);
			expErr.setColumnNo(columnNo);
			errors.add(expErr);
		}
	}
	
	/**
	 * True until any action cell is found unset during the cell visits.
	 */
	public boolean isAllActionsSet() {
		return this.allActionsSet;
	}
}

package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class has methods to convert the GDST expressions into a form that can
 * be used by a Decision Table.
 */
public final class CompExpGDSTToDTConvertor {

	/**
	 * Prevents instantiation of this utility class.
	 */
	private CompExpGDSTToDTConvertor() {

	}

	/**
	 * This method will return true if the given expression is "between"(&&)
	 * expression of guided service.
	 * 
	 * @param exp
	 *            expression to be tested
	 * @return TRUE if the expression is between expression, FALSE otherwise.
	 */
	private static boolean isGDSTExpBetween(String exp) {
		// Any "&&" anywhere makes this a between expression, whatever other operators appear.
		// getCondNodeValue runs this test before the complex-expression test.
		if (exp.contains("&&")) {
			return true;
		}
		return false;
	}

	/**
	 * This method will return the decision table expression for the given GDST
	 * between expression.
	 * 
	 * @param gdstExp
	 *            guided service expression
	 * @return decision table expression.
	 */
	private static String getMinMaxOfGDSTBetween(String gdstExp) {
		String exp = gdstExp;
		String[] minMax = new String[2];
		exp = exp.trim();
		// Expects the form ">= min && <= max", and only the first occurrence of each token is
		// used. Operands keep their spaces: ">= 10 && <= 20" gives "between  10  and  20".
		int startindex = exp.indexOf(">=");
		int andIndex = exp.indexOf("&&");
		int endIndex = exp.indexOf("<=");
		minMax[0] = exp.substring(startindex + 2, andIndex);
		minMax[1] = exp.substring(endIndex + 2);
		return "between " + minMax[0] + " and " + minMax[1];
	}

	/**
	 * This method will remove all leading and trailing characters that cannot
	 * be part of a Java identifier.<br>
	 * 
	 * Characters like '_' or '$' are kept, since they can be part of a
	 * variable name. <br>
	 * 
	 * E.g : (.person.age) will be converted to person.age <br>
	 * [$person.age) will be converted to $person.age
	 * 
	 * @param currStr
	 *            String from which characters are to be removed.
	 * @return String after removing dummy characters
	 */
	private static String removeDummyChars(String currStr) {
		int startIndex = 0;
		int endIndex = currStr.length();
		// Only the two ends are scanned, so inner dots and other characters stay: "(.person.age)"
		// keeps "person.age" whole.
		for (int iCount = 0; iCount < currStr.length()
				&& !Character.isJavaIdentifierPart(currStr.charAt(iCount)); iCount++) {
			startIndex++;
		}

		for (int iCount = currStr.length(); iCount > 0
				&& !Character.isJavaIdentifierPart(currStr.charAt(iCount - 1)); iCount--) {
			endIndex--;
		}

		return currStr.substring(startIndex, endIndex);
	}

	/**
	 * This method will split the getter expression, capitalize the object name
	 * and turn the getter into the field name, e.g. person.getAge becomes
	 * Person.age.
	 * 
	 * @param currStr
	 *            String containing the getter expression.
	 * @return return the Object and the variable name.
	 */
	private static String getActVariable(String currStr) {

		// Splits at the first dot, so the text must contain a dot and have a non-empty object name
		// before it.
		String objName = currStr
				.substring(0, currStr.indexOf(Constants.DOT_STRING));
		String fieldName = currStr.substring(currStr
				.indexOf(Constants.DOT_STRING) + 1);

		objName = objName.substring(0, 1).toUpperCase() + objName.substring(1);
		// Drops exactly three characters, so the field part must start with a three-letter getter
		// prefix; "getAge" becomes "age".
		fieldName = fieldName.substring(3);
		fieldName = fieldName.substring(0, 1).toLowerCase()
				+ fieldName.substring(1);

		return objName + Constants.DOT_STRING + fieldName;
	}

	/**
	 * This method creates a variable for the expression.
	 * 
	 * @param currStr
	 *            expression for which a variable needs to be created.
	 * @return the variable created for the expression.
	 */
	private static String getCondVariable(String currStr) {
		String condVar = Constants.EMPTY_STRING;
		// Same split as getActVariable, but the field part is kept as written: "person.age"
		// becomes "Person.age".
		String objName = currStr
				.substring(0, currStr.indexOf(Constants.DOT_STRING));
		String fieldName = currStr.substring(currStr
				.indexOf(Constants.DOT_STRING) + 1);
		objName = objName.substring(0, 1).toUpperCase() + objName.substring(1);
		condVar = objName + Constants.DOT_STRING + fieldName;
		return condVar;
	}

	/**
	 * Tests if the expression represents a complex expression.
	 * 
	 * @param exp
	 *            guided decision table expression
	 * @param returnType
	 *            return type of the expression
	 * @return true if the given expression is a complex expression, false
	 *         otherwise.
	 */
	private static boolean isCompExp(String exp, String returnType) {
		// A Date operand that parses is a plain value, and a blank operand is not complex either.
		// Any other text that fails to parse is treated as a complex expression.
		if ("Date".equals(returnType)) {
			String operator = StringUtil.getCompOperOfExpr(exp);
			String expnoOper = exp.substring(operator.length());
			if (Constants.EMPTY_STRING.equals(expnoOper.trim())) {
				return false;
			}
			String date = getDateInDTFormat(expnoOper);
			if (Constants.EMPTY_STRING.equals(date)) {
				return true;
			}
			return false;
		}
		return StringUtil.isCompExpression(exp, returnType);
	}

	/**
	 * This method will return the condition expression in DT format for the
	 * given GDST expression string.
	 * 
	 * @param expression
	 *            guided decision table expression string.
	 * @param returnType
	 *            Expression return type
	 * @return Decision table condition expression.
	 */
	private static String getCondNodeValue(String expression, String returnType) {
		String condExp = expression;
		// Order of checks matters. Wildcards and String matches pass through untouched. The
		// between test comes before the complex test so a between expression never reaches the
		// property rewriting.
		if (StringUtil.isExpWildCard(expression)) {
			return condExp;
		}
		if (Constants.STRING_DATATYPE
				.equals(returnType)
				&& StringUtil.isMatchesExpression(expression)) {
			return expression;
		}
		if (isGDSTExpBetween(expression)) {
			return getMinMaxOfGDSTBetween(expression);
		} else if (isCompExp(expression, returnType)) {
			// The operator is cut off before rewriting, so property offsets are positions in the
			// operand text; the operator is put back on return.
			String operator = StringUtil.getCompOperOfExpr(expression);
			String expnoOper = expression.substring(operator.length());

			expnoOper = ParserUtil.removeExtraSpaces(expnoOper, returnType);
			StringBuffer retStr = new StringBuffer(expnoOper);
			Map<Integer, String> propertyNames = ParserUtil.getPropertyNames(
					expnoOper, returnType);
			if (propertyNames != null && !propertyNames.isEmpty()) {
				Set<Map.Entry<Integer, String>> propertiesentrySet = propertyNames
						.entrySet();
				Iterator<Map.Entry<Integer, String>> propertiesIter = propertiesentrySet
						.iterator();
				while (propertiesIter.hasNext()) {
					Map.Entry<Integer, String> currProp = propertiesIter.next();
					Integer loc = currProp.getKey();
					String currStr = currProp.getValue();
					// The span end is taken before stripping, so the non-identifier characters
					// around the property are replaced along with it.
					Integer endLoc = loc + currStr.length();
					currStr = removeDummyChars(currStr);
					String currdtStr = getCondVariable(currStr);
					retStr.replace(loc, endLoc, currdtStr);
				}
			}
			return operator + retStr.toString();
		} else if ("Date".equals(returnType)) {
			// Reached only for a Date operand that parses or is blank; a blank operand yields an
			// empty cell.
			String operator = StringUtil.getCompOperOfExpr(expression);
			String expnoOper = expression.substring(operator.length());
			String date = getDateInDTFormat(expnoOper);
			if (!Constants.EMPTY_STRING.equals(date)) {
				return operator + getDateInDTFormat(expnoOper);
			} else {
				return Constants.EMPTY_STRING;
			}
		}
		return condExp;
	}

	/**
	 * This method will returns the date string in the DT format.
	 * 
	 * @param dtExp
	 *            date expression string in the drools format
	 * @return the date string in the DT format, or an empty string if it
	 *         cannot be parsed
	 */
	private static String getDateInDTFormat(String dtExp) {
		String exp = dtExp;
		try {
			if (Constants.EMPTY_STRING.equals(exp)) {
				return Constants.EMPTY_STRING;
			}
			// Keeps only the text between the first "(" and the first ")", then strips surrounding
			// double quotes before parsing.
			if (exp.contains("(") && exp.contains(")")) {
				exp = exp.substring(exp.indexOf("(") + 1, exp.indexOf(")"));
			}
			if (exp.startsWith("\"") && exp.endsWith("\"")) {
				exp = exp.substring(1, exp.length() - 1);
			}
			
			Date dtFormat = com.selnoto.bre.dtmodel.utils.Constants.DROOLS_DATE_FORMAT.parse(exp);
			return StringUtil.getDateFormat().format(dtFormat);
		} catch (Exception ex) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(ex.getMessage());
			}
		}
		return Constants.EMPTY_STRING;
	}

	/**
	 * This method will return the decision table action expression for the given
	 * GDST action expression string.
	 * 
	 * @param actNodeValue
	 *            guided service action expression string.
	 * @param returnType
	 *            Expression return type
	 * @return Decision table action expression.
	 */
	private static String getActNodeValue(String actNodeValue, String returnType) {
		String nodeValue = actNodeValue;
		// An empty action cell is shown as "?".
		if (Constants.EMPTY_STRING.equals(nodeValue)) {
			return "?";
		} else if (Constants.STRING_DATATYPE
				.equals(returnType)) {
			return "\"" + nodeValue
					+ "\"";
		} else if (isCompExp(nodeValue, returnType)) {
			nodeValue = ParserUtil.removeExtraSpaces(nodeValue, returnType);
			Map<Integer, String> propertyNames = ParserUtil.getPropertyNames(
					nodeValue, returnType);
			StringBuffer retStr = new StringBuffer(nodeValue);
			if (propertyNames != null && !propertyNames.isEmpty()) {
				Set<Map.Entry<Integer, String>> propertiesentrySet = propertyNames
						.entrySet();
				Iterator<Map.Entry<Integer, String>> propertiesIter = propertiesentrySet
						.iterator();
				while (propertiesIter.hasNext()) {
					Map.Entry<Integer, String> currProp = propertiesIter.next();
					Integer loc = currProp.getKey();
					String currStr = currProp.getValue();
					Integer endLoc = loc + currStr.length();
					currStr = removeDummyChars(currStr);
					String currdtStr = getActVariable(currStr);
					// The replaced range runs two characters past the property text.
					// StringBuffer.replace cuts an end beyond the buffer down to its length.
					retStr.replace(loc, endLoc + 2, currdtStr);
				}
			}
			return retStr.toString();
		} else if ("Date".equals(returnType)) {
			return getDateInDTFormat(nodeValue);
		}
		return nodeValue;
	}

	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	/**
	 * This method is used for finding the String value that needs to displayed
	 * in the option column for the given guided service expession.
	 * 
	 * @param exp
	 *            Expression in the guided decision table format
	 * @param returnType
	 *            return type of the given expression.
	 * @return The required option value for the expression.
	 */
	public static String getOptionNodeVal(String exp, String returnType) {
		// null gives an empty string, and so does a Date value that does not parse.
		if (exp == null) {
			return Constants.EMPTY_STRING;
		}
		if ("Date".equals(returnType)) {
			return getDateInDTFormat(exp);
		}
		return exp;
	}

	/**
	 * This method is used for finding the String value that needs to displayed
	 * in the cell for the given guided service expession
	 * 
	 * @param nodeValue
	 *            Expression in the guided decision table format
	 * @param returnType
	 *            return type of the given expression
	 * @param isCondition
	 *            True this is a condition expression, False if this is an
	 *            Action Expression.
	 * @return The required cell value for the expression.
	 */
	public static String getDTNodeValue(String nodeValue, String returnType,
			boolean isCondition) {
		String expression = Constants.EMPTY_STRING;
		if (nodeValue == null) {
			return expression;
		}
		// Trimmed once here; the helpers rely on it, e.g. the empty check in getActNodeValue and
		// the operator split in the Date branches.
		expression = nodeValue.trim();
		if (isCondition) {
			return getCondNodeValue(expression, returnType);
		} else {
			return getActNodeValue(expression, returnType);
		}
	}
}

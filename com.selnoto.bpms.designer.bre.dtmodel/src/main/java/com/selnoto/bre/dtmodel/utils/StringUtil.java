package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.Messages;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 *
 * The StringUtil Class has various string utilities as static members
 * which operate on the strings passed in as parameters.
 * 
 */
public final class StringUtil {

	private StringUtil() {
		super();
	}

	/**
	 * Logger instance.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtmodel");

	public static final int BETWEEN_EXP_ARR_LEN = 4;
	public static final int BETWEEN_EXP_MIN_INDEX = 1;
	public static final int BETWEEN_EXP_MAX_INDEX = 3;

	/**
	 * This method checks if the value passed represents a wildcard in the ddt
	 * 
	 * @param nodeExp
	 * @return boolean which indicates whether this represents a
	 *         wildcard or not
	 */
	public static boolean isExpWildCard(String nodeExp) {
		if (nodeExp == null) {
			return false;
		}
		String nodeExpression = nodeExp.trim();
		if (nodeExpression.equals("*") || ("".equals(nodeExpression))) {
			return true;
		}
		// the wildcard may also be preceded by a comparison operator
		String operator = getCompOperOfExpr(nodeExp);
		nodeExpression = nodeExpression.substring(operator.length()).trim();
		if (nodeExpression.equals("*")) {
			return true;
		}
		return false;
	}

	/**
	 * This method checks whether the expression is a between expression
	 * 
	 * @param expression
	 * @return boolean which indicates whether the expression is a between
	 *         expression or not
	 */
	public static boolean isExpressionContainsBetween(String expression) {
		boolean containsBet = false;
		if (expression != null) {
			String lowerCaseExp = expression.toLowerCase();
			if (lowerCaseExp.startsWith("between") && lowerCaseExp.contains("and")) {
				containsBet = true;
			}
		}
		return containsBet;
	}

	/**
	 * This method extracts the min and max of the between expression passed as
	 * parameter
	 * 
	 * @param expression
	 * @return String array containing the minimum and maximum value, in that
	 *         order
	 */
	public static String[] getMinMaxOfBetween(String expression) {
		if (expression == null) {
			return null;
		}
		if (!isExpressionContainsBetween(expression)) {
			return null;
		}
		String[] minMaxValues = new String[2];
		Pattern spacePattern = Pattern.compile(" +");
		String[] splitArr = spacePattern.split(expression);
		if (splitArr.length == BETWEEN_EXP_ARR_LEN) {
			minMaxValues[0] = splitArr[BETWEEN_EXP_MIN_INDEX].trim();
			minMaxValues[1] = splitArr[BETWEEN_EXP_MAX_INDEX].trim();
		}
		return minMaxValues;
	}

	/**
	 * This method gets the comparison operator of an expression. For a
	 * '<i>!= 5</i>' it extracts <i>'!='</i>
	 * 
	 * @param exp
	 * @return the comparison operator
	 */
	public static String getCompOperOfExpr(String exp) {
		if (exp == null) {
			return null;
		}
		String expression = exp.trim();
		if ("".equals(expression)) {
			return exp;
		}
		StringBuffer expBuffer = new StringBuffer(expression);

		if (isExpressionContainsBetween(expression)) {
			return "";
		}

		boolean isOperatorChar = false;
		isOperatorChar = Constants.EXPRESSIONS_ALLOWED.contains(expBuffer.substring(0, 1));
		int iCount = 1;

		// collect the leading characters that are allowed operator characters
		while (iCount + 1 <= expBuffer.length() && isOperatorChar) {
			isOperatorChar = Constants.EXPRESSIONS_ALLOWED.contains(expBuffer.substring(iCount++, iCount));
		}

		return expBuffer.substring(0, iCount - 1);
	}

	/**
	 * This method checks whether the method passed as parameter contains a
	 * valid comparison expression with the parameter returnType.
	 * 
	 * @param exp
	 *        The expression to be validated
	 * @param returnType
	 *        the returnType against which the expression needs to be validated
	 * @return if valid returns true otherwise returns false
	 */
	public static boolean isCompExpression(String exp, String returnType) {
		if (exp == null || "".equals(exp.trim()) || returnType == null) {
			return false;
		}

		String expression = exp.trim();
		// gets the operator from the expression
		String operator = getCompOperOfExpr(exp);
		// removes the operator part from expression
		expression = expression.substring(operator.length()).trim();
		if (isExpWildCard(expression) || isActionNotSet(expression)) {
			return false;
		}
		if (isExpressionContainsBetween(expression)) {
			String[] minMaxValues = getMinMaxOfBetween(expression);
			boolean isgreaterThanComp = isCompExpression(minMaxValues[0], returnType);
			boolean isLessThanComp = isCompExpression(minMaxValues[1], returnType);
			return (isLessThanComp || isgreaterThanComp);
		} else {
			String valueError = null;
			if (returnType.equals("Date")) {
				ValidationUtil valUtil = new ValidationUtil(null);
				valueError = valUtil.getDateError(expression);
			} else if (returnType.equals("Boolean")) {
				ValidationUtil valUtil = new ValidationUtil(null);
				valueError = valUtil.getBooleanErr(expression);
			} else if (returnType.equals("String")) {
				return isStringCompExp(expression);
			} else if (returnType.equals("Integer")) {
				ValidationUtil valUtil = new ValidationUtil(null);
				valueError = valUtil.getIntError(expression);
			} else if (returnType.equals("Double")) {
				ValidationUtil valUtil = new ValidationUtil(null);
				valueError = valUtil.getDoubleError(expression);
			}
			if (valueError != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method checks whether the expression is a string comparison
	 * expression.
	 * 
	 * @param expression
	 *        expression to check
	 * @return if the expression is true or not
	 */
	private static boolean isStringCompExp(String expression) {

		if (isMatchesExpression(expression) || (isEnclosedInQuotes(expression) && (!isContainsStrConcat(expression)))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This method checks whether the expression contains a string concatenation
	 * operation. That is checks if the operation contains " + ".
	 * The '+' has to be enclosed inside two double quotes.
	 * 
	 * @param exp
	 *        expression to be checked
	 * @return true if the expression contains a concatenation operator
	 *         otherwise false
	 */
	public static boolean isContainsStrConcat(String exp) {

		String expression = exp.replaceAll(" ", "");
		Pattern concatPattern = Pattern.compile("\\\"[+]\\\"");
		Matcher concatMatch = concatPattern.matcher(expression);
		return concatMatch.find();
	}

	/**
	 * This method checks if a string passed in a parameter is enclosed in
	 * quotes.
	 * 
	 * @param expression
	 * @return a boolean indicating whether the string is enclosed in quotes.
	 */
	public static boolean isEnclosedInQuotes(String expression) {
		if ((expression.startsWith("\"") && expression.endsWith("\""))) {
			return true;
		}
		return false;
	}

	/**
	 * This method encloses the string parameter in double quotes.
	 * Eg: if the input parameter is <i>expression</i>, the output would be '<i>"expression"</i>'
	 * 
	 * @param expression
	 * @return modified string
	 */
	public static String encloseStringInQuotes(String expression) {
		StringBuilder quoteExp = new StringBuilder();
		if (expression != null) {
			quoteExp.append('"').append(expression).append('"');
		}
		return quoteExp.toString();
	}

	/**
	 * This method checks whether the string parameter contains the
	 * <i>matches</i> or <i>not matches</i> operator.
	 * 
	 * @param strInput
	 *        string representing the expression
	 * @return boolean indicating whether the string represents a <i>matches</i>
	 *         expression or not.
	 */
	public static boolean isMatchesExpression(String strInput) {
		String strExp = strInput.trim();
		if (strExp.startsWith("matches") || strExp.startsWith("not matches")) {
			return true;
		}
		return false;
	}

	/**
	 * This method retrieves the simple date format object set in the properties
	 * of the plugin
	 * 
	 * @return the simple date format object
	 */
	public static SimpleDateFormat getDateFormat() {
		try {
			return new SimpleDateFormat(getDateFormatString());
		} catch (Throwable t) {
			LOGGER.warn("Unable to parse the date format " + getDateFormatString() + " default to "
					+ "dd/MM/yyyy");
			Messages.defDateFormat = "dd/MM/yyyy";
			// return the default date format
			return new SimpleDateFormat(Messages.defDateFormat);
		}
	}

	/**
	 * This method checks the value of the user set <i>showWarnings</i>
	 * boolean variable in the preferences
	 * 
	 * @return the value of the <i>showWarnings</i> variable
	 */
	public static boolean showMissingAssertionWarn() {
		boolean showWarnings = false;
		try {
			IPreferenceStore prefStore =
					Activator.getDefault().getPreferenceStore();
			showWarnings = prefStore.getBoolean(IDTPreferencesConstants.SHOW_MISSING_WARNINGS);
		} catch (Exception anye) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences.", anye);
			}
		}
		return showWarnings;
	}

	/**
	 * This method returns the value of the variable which determines if the
	 * overlap rules warning are to be shown.
	 * 
	 * @return a boolean indicating whether the user wants to view overlap rules
	 *         warning.
	 */
	public static boolean showOverlapAssertionWarn() {
		boolean showWarnings = true;
		try {
			IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
			showWarnings = prefStore.getBoolean(IDTPreferencesConstants.SHOW_OVERLAP_WARNINGS);
		} catch (Exception anye) {
			// keep the default value
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences.", anye);
			}
		}

		return showWarnings;
	}

	/**
	 * This method reads the preference for the date format and returns it.
	 * 
	 * @return a string representing the currently set data format string
	 */
	public static String getDateFormatString() {
		String dateFormat = Messages.defDateFormat;
		try {
			IPreferenceStore prefStore =
					Activator.getDefault().getPreferenceStore();
			dateFormat = prefStore.getString(IDTPreferencesConstants.DATE_FORMAT);
		} catch (Exception anye) {
			// return the default date format
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences. Returning default dateformat", anye);
			}
		}

		return dateFormat;
	}

	/**
	 * This method reads the preference for the rules repository URL and
	 * returns it.
	 * 
	 * @return a string representing the currently set Repository URL
	 */
	public static String getDefaultURLString() {
		String url = IDTPreferencesConstants.RULES_REPO_URL_DEFAULT;
		try {
			IPreferenceStore prefStore =
					Activator.getDefault().getPreferenceStore();
			url = prefStore.getString(IDTPreferencesConstants.RULES_REPO_URL);
		} catch (Exception anye) {
			// return the default URL
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences. Returning default url", anye);
			}
		}

		return url;
	}

	/**
	 * This method reads the preference for the userId login and returns it.
	 * 
	 * @return a string representing the currently set USERID
	 */
	public static String getDefaultLoginId() {
		String loginId = IDTPreferencesConstants.USER_ID_DEFAULT;
		try {
			IPreferenceStore prefStore =
					Activator.getDefault().getPreferenceStore();
			loginId = prefStore.getString(IDTPreferencesConstants.USER_ID);
		} catch (Exception anye) {
			// return the default login id
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences. Returning default login id", anye);
			}
		}

		return loginId;
	}

	/**
	 * This method reads the preference for the password and returns it.
	 * 
	 * @return a string representing the currently set password
	 */
	public static String getDefaultPassword() {
		String password = IDTPreferencesConstants.PASSWORD_DEFAULT;
		try {
			IPreferenceStore prefStore =
					Activator.getDefault().getPreferenceStore();
			password = prefStore.getString(IDTPreferencesConstants.PASSWORD);
		} catch (Exception anye) {
			// return the default password
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error reading preferences. Returning default password", anye);
			}
		}

		return password;
	}

	/**
	 * This method converts the date expression passed as input parameter into
	 * drools style date expression. That is, this method picks up the input
	 * date string and converts it to the one required by the generated drl
	 * rules.
	 * 
	 * @param dateexp
	 *        the date string to be converted
	 * @return the converted date string
	 */
	public static String getDateInDroolsFormat(String dateexp) {
		if ((dateexp != null && dateexp.trim().length() != 0)) {
			dateexp = dateexp.trim();
			Date dateDrools = null;
			try {
				dateDrools = getDateFormat().parse(dateexp.trim());
			} catch (Exception ex) {
				LOGGER.warn("Unable to parse date-format " + dateexp, ex);
				return "";
			}
			return ('"' + Constants.DROOLS_DATE_FORMAT.format(dateDrools) + '"');
		}
		return "";
	}

	/**
	 * This method retrieves the class name from the fully qualified class name.
	 * E.g.: if the fully qualified class name is <i>com.test.Loan</i>, this
	 * method would return <i>Loan</i>
	 * 
	 * @param fullyQualClassName
	 *        fully qualified class name
	 * @return the name of the class
	 */
	public static String getClassNameFromFullyQualClassName(String fullyQualClassName) {
		if (fullyQualClassName == null) {
			return null;
		}
		String className = null;
		if (fullyQualClassName.contains(".")) {
			int classNameStartIndex = fullyQualClassName.lastIndexOf(".") + 1;
			className = fullyQualClassName.substring(classNameStartIndex, fullyQualClassName.length());
		} else {
			className = fullyQualClassName;
		}
		return className;
	}

	/**
	 * This method retrieves the name of the field from the value passed as the
	 * parameter. The field name is the part before the <i>:</i>; if
	 * <i>includeClassName</i> is set, only the last dotted segment of that part
	 * is returned.
	 * 
	 * @param name
	 * @param includeClassName
	 *        specifies whether the name is preceded with a className
	 * @return field name found in the value parameter
	 */
	public static String getFieldName(String name, boolean includeClassName) {
		if (name == null) {
			return null;
		}
		String fieldName = "";
		if (includeClassName) {
			String header = name.substring(0, name.indexOf(":"));
			fieldName = header.substring(header.lastIndexOf(".") + 1, header.length());
		} else {
			fieldName = name.substring(0, name.indexOf(":"));
		}
		return fieldName;
	}

	/**
	 * This method retrieves the complete import name contained in the parameter
	 * string. For eg: if the string was <i>com.test.Loan.amount:Integer</i>,
	 * the method would return <i>com.test.Loan</i>
	 * 
	 * @param completeFieldName
	 *        field name representing the import name plus the field type
	 * @return a string containing the import name
	 */
	public static String getImportName(String completeFieldName) {
		if (completeFieldName == null) {
			return null;
		}

		return completeFieldName.substring(0, completeFieldName.lastIndexOf(".", completeFieldName.indexOf(":")));
	}

	/**
	 * This method gets the first part of the parameter string. That is if the
	 * string is <i>com.test.Loan.amount:Integer</i>, it would return <i>com</i>
	 * 
	 * @param headerName
	 *        string containing the Schema name
	 * @return a string containing Schema name extracted from the parameter
	 */
	public static String getSchemaName(String headerName) {
		String schemaName = "";
		if (headerName.indexOf(".") != -1) {
			schemaName = headerName.substring(0, headerName.indexOf("."));
		}
		return schemaName;
	}

	/**
	 * This method retrieves the field type contained in the passed parameter.
	 * Extraction of the field type would depend on the <i>includeClassName</i>
	 * parameter. If it is true, it would return the field type by ignoring the
	 * entire string till the last colon.
	 * 
	 * @param fieldName
	 * @param includeClassName
	 * @return the field type
	 */
	public static String getFieldType(String fieldName, boolean includeClassName) {
		if (fieldName == null) {
			return null;
		}
		String fieldType = "";
		if (includeClassName) {
			fieldType = fieldName.substring(fieldName.lastIndexOf(":") + 1, fieldName.length());
		} else {
			fieldType = fieldName.substring(fieldName.indexOf(":") + 1, fieldName.length());
			if (fieldType.contains(".")) {
				fieldType = fieldType.substring(fieldType.lastIndexOf(".") + 1, fieldType.length());
			}
		}

		return fieldType;
	}

	/**
	 * This method extracts the complex class name contained in the string
	 * passed in the parameter. For e.g: if the string was <i>packageName.className.otherClass</i>, it would return <i>className</i>
	 * 
	 * @param header
	 *        String representing the values to be extracted
	 * @return class name extracted from the parameter string
	 */
	public static String getComplexClassFromSchema(String header) {
		String className = "";
		int indexOfDot = header.indexOf(".");
		if (indexOfDot != -1) {
			int secIndexOfDot = header.indexOf(".", indexOfDot + 1);
			if (secIndexOfDot != -1) {
				className = header.substring(indexOfDot + 1, secIndexOfDot);
			}
		}
		return className;
	}

	/**
	 * This method converts a field name into java conventions. It trims off the
	 * hyphens, or else the underscores. E.g. <i>transaction-list-amount</i> would be
	 * converted to <i>transactionListAmount</i>
	 * 
	 * @param element The field name String to be converted to java conventions.
	 * @return the string conforming to java naming conventions
	 */
	public static String getJavaConvFieldName(String element) {
		String[] elementArr = null;
		StringBuffer result = new StringBuffer("");
		String fieldName = element;
		if (fieldName != null) {
			if (fieldName.contains("-")) {
				elementArr = fieldName.split("-");
			} else if (fieldName.contains("_")) {
				elementArr = fieldName.split("_");
			}
			if (elementArr != null && elementArr.length > 0) {
				result.append(elementArr[0]);
				for (int iCount = 1; iCount < elementArr.length; iCount++) {
					result.append(elementArr[iCount].substring(0, 1).toUpperCase());
					result.append(elementArr[iCount].substring(1));
				}
				fieldName = result.toString();
			}
		}
		if (fieldName != null && fieldName.length() != 0 && Character.isUpperCase(fieldName.charAt(0))) {
			fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
		}
		return fieldName;
	}

	/**
	 * This method checks whether the expression is empty or the "not set"
	 * marker <i>?</i>.
	 * 
	 * @param expression
	 * @return true if no action value is set
	 */
	public static boolean isActionNotSet(String expression) {
		String trimExp = expression.trim();
		if (trimExp.equals("?") || "".equals(trimExp)) {
			return true;
		}
		return false;
	}

	/**
	 * This method checks if the string passed is a valid java name.
	 * It goes with the java convention that the name cannot start with a number as well as it should not contain any
	 * white spaces in them. Another thing is that it cannot contain Java reserved words as well
	 * 
	 * @param variableName
	 *            name string to be tested
	 * @return Boolean that checks the validity of the string parameter
	 */
	public static boolean isNameValid(String variableName) {
		if (variableName == null) {
			return false;
		}
		boolean validName = true;
		// check for whether the name is a reserved word.
		if (Constants.JAVA_RESERVED_WORDS
				.contains(variableName.toLowerCase()) || Constants.DROOLS_RESERVED_WORDS.contains(variableName.toLowerCase())) {
			validName = false;
		} else {
			// check whether it does not contain any of the invalid values in
			// names
			Pattern namePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_$]*");
			Matcher nameMatch = namePattern.matcher(variableName);
			validName = nameMatch.matches();
		}
		return validName;
	}

	/**
	 * This method checks whether the input parameter is a valid boolean
	 * expression
	 * 
	 * @param exp
	 *        representing the expression string to be tested
	 * @return Boolean value indicating whether the expression passed is a valid
	 *         boolean expression
	 */
	public static boolean isValidBooleanExpression(String exp) {
		if (exp == null) {
			return false;
		}
		String expression = exp.trim();
		boolean isValid = false;

		if (isBooleanExpFalse(expression) || isBooleanExpTrue(expression)) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * This method checks whether the input parameter is a valid boolean
	 * <i>true</i> or not
	 * 
	 * @param exp
	 *        expression to be checked
	 * @return boolean indicating if the expression passed in parameter is
	 *         <i>true</i>
	 */
	public static boolean isBooleanExpTrue(String exp) {
		if (exp == null) {
			return false;
		}
		String expression = exp.trim();
		boolean isValid = false;

		if (expression.equals("true")) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * This method checks whether the input parameter is a valid boolean
	 * <i>false</i> or not
	 * 
	 * @param exp
	 *        expression to be checked
	 * @return boolean indicating if the expression passed in parameter is
	 *         <i>false</i>
	 */
	public static boolean isBooleanExpFalse(String exp) {
		if (exp == null) {
			return false;
		}
		String expression = exp.trim();
		boolean isValid = false;

		if (expression.equals("false")) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * This method checks whether the header expression contains any action
	 * group options.
	 * 
	 * @param headerExp
	 *        the header expression to be checked
	 * @return boolean value indicating whether the header has action group
	 *         options
	 */
	public static boolean isHeaderActGroup(String headerExp) {
		if (Constants.actGroupOption.equals(headerExp) || Constants.actGroupOptionOld.equals(headerExp)) {
			return true;
		}
		return false;
	}

	/**
	 * This method checks whether the header expression is the salience
	 * option.
	 * 
	 * @param headerExp
	 *        the header expression to be checked
	 * @return boolean value indicating whether the header is the salience
	 *         option
	 */
	public static boolean isHeaderSalience(String headerExp) {
		if (Constants.salienceOption.equals(headerExp)) {
			return true;
		}
		return false;
	}

}

package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bre.dtmodel.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class used to validate several rules and cell values.
 * 
 */
public class ValidationUtil {

	private List<String> headerNames = new ArrayList<String>();

	public List<String> getHeaderNames() {
		return headerNames;
	}

	private Map<String, String> fieldNameVsType = new HashMap<String, String>();

	/**
	 * Constructor
	 * 
	 * @param fields
	 */
	public ValidationUtil(String[] fields) {
		populateHeaders(fields);
	}

	/**
	 * Constructor
	 */
	public ValidationUtil() {
	}

	/**
	 * This method checks in the ddm attribute for any headers existing with the
	 * name
	 * 
	 * @param exp
	 * @return boolean which indicates the presence of the string in the ddm
	 */
	public boolean isHeaderPresentInDDM(String exp) {
		if (headerNames != null) {
			return headerNames.contains(exp);
		}
		return false;
	}

	/**
	 * This method validates whether the assertion value passed can be parsed to
	 * a Date type or not.
	 * 
	 * @param assertion
	 * @return Error message string or null if no error.
	 */
	public String getDateError(String assertion) {
		String errMsg = null;
		try {
			// check if the expression is an between expression
			if (StringUtil.isExpressionContainsBetween(assertion)) {
				return null;
			}
			SimpleDateFormat dateFormat = StringUtil.getDateFormat();
			// not to leniently parse dates
			dateFormat.setLenient(false);
			dateFormat.parse(assertion);

		} catch (ParseException ex) {
			Object[] messageArguments = { assertion, StringUtil.getDateFormatString() };
			errMsg = Messages.bind(Messages.invalidDateExp, messageArguments);
		}
		return errMsg;

	}

	/**
	 * This method validates whether the assertion value passed can be parsed to
	 * a integer type or not.
	 * 
	 * @param assertion
	 * @return Error message String or null if no error.
	 */
	public String getIntError(String assertion) {
		String errMsg = null;
		try {
			Integer.parseInt(assertion);
		} catch (NumberFormatException ex) {
			Object[] messageArguments = { assertion, "Integer" };
			errMsg = Messages.bind(Messages.invalidAssertion, messageArguments);
		}
		return errMsg;
	}

	/**
	 * This method validates whether the assertion value passed can be parsed to
	 * a double type or not.
	 * 
	 * @param assertion
	 *        the assertion string to be validated
	 * @return Error message string or null if no error.
	 */
	public String getDoubleError(String assertion) {
		String errMsg = null;
		try {
			Double.parseDouble(assertion);
		} catch (NumberFormatException ex) {
			Object[] messageArguments = { assertion, Messages.floatingPointNumber };
			errMsg = Messages.bind(Messages.invalidAssertion, messageArguments);
		}
		return errMsg;
	}

	/**
	 * This method validates whether the assertion value passed can be parsed to
	 * a boolean type or not.
	 * 
	 * @param assertion
	 * @return Error message string or null if no error.
	 */
	public String getBooleanErr(String assertion) {
		String errMsg = null;
		if (!StringUtil.isValidBooleanExpression(assertion)) {
			Object[] messageArguments = { assertion };
			errMsg = Messages.bind(Messages.invalidBooleanExp, messageArguments);
		}
		return errMsg;
	}

	/**
	 * This method checks whether the variable is one of the known header
	 * names.
	 * 
	 * @param headerExp
	 * @param variable
	 * @return true if the variable is a known header name
	 */
	private boolean isValidVariable(String headerExp, String variable) {
		boolean isVarValid = true;
		if (headerNames == null) {
			isVarValid = false;
		} else if (!headerNames.contains(variable)) {
			isVarValid = false;
		}
		return isVarValid;
	}

	/**
	 * This method needs to check whether the type of parameter variable and the
	 * corresponding header variable conform. For e.g.: if the parameter
	 * variable is <i>String</i> and the corresponding header which is being
	 * compared against is of type <i>int</i>, a false will be returned as these
	 * two would not conform. If no such issues are found a true will be
	 * returned.
	 * 
	 * @param propertyName
	 * @param headerType
	 * @return boolean representing if the parameter and header type are
	 *         compatible
	 */
	private boolean isValidVariableType(String propertyName, String headerType) {
		boolean isVarValidType = false;
		if (headerType != null && propertyName != null) {
			if ((fieldNameVsType != null && !fieldNameVsType.isEmpty())) {
				String fieldType = fieldNameVsType.get(propertyName);
				Set<String> validTypes = Constants.headerTypeVsVarType.get(headerType);
				if (validTypes.contains(fieldType)) {
					isVarValidType = true;
				}
			}
		} else {
			return false;
		}
		return isVarValidType;
	}

	/**
	 * This method receives the property name parsed from the Validation
	 * expression and the text present at the header to which the current
	 * assertion corresponds. This method prefixes the class part of the
	 * headerExp to the property name if there is no dot present in the property.
	 * 
	 * @param propertyName
	 * @param headerExp
	 * @return String containing a fully qualified name of the variable.
	 */
	private String getCompPropertyName(String propertyName, String headerExp) {
		String compPropertyName = propertyName;
		// the class part of the header is everything before the first dot
		String className = headerExp.substring(0, headerExp.indexOf('.'));
		if (!propertyName.contains(".")) {
			compPropertyName = className + "." + propertyName;
		}
		return compPropertyName;
	}

	/**
	 * This method gets the error strings if any in the expression passed as
	 * parameter
	 * 
	 * @param expression
	 * @param returnType
	 * @param headerExp
	 * @return list of error message strings, or null if the expression is a
	 *         wildcard
	 */
	public List<String> getError(String expression, String returnType, String headerExp) {
		if (StringUtil.isExpWildCard(expression)) {
			return null;
		}
		List<String> errMsgArr = new ArrayList<String>();
		// this array contains the minimum and maximum of the between
		// expression. Iterate over the array to clearly produce error messages
		// for both.
		String[] assertions = new String[2];
		if (StringUtil.isExpressionContainsBetween(expression)) {
			assertions = StringUtil.getMinMaxOfBetween(expression);
		} else {
			assertions[0] = expression;
		}
		// loop over the assertion to append error message strings to the list.
		for (int iCount = 0; iCount < assertions.length; iCount++) {
			String assertion = assertions[iCount];
			if (assertion != null && StringUtil.isCompExpression(assertion, returnType)) {
				if (returnType.equals("Date")) {
					boolean isVarValid = isValidVariable(headerExp, assertion);
					if (!isVarValid) {
						Object[] messageArguments = { assertion, StringUtil.getDateFormatString() };
						errMsgArr.add(Messages.bind(Messages.invalidDateExp, messageArguments));
					}
				} else if (returnType.equals("Boolean")) {
					boolean isVarValid = isValidVariable(headerExp, assertion);
					if (!isVarValid) {
						Object[] messageArguments = { assertion };
						errMsgArr.add(Messages.bind(Messages.invalidBooleanExp, messageArguments));
					}
				} else {
					Map<Integer, String> properties = ParserUtil.getPropertyNames(assertion, returnType);
					if (properties != null && !properties.isEmpty()) {
						Iterator<String> propertiesIter = properties.values().iterator();
						boolean isVarValid = true;
						while (propertiesIter.hasNext()) {
							String currProperty = propertiesIter.next();
							// check if corresponding header exists...else its
							// an
							// error as well.
							// get the actual property name from the headerExp
							String compProperty = getCompPropertyName(currProperty, headerExp);
							isVarValid = isValidVariable(headerExp, compProperty);
							// unknown property
							if (!isVarValid) {
								// add to the array
								String dataType = returnType;
								if ("Double".equals(returnType)) {
									dataType = Messages.floatingPointNumber;
								}

								Object[] messageArguments = { currProperty, dataType };
								errMsgArr.add(Messages.bind(Messages.invalidAssertion, messageArguments));
							} else {
								// continue checking for any differing type
								boolean isVarValidType = isValidVariableType(compProperty, returnType);
								if (!isVarValidType) {
									String currPropType = currProperty + "(" + fieldNameVsType.get(compProperty) + ")";
									String headerType = headerExp + "(" + returnType + ")";
									Object[] messageArguments = { currPropType, headerType };
									errMsgArr.add(Messages.bind(Messages.invalidAssertionType, messageArguments));
								}
							}

						}
					}
				}
			}
		}
		return errMsgArr;
	}

	/**
	 * This method parses through the list of fields passed to the class, picks
	 * up the relevant field names and adds them to the local list. The field
	 * names would be of the type <package-names>.<field-name>:<field-type>
	 * 
	 * @param fields
	 */
	private void populateHeaders(String[] fields) {
		if (fields == null) {
			return;
		}
		for (int iCount = 0; iCount < fields.length; iCount++) {
			String completeName = fields[iCount];
			if (completeName.contains(":")) {
				String importName = StringUtil.getImportName(completeName);
				String fieldName = StringUtil.getFieldName(completeName, true);
				String fieldType = StringUtil.getFieldType(completeName, true);
				String className = StringUtil.getClassNameFromFullyQualClassName(importName);
				String classNFieldName = className + "." + fieldName;
				headerNames.add(classNFieldName);
				fieldNameVsType.put(classNFieldName, fieldType);
			}
		}

	}

}

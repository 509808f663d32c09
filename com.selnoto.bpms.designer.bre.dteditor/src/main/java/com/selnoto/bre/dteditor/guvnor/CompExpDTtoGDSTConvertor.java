package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class CompExpDTtoGDSTConvertor {
	/**
	 * Prevents instantiation of this utility class.
	 */
	private CompExpDTtoGDSTConvertor() {

	}

	/**
	 * Converts the Decision table complex action expression to a guided
	 * decision table expression.
	 * 
	 * @param expression
	 *            actionExpression
	 * @param returnType
	 *            Expression return type
	 * @param className
	 *            Object name
	 * @return guided decision table expression, or null if any argument is
	 *         null.
	 * @throws DTException
	 */
	public static String getActCompGDSTExpression(String expression,
			String returnType, String className) throws DTException {
		if (expression == null || returnType == null || className == null) {
			return null;
		}
		Map<Integer, String> properties = ParserUtil.getPropertyNames(
				expression, returnType);
		Set<Map.Entry<Integer, String>> propertiesentrySet = properties
				.entrySet();
		Iterator<Map.Entry<Integer, String>> propertiesIter = propertiesentrySet
				.iterator();

		String cleanExp = ParserUtil.removeExtraSpaces(expression, returnType);
		StringBuffer expressionBuff = new StringBuffer(cleanExp);
		while (propertiesIter.hasNext()) {
			Map.Entry<Integer, String> currEnt = propertiesIter.next();
			int insertLoc = currEnt.getKey();
			String propertyMethName = getCompActGDSTExpression(currEnt
					.getValue(), className);
			if (propertyMethName != null) {
				expressionBuff.replace(insertLoc, insertLoc
						+ currEnt.getValue().length(), propertyMethName);
			}
		}
		return expressionBuff.toString();
	}

	/**
	 * This method will return action expression in GDST format
	 * 
	 * @param nodeExpression
	 *            Action Expression
	 * @param headerReturnType
	 *            Header return type of action expression
	 * @param className
	 *            class name
	 * @return string value as a GDST expression
	 * @throws DTException
	 */
	public static String getActGDSTExp(String nodeExpression,
			String headerReturnType, String className) throws DTException {
		String exp = nodeExpression;
		if (exp == null || Constants.EMPTY_STRING.equals(exp)
				|| StringUtil.isActionNotSet(exp)) {
			return Constants.EMPTY_STRING;
		} else if (StringUtil.isCompExpression(nodeExpression, headerReturnType)) {
			exp = CompExpDTtoGDSTConvertor.getActCompGDSTExpression(
					nodeExpression, headerReturnType, className);
		} else if (headerReturnType.equals(Constants.STRING_DATATYPE)
				&& StringUtil.isEnclosedInQuotes(nodeExpression)) {
			exp = nodeExpression.substring(1, nodeExpression.length() - 1);
		} else if ("Date".equals(headerReturnType)) {
			String dateForExp = StringUtil.getDateInDroolsFormat(exp);

			if (dateForExp != null && dateForExp.length() > 0) {
				exp = "new Date(" + dateForExp + ")";
			}
		}

		return exp;
	}

	/**
	 * This method returns the value of an option expression in GDST format.
	 * For a column of data type date, the date is converted to the drools
	 * format without its enclosing characters.
	 * 
	 * @param nodeExpression
	 *            option expression
	 * @param headerReturnType
	 *            return type of the option column
	 * @return option value in GDST format
	 */
	public static String getOptionGDSTExp(String nodeExpression,
			String headerReturnType) {
		String exp = nodeExpression;
		if ("Date".equals(headerReturnType)) {
			exp = StringUtil.getDateInDroolsFormat(exp);
			if (exp != null && !exp.equals(Constants.EMPTY_STRING)) {
				exp = exp.substring(1, exp.length() - 1);
			}
		}
		return exp;
	}

	/**
	 * This method will return between expression in GDST format.
	 * 
	 * @param exp
	 *            Between expression.
	 * @return guided decision table expression for between expressions.
	 * @throws DTException
	 */
	public static String getBetweenGDSTExpression(String exp)
			throws DTException {
		String betweenExp = Constants.EMPTY_STRING;
		String[] minMax = StringUtil.getMinMaxOfBetween(exp);
		betweenExp = " " + Constants.GREATER_THAN_EQUAL_TO_STRING + minMax[0]
				+ "&&" + Constants.LESS_THAN_EQUAL_TO_STRING + minMax[1];
		return betweenExp;
	}

	/**
	 * This method will return the complex condition expression in GDST format
	 * for the given expression.
	 * 
	 * @param exp
	 *            condition expression.
	 * @param returnType
	 *            return type of the condition expression.
	 * @param className
	 *            Object class name.
	 * @return guided decision table expression for complex condition
	 *         expressions.
	 * @throws DTException
	 */
	public static String getCondCompGDSTExpression(String exp,
			String returnType, String className) throws DTException {
		String operator = StringUtil.getCompOperOfExpr(exp);
		String expression = exp.substring(operator.length());
		Map<Integer, String> properties = ParserUtil.getPropertyNames(
				expression, returnType);
		Set<Map.Entry<Integer, String>> propertiesentrySet = properties
				.entrySet();
		Iterator<Map.Entry<Integer, String>> propertiesIter = propertiesentrySet
				.iterator();
		String cleanExp = ParserUtil.removeExtraSpaces(expression, returnType);
		StringBuffer expressionBuff = new StringBuffer(cleanExp);
		while (propertiesIter.hasNext()) {
			Map.Entry<Integer, String> currEnt = propertiesIter.next();
			int insertLoc = currEnt.getKey();
			String propertyMethName = CompExpDTtoGDSTConvertor
					.getCompCondGDSTExpression(currEnt.getValue(), className);
			if (propertyMethName != null) {
				expressionBuff.replace(insertLoc, insertLoc
						+ currEnt.getValue().length(), propertyMethName);
			}
		}
		expressionBuff.insert(0, operator + " " + '(');
		expressionBuff.append(')');
		return expressionBuff.toString();
	}

	/**
	 * This method will return the condition expression in GDST format for the
	 * given expression.
	 * 
	 * @param nodeExpression
	 *            condition expression
	 * @param headerReturnType
	 *            return type of the condition expression.
	 * @param className
	 *            Object class name.
	 * @return guided decision table expression as a string.
	 * @throws DTException
	 */
	public static String getCondExp(String nodeExpression,
			String headerReturnType, String className) throws DTException {
		String exp = nodeExpression;
		if (StringUtil.isCompExpression(nodeExpression, headerReturnType)) {
			// complex expressions
			exp = getCondCompGDSTExpression(nodeExpression, headerReturnType,
					className);
		} else if (StringUtil.isExpressionContainsBetween(nodeExpression)) {
			// for between expressions
			exp = getBetweenGDSTExpression(nodeExpression);
		} else if (StringUtil.isExpWildCard(nodeExpression)) {
			exp = "*";
		} else if ("Date".equals(headerReturnType)) {
			// date type
			String oper = StringUtil.getCompOperOfExpr(nodeExpression);
			String expNoOper = nodeExpression.substring(oper.length());
			exp = oper + " " + StringUtil.getDateInDroolsFormat(expNoOper);
		} else {
			String oper = StringUtil.getCompOperOfExpr(nodeExpression);
			String expNoOper = nodeExpression.substring(oper.length());
			exp = oper + " " + expNoOper.trim();
		}
		return exp;
	}

	/**
	 * This method will return condition expression in GDST format for a given
	 * property expression, like Person.age or just age.
	 * 
	 * @param expression
	 *            Condition expression
	 * @param className
	 *            the object class name
	 * @return guided decision table expression as a string.
	 * @throws DTException
	 */
	public static String getCompCondGDSTExpression(String expression,
			String className) throws DTException {
		if (expression == null || expression.length() == 0) {
			return null;
		}
		String compExp = expression;

		if (expression.contains(".")) {
			// in case of (Person.age), we only need to change Person to
			// person(camel case)
			// other than (age)
			String expClassName = expression.substring(0, expression
					.indexOf("."));
			compExp = compExp.replaceFirst(expClassName, ParserUtil
					.getObjectVarName(expClassName));
		} else {
			// this is for Age--> person.age case or just age
			compExp = ParserUtil.getObjectVarName(className) + "." + expression;
		}

		return compExp;
	}

	/**
	 * This method will return the action expression in GDST format, with the
	 * property replaced by its getter call.
	 * 
	 * @param expression
	 *            action property expression
	 * @param className
	 *            the object class name
	 * @return guided decision table expression as a string.
	 * @throws DTException
	 */
	public static String getCompActGDSTExpression(String expression,
			String className) throws DTException {

		if (expression == null || expression.length() == 0) {
			return null;
		}

		String compExp = expression;
		String propertyName = "";
		if (expression.contains(".")) {
			// in case of (Person.age), we only need to change Person to person
			// other than (age)
			String expClassName = expression.substring(0, expression
					.indexOf("."));
			propertyName = expression.substring(
					expClassName.length() + 1, expression
							.length());
			String propMethName = "get" + propertyName.substring(0, 1).toUpperCase()
					+ propertyName.substring(1, propertyName.length())
					+ "()";
			compExp = expClassName + "." + propMethName;
			compExp = compExp.replaceFirst(expClassName, ParserUtil
					.getObjectVarName(expClassName));
		} else {
			// this is for just property name like name or age
			propertyName = expression;
			String propMethName = "get" + propertyName.substring(0, 1).toUpperCase()
					+ propertyName.substring(1, propertyName.length())
					+ "()";
			compExp = ParserUtil.getObjectVarName(className) + "."
					+ propMethName;

		}
		return compExp;
	}

	/**
	 * This method will returns the class names from the comp expressions.
	 * 
	 * <pre>
	 * For Ex .
	 * 
	 *          expression = 12 in (Person.getAge, 3, kk)
	 *          and return type = INTEGER 
	 *         
	 *          Then the returned list will have "Person".
	 * </pre>
	 * 
	 * @param compExp
	 *            complex expression
	 * @param returnType
	 *            return type of the expression
	 * @return class names used in the expression, or null if an argument is
	 *         null.
	 */
	public static List<String> getCompExpClassName(String compExp,
			String returnType) {
		if (compExp == null || returnType == null) {
			return null;
		}

		String[] assertions = new String[2];
		if (StringUtil.isExpressionContainsBetween(compExp)) {
			assertions = StringUtil.getMinMaxOfBetween(compExp);
		} else {
			String operator = StringUtil.getCompOperOfExpr(compExp);
			assertions[0] = compExp.substring(operator.length()).trim();
		}

		List<String> classNames = new ArrayList<String>();
		for (int iCount = 0; iCount < assertions.length; iCount++) {

			String expNoOper = assertions[iCount];

			if (expNoOper == null)
				continue;

			Map<Integer, String> propertyNames = ParserUtil.getPropertyNames(
					expNoOper, returnType);
			Set<Map.Entry<Integer, String>> entrySet = propertyNames.entrySet();
			Iterator<Map.Entry<Integer, String>> entryIter = entrySet
					.iterator();

			String cleanExp = ParserUtil.removeExtraSpaces(expNoOper,
					returnType);
			StringBuffer expression = new StringBuffer(cleanExp);

			while (entryIter.hasNext()) {
				Map.Entry<Integer, String> currEnt = entryIter.next();
				Integer key = currEnt.getKey();
				String val = currEnt.getValue();
				if (Pattern.matches("[^0-9]+[.][^0-9]+",
						val)) {
					String className = expression.substring(key,
							expression.indexOf(".", key));
					className = className.trim();
					className = className.substring(0, 1).toUpperCase()
							+ className.substring(1);
					if (!classNames.contains(className)) {
						classNames.add(className);
					}
				}
			}
		}

		return classNames;
	}
}

package com.selnoto.bre.dtverifier;

import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MissingAndOverlapUtil {

	/**
	 * Checks if is equals MinusInf.
	 * 
	 * @param val
	 *            the val
	 * 
	 * @return true, if is equals MinusInf
	 */
	public boolean isEqualsMinusInf(String val) {
		if("-INF".equals(val) || "--INF".equals(val))
			return true;
		return false;
	}
	
	/**
	 * Checks if is equals PlusInf.
	 * 
	 * @param val
	 *            the val
	 * 
	 * @return true, if is equals PlusInf
	 */
	public boolean isEqualsPlusInf(String val) {
		if("+INF".equals(val) || "++INF".equals(val))
			return true;
		return false;
	}

	/**
	 * Find free space of two dates, used in the Overlap finder
	 * 
	 * @param date1
	 *            the first date
	 * @param date2
	 *            the second date
	 * 
	 * @return the free space between the two dates.
	 * 
	 * 
	 */
	public static String getOverlappingDate(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		SimpleDateFormat dateFor = StringUtil.getDateFormat();
		cal1.setTime(date1);
		if (date2.after(date1) || date2.equals(date1))
			return null;

		cal1.add(Calendar.DAY_OF_MONTH, -1);
		if (cal1.getTime().equals(date2)) {
			return null;
		}
		cal1.add(Calendar.DAY_OF_MONTH, -1);
		if (cal1.getTime().equals(date2)) {
			cal1.add(Calendar.DAY_OF_MONTH, 1);
			return dateFor.format(cal1.getTime());
		}
		Calendar cal3 = Calendar.getInstance();
		cal3.setTime(date2);
		cal3.add(Calendar.DAY_OF_MONTH, 1);
		cal1.add(Calendar.DAY_OF_MONTH, 1);
		if (cal3.getTime().equals(cal1.getTime()))
			return cal3.getTime().toString();
		return "between " + dateFor.format(cal3.getTime()) + " and " + dateFor.format(cal1.getTime());
	}

	/**
	 * Find free space of two integers, used in the Overlap finder
	 * 
	 * @param I1
	 *            the first Integer
	 * @param I2
	 *            the second Integer
	 * 
	 * @return the free space between the two Integers.
	 * 
	 * 
	 */
	public static String getOverlappingInt(Integer I1, Integer I2) {
		if (I2 >= I1)
			return null;
		if (I1 - I2 == 1)
			return null;
		if (I1 - I2 == 2)
			return String.valueOf(I1 - 1);
		if (I2 + 1 == I1 - 1)
			return String.valueOf(I2 + 1);
		return "between " + (I2 + 1) + " and " + (I1 - 1);
	}

	/**
	 * Find free space of two double, used in the Overlap finder
	 * 
	 * @param dbl1
	 *            the first Double
	 * @param dbl2
	 *            the second Double
	 * @param Between
	 *            is the value between or not
	 * @return the free space between the two Doubles.
	 * 
	 * 
	 */
	public static String getOverlappingDbl(Double dbl1, Double dbl2, boolean Between) {
		if (dbl2 > dbl1)
			return null;
		if (dbl2.equals(dbl1)) {
			if (Between)
				return null;
			return String.valueOf(dbl1);
		}
		return "between " + dbl2 + " and " + dbl1;
	}

	/**
	 * Find free space of two double, used in the Missing finder
	 * 
	 * @param dbl1
	 *            the first Double
	 * @param dbl2
	 *            the second Double
	 * @param Between
	 *            if the value is between
	 * @return the free space between the two Doubles.
	 * 
	 * 
	 */
	public static String getMissingDbl(Double dbl1, Double dbl2, boolean Between) {
		if (dbl1 > dbl2)
			return null;
		if (dbl1.equals(dbl2)) {
			if (Between)
				return null;
			return String.valueOf(dbl1);
		}
		return "between " + dbl1 + " and " + dbl2;
	}

	/**
	 * Find free space of two integers, used in the Missing finder
	 * 
	 * @param I1
	 *            the first Integer
	 * @param I2
	 *            the second Integer
	 * 
	 * @return the free space between the two Integers.
	 * 
	 * 
	 */
	public static String getMissingInt(Integer I1, Integer I2) {
		if (I1 > I2)
			return null;
		if (I1.equals(I2))
			return String.valueOf(I1);
		return "between " + I1 + " and " + I2;
	}

	/**
	 * Find free space of two dates, used in the Missing finder
	 * 
	 * @param date1
	 *            the first date
	 * @param date2
	 *            the second date
	 * 
	 * @return the free space between the two dates.
	 * 
	 * 
	 */
	public static String getMissingDate(Date date1, Date date2) {
		SimpleDateFormat dateFormat = StringUtil.getDateFormat();
		if (date1.after(date2))
			return null;
		if (date1.equals(date2))
			return dateFormat.format(date1);
		return "between " + dateFormat.format(date1) + " and " + dateFormat.format(date2);
	}

	/**
	 * Calculate the free space between two values
	 * 
	 * @param val1
	 *            the first value
	 * @param val2
	 *            the second value
	 * @param Between1
	 *            if the first value is between
	 * @param Between2
	 *            if the second value is between
	 * @param returnType
	 *            the return type of the decision table
	 * 
	 * @return the free space between the two values.
	 * 
	 * 
	 */
	public static String diff(String val1, String val2, boolean Between1, boolean Between2, String returnType) {

		String errString = "";
		Date date1, date2;
		if (val1 == null || val2 == null || returnType == null)
			return null;
		boolean Between = false;
		if ((Between1) || (Between2))
			Between = true;
		try {
			if (returnType.equals("Integer")) {
				Integer I1 = Integer.valueOf(val1);
				Integer I2 = Integer.valueOf(val2);
				if (Between1)
					I1 = I1 + 1;
				if (Between2)
					I2 = I2 - 1;

				errString = getMissingInt(I1, I2);
			}

			else if (returnType.equals("Double")) {
				Double dbl1 = Double.valueOf(val1);
				Double dbl2 = Double.valueOf(val2);
				errString = getMissingDbl(dbl1, dbl2, Between);
			}

			else if (returnType.equals("Date")) {
				SimpleDateFormat dateFormat = StringUtil.getDateFormat();
				dateFormat.setLenient(false);
				date1 = dateFormat.parse(val1);
				date2 = dateFormat.parse(val2);
				Calendar cal = Calendar.getInstance();
				if (Between1) {
					cal.setTime(date1);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					date1 = cal.getTime();
				}
				if (Between2) {
					cal.setTime(date2);
					cal.add(Calendar.DAY_OF_MONTH, -1);
					date2 = cal.getTime();
				}
				errString = getMissingDate(date1, date2);
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}

		catch (ParseException e) {
			return null;
		}

		return errString;
	}

	/**
	 * Calculate the overlap space between two values
	 * 
	 * @param val1
	 *            the first value
	 * @param val2
	 *            the second value
	 * @param Between1
	 *            if the first value is between
	 * @param Between2
	 *            if the second value is between
	 * @param returnType
	 *            the return type of the decision table
	 * 
	 * @return the overlap space between the two values.
	 * 
	 * 
	 */
	public static String overlap(String val1, String val2, boolean Between1, boolean Between2, String returnType) {
		String errString = "";
		Date date1, date2;
		boolean Between = true;
		if (val1 == null || val2 == null || returnType == null)
			return null;
		if ((Between1) && (Between2))
			Between = false;
		try {
			if (returnType.equals("Integer")) {
				Integer I1 = Integer.valueOf(val1);
				Integer I2 = Integer.valueOf(val2);
				if (Between1)
					I1 = I1 + 1;
				if (Between2)
					I2 = I2 - 1;
				errString = getOverlappingInt(I1, I2);
			} else if (returnType.equals("Double")) {
				Double dbl1 = Double.valueOf(val1);
				Double dbl2 = Double.valueOf(val2);
				errString = getOverlappingDbl(dbl1, dbl2, Between);
			} else if (returnType.equals("Date")) {
				SimpleDateFormat dateFormat = StringUtil.getDateFormat();
				dateFormat.setLenient(false);
				date1 = dateFormat.parse(val1);
				date2 = dateFormat.parse(val2);
				if (Between1) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date1);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					date1 = cal.getTime();
				}
				if (Between2) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date2);
					cal.add(Calendar.DAY_OF_MONTH, -1);
					date2 = cal.getTime();
				}
				errString = MissingAndOverlapUtil.getOverlappingDate(date1, date2);
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		catch (ParseException e) {
			return null;
		}
		return errString;
	}

	/**
	 * Tokenize all the cell values into ranges in form of min and max. This is for overlap verifications between the cell values.
	 * 
	 * @param ruleConditions
	 *            array of all the conditions
	 * @param returnType
	 *            the return type
	 * 
	 * @return the ranges of all the cell values.
	 * 
	 * 
	 */
	public static Map<String[], Integer> getRanges(String[] ruleConditions, String returnType) {

		if (ruleConditions == null || returnType == null)
			return null;

		Map<String[], Integer> minMaxValuesSet = new HashMap<String[], Integer>();
		Map<String, String> minMaxMap = new TreeMap<String, String>();
		for (int iCount = 0; iCount < ruleConditions.length; iCount++) {

			String text = ruleConditions[iCount];
			Integer currLine = iCount;
			boolean betweenExp = StringUtil.isExpressionContainsBetween(text);
			if (betweenExp) {
				String[] minMaxValues = StringUtil.getMinMaxOfBetween(text);
				minMaxValuesSet.put(minMaxValues, currLine);
				if ((StringUtil.isCompExpression(minMaxValues[0], returnType))
						|| (StringUtil.isCompExpression(minMaxValues[1], returnType)))
					continue;
				minMaxMap.put(minMaxValues[0], minMaxValues[1]);
				continue;

			}
			String compExp = StringUtil.getCompOperOfExpr(text);
			if (compExp.equals(">") || compExp.equals(">=")) {
				String exp = text.substring(compExp.length());
				String greaterThan = exp.trim();
				if ((StringUtil.isCompExpression(greaterThan, returnType))) {
					continue;
				}
				if (compExp.equals(">=")) {
					minMaxValuesSet.put(new String[] { greaterThan, "++INF" }, currLine);
				} else {
					minMaxValuesSet.put(new String[] { greaterThan, "+INF" }, currLine);
				}
			}

			else if (compExp.equals("<=") || compExp.equals("<")) {
				String exp = text.substring(compExp.length());
				String lessThan = exp.trim();
				if ((StringUtil.isCompExpression(lessThan, returnType))) {
					continue;
				}
				if (compExp.equals("<=")) {
					minMaxValuesSet.put(new String[] { "--INF", lessThan }, currLine);
				} else {
					minMaxValuesSet.put(new String[] { "-INF", lessThan }, currLine);
				}
			}

			else if (compExp.equals("") || compExp.equals("==")) {
				String exp = text.substring(compExp.length());
				String equalTo = exp.trim();
				if ((StringUtil.isExpWildCard(exp)) || (StringUtil.isCompExpression(exp, returnType))) {
					continue;
				}
				minMaxValuesSet.put(new String[] { equalTo, equalTo }, currLine);

			}

		}
		return minMaxValuesSet;

	}

}

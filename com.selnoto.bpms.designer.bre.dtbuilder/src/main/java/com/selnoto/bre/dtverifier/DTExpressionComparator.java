/*
 * Orders string cell values of one type. "-INF" and "--INF" sort below everything, "+INF" and
 * "++INF" above, and two markers of the same sign compare equal. Other values are parsed as
 * Integer, Double or Date (the date format comes from StringUtil.getDateFormat), chosen by
 * expressionType, and compared as parsed values.
 */
package com.selnoto.bre.dtverifier;

import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * The {@link DTExpressionComparator} Class is used in Sorting, Comparing and
 * verifying missing and overlapping expressions across multiple rows in Tables.
 */
public class DTExpressionComparator implements Comparator<String> {

    /**
     * Selects the parser in compare; a value other than "Integer", "Double" or "Date" makes every
     * non-infinite comparison return -100.
     */
    private String expressionType = "";

    /**
     * @param expressionType
     *            - Integer, Double or Date
     */
    public DTExpressionComparator(final String expressionType) {

        this.expressionType = expressionType;
    }

    public boolean isEqualsMinusInf(final String value) {
        if ("-INF".equals(value) || "--INF".equals(value)) {
            return true;
        }
        return false;

    }

    public boolean isEqualsPlusInf(final String value) {
        if ("+INF".equals(value) || "++INF".equals(value)) {
            return true;
        }
        return false;

    }

    /**
     * Compares two Strings. Handles sorting of -INF, +INF and Integer, Double
     * or Date values. If the values cannot be compared, a value of -100 is
     * returned.
     */
    public int compare(final String first, final String second) {

        int returnVal = -100;
        Object firstObj = null;
        Object secondObj = null;

        // Null on either side also gives -100.
        if ((first == null) || (second == null)) {
            return returnVal;
        }
        // Minus infinity is tested before plus, so compare("-INF", "+INF") returns -1 from this
        // first branch and the reverse returns 1.
        if (isEqualsMinusInf(first) && !(isEqualsMinusInf(second))) {
            return -1;
        } else if (isEqualsMinusInf(second) && !(isEqualsMinusInf(first))) {
            return 1;
        } else if (isEqualsMinusInf(second) && isEqualsMinusInf(first)) {
            return 0;
        } else if (isEqualsPlusInf(first) && !(isEqualsPlusInf(second))) {
            return 1;
        } else if (isEqualsPlusInf(second) && !(isEqualsPlusInf(first))) {
            return -1;
        } else if (isEqualsPlusInf(second) && isEqualsPlusInf(first)) {
            return 0;
        }
        try {
            // Parsed values are compared, so "12" against "9" as Integer is positive, where plain
            // string order would give negative.
            if(expressionType.equals("Integer")) {
            	firstObj = Integer.valueOf(first);
            	secondObj = Integer.valueOf(second);
            	return ((Integer) firstObj).compareTo((Integer) secondObj);
            }
            else if(expressionType.equals("Double")) {
            	firstObj = Double.valueOf(first);
            	secondObj = Double.valueOf(second);
            	return ((Double) firstObj).compareTo((Double) secondObj);
            }
            else if (expressionType.equals("Date")) {

            	// dateFormat.parse throws ParseException on an unreadable date, which is caught
            	// below.
            	SimpleDateFormat dateFormat = StringUtil.getDateFormat();
            	firstObj = dateFormat.parse(first);
            	secondObj = dateFormat.parse(second);
            	return ((Date) firstObj).compareTo((Date) secondObj);
            }
        } catch (NumberFormatException e) {
        	return returnVal;
        }catch (ParseException e) {
        	return returnVal;
        }
        return returnVal;

    }

    public String getExpressionType() {
        return expressionType;
    }

    /**
     * Changes the parser used by later compare calls.
     */
    public void setExpressionType(final String expressionType) {
        this.expressionType = expressionType;
    }

}

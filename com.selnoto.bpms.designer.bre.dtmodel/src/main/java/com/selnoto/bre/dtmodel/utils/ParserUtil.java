/*
 * Small string helpers for decision-table header and cell expressions: normalizing spaces, pulling
 * class and field names out of "Class.field" headers, and finding the non-literal tokens (property
 * names) in an expression for a given return type. getPropertyNames combines removeExtraSpaces,
 * getAllValues and the literal checks from StringUtil and ValidationUtil.
 */
package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public final class ParserUtil {

    private ParserUtil() {

    }
    
    private final static Logger LOGGER =
            LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtmodel");
    /*
     * Remove extra spaces in the expression.
     */

    public static String removeExtraSpaces(String expression, String returnType) {

        // For example, "a + b" with "Integer" becomes "a+b", while "\"x y\" + name" with "String"
        // becomes "\"x y\"+name", keeping the space inside the literal.
        if (returnType == null || expression == null) {
            return null;
        }
        //The expr.trim() is used to remove spaces in the front and
        // back of the expression.
        String cleanExp = expression.trim();
        //If return type of field is string then we need to
        //remove extra spaces added between the characters
        if (!returnType.equals("String")) {
            cleanExp = cleanExp.replaceAll(" ", "");
        } else {
            // split drops trailing empty pieces, so "name +" ends up as "name" with no trailing
            // plus.
            String[] props = cleanExp.split("\\+");
            String tempStr = "";
            for (int iCount = 0; iCount < props.length; iCount++) {
                tempStr += props[iCount].trim();
                if (iCount != props.length - 1) {
                    tempStr += "+";
                }
            }
            cleanExp = tempStr;
        }

        return cleanExp;
    }

    /*
     * Get the object name of the class. ex: Policy => policy
     */
    public static String getObjectVarName(String className) {
        // An empty or null name gives null rather than an empty string.
        if (className == null || className.length() < 1) {
            return null;
        }
        return className.substring(0, 1).toLowerCase() + className.substring(1);
    }

    /*
     * Get the name of the class from the given header expression
     */
    public static String getClassName(DTHeader header) throws DTException {
        // Everything before the first dot, so "Policy.premium" gives "Policy"; a header without a
        // dot gives null.
        String headerExp = header.getExpression().trim();
        if (headerExp.indexOf(".") != -1) {
            return headerExp.substring(0, headerExp.indexOf("."));
        }
        return null;
    }

    /*
     * Get the field name from the action header expression
     */
    public static String getActFieldName(DTHeader header) throws DTException {

        String headerExp = header.getExpression().trim();
        // Expects a header like "Policy.premium = x", giving "premium"; the first dot must come
        // before the first space, or substring throws.
        if (headerExp.indexOf(" ") == -1 || headerExp.indexOf(".") == -1) {
            throw new DTException("Action Header Expression is not in the Valid Format");
        }
        return headerExp.substring(headerExp.indexOf(".") + 1, headerExp.indexOf(" "));
    }

    /*
     * Get the field name from the condition header expression
     */
    public static String getCondFieldName(DTHeader header) throws DTException {

        String headerExp = header.getExpression().trim();
        if (headerExp.indexOf(".") == -1) {
            throw new DTException("Condition Header Expression is not in" + "the Valid Format: ClassName.FieldName");
        }
        // Everything after the first dot, so "Policy.holder.age" gives "holder.age".
        return headerExp.substring(headerExp.indexOf(".") + 1, headerExp.length());
    }

    /**
     * String expressions split only on plus; Integer and Double split on runs of arithmetic
     * operators and parentheses; any other type keeps the whole expression as one token.
     */
    private static String[] getAllValues(String expression, String returnType) {
        String pattern = "";
        String[] allVal = {expression};
        if ("String".equals(returnType)) {
            pattern = "[+]";
            allVal = expression.split(pattern);

        } else if ("Integer".equals(returnType) || "Double".equals(returnType)) {
            pattern = "[)*/+\\-(]+";
            allVal = expression.split(pattern);

        }
        return allVal;
    }

    public static Map<Integer, String> getPropertyNames(String exp, String returnType) {

        /*
         * This method will get all the property names in the expression.
         */
        if (exp == null || StringUtil.isExpWildCard(exp)) {
            return null;
        }
        String logProps = "";
        boolean addToMap = false;
        String expression = ParserUtil.removeExtraSpaces(exp, returnType);
        // Reverse ordering makes iteration run from the last token position in the expression back
        // to the first.
        SortedMap<Integer, String> propMap = new TreeMap<Integer, String>(Collections.reverseOrder());

        String[] allVal = getAllValues(expression, returnType);
        int indexStr = 0;

        ValidationUtil valUtil = new ValidationUtil(null);

        for (int iCount = 0; iCount < allVal.length; iCount++) {
            addToMap = false;
            // Splitting "(a+b)" yields a leading empty piece before "a", which is skipped here.
            if (!"".equals(allVal[iCount])) {
                if ("String".equals(returnType)) {
                    // A token is kept as a property when the type's literal check rejects it:
                    // unquoted for String, not a valid boolean expression for Boolean, no Drools
                    // date form for Date, or a non-null error from the Integer or Double
                    // validator.
                    if (!StringUtil.isEnclosedInQuotes(allVal[iCount])) {
                        addToMap = true;
                    }
                } else if ("Boolean".equals(returnType)) {
                    if (!StringUtil.isValidBooleanExpression(allVal[iCount])) {
                        addToMap = true;
                    }
                } else if ("Date".equals(returnType)) {
                    if (StringUtil.getDateInDroolsFormat(allVal[iCount]).length() == 0) {
                        addToMap = true;
                    }
                } else if ("Integer".equals(returnType)) {
                    if (valUtil.getIntError(allVal[iCount]) != null) {
                        addToMap = true;
                    }
                } else if ("Double".equals(returnType)) {
                    if (valUtil.getDoubleError(allVal[iCount]) != null) {
                        addToMap = true;
                    }
                }
                if (addToMap) {
                    logProps = logProps + " " + allVal[iCount];
                    // The search starts after the previous token so a repeated name maps to its
                    // own position. For example, in "policy.premium+10", after "policy.premium"
                    // indexStr is 0 + 14 = 14 and "10" is found at 15.
                    int index = expression.indexOf(allVal[iCount], indexStr);
                    propMap.put(index, allVal[iCount]);
                }
                // Advances past every non-empty token, literal or not, so later searches do not
                // match earlier text.
                indexStr = expression.indexOf(allVal[iCount], indexStr) + allVal[iCount].length();
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("The variable names used in the expression " + exp + logProps);
        }
        return propMap;
    }
}

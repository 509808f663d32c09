package com.selnoto.bre.dtparser;

import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;

/**
 * Class for converting the action expression (that exists in the action nodes of
 * the decision table UI) to the action expressions of the DRL.
 */
public final class ActExpDTtoDRLConvertor {
    /**
     * Private constructor.
     */
    private ActExpDTtoDRLConvertor() {
    }

    /**
     * Method to construct the expression for the date data type.
     * @param expression String Expression for the action node.
     * @return String Expression for the date data type of the drl
     */
    public static String getDateActExpression(final String expression) {
        // Empty string is the result when expression is null or the date conversion gives null or
        // empty text.
        String nodeExp = "";
        if (expression != null) {
            String dateForExp = StringUtil.getDateInDroolsFormat(expression);
            if (dateForExp != null && dateForExp.length() > 0) {
                // The DRL gets a constructor call around the converted date text. The generated
                // rule needs java.util.Date imported, which DTParser adds when the visitor reports
                // a date action node.
                nodeExp = "new Date(" + dateForExp + ")";
            }
        }
        return nodeExp;
    }
    /**
     * Method to handle special string characters.
     * @param exp the action cell expression of DRL.
     * @return the String with backslashes escaped.
     */
    public static String getStrActExpression(final String exp) {
        String actExp = exp;
        // The indexOf check skips the regex work when there is no backslash to escape.
        if (actExp != null && actExp.indexOf("\\") != -1) {
            // Both arguments are regex and replacement syntax, so this doubles every backslash:
            // a\b becomes a\\b.
            actExp = actExp.replaceAll("\\\\", "\\\\\\\\");
        }
        return actExp;
    }
    /**
     * Method to construct the expression for the all data type.
     * @param exp the action cell expression of DRL.
     * @param returnType the return type of the action.
     * @return String representing the action cell expression for the all data type.
     */
    public static String getDefaultActExpression(final String exp,
            final String returnType) {
        String actExp = "";
        if (exp != null && returnType != null) {
            // The cell text is wrapped as a quoted constructor argument, e.g. exp "12" and
            // returnType "Integer" give new Integer("12").
            actExp = "new " + returnType + "(\"" + exp + "\")";
        }
        return actExp;
    }
    /**
     * Method to construct the expression for the boolean data type.
     * @param exp String Expression for the action node.
     * @return String Expression for the boolean data type of the drl
     */
    public static String getBooleanActExpression(final String exp) {
        String nodeExp = "";
        if (exp != null) {
            String expression = exp.trim();
            if (StringUtil.isBooleanExpFalse(expression)) {
                // new Boolean(null) takes the String constructor and evaluates to false. Text that
                // is neither true nor false yields an empty string.
                nodeExp = "new Boolean(null)";
            } else if (StringUtil.isBooleanExpTrue(expression)) {
                nodeExp = "new Boolean(\"true\")";
            }
        }
        return nodeExp;
    }
    /**
     * Method to convert the action node expression to DRL action expression.
     * @param exp String representing the action node expression.
     * @param returnType String representing the return type of the action.
     * @return String representing the action node expression of the drl.
     */
    public static String getActNodeExpression(final String exp,
            final String returnType) {
        String nodeExpression = "";
        if (exp != null && returnType != null) {
            // Return types not in the attribute data type list are treated as enum types. The
            // operator returned by StringUtil.getCompOperOfExpr is cut from the front, so it must
            // be non-null and a prefix of exp. With operator "==", exp "== RED" and type "Color",
            // the result is "==Color.RED".
            if (!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(returnType)) {
                String operator = StringUtil.getCompOperOfExpr(exp);
                String enumExp = exp.substring(operator.length()).trim();
                nodeExpression = operator + returnType + "." + enumExp;
            } else {
                // Matching is case-sensitive. Listed types other than Boolean, String and Date
                // fall through to the constructor form.
                if (returnType.equals("Boolean")) {
                    // Code to generate the boolean expression
                    nodeExpression = getBooleanActExpression(exp);
                } else if (returnType.equals("String")) {
                    // Code to generate String expression
                    nodeExpression = getStrActExpression(exp);
                } else if (returnType.equals("Date")) {
                    // Code to generate Date expression
                    nodeExpression = getDateActExpression(exp);
                } else {
                    nodeExpression = getDefaultActExpression(exp, returnType);
                }
            }
        }
        return nodeExpression;
    }

}

package com.selnoto.bre.dtparser;

import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for converting the condition expression (that exists in the condition nodes of
 * the decision table UI) to the condition expressions of the DRL.
 */
public final class CondExpDTtoDRLConvertor {
    /**
     * Private constructor.
     */
    private CondExpDTtoDRLConvertor() {
    }

    /**
     * Method to construct the expression for the date data type.
     * @param dateExp String Expression for the date data type
     * @return String Expression for the date data type of the drl
     */
    public static String getCondDateExpression(final String dateExp) {
        if (dateExp == null) {
            return null;
        }
        String dateOutput = "";
        String dateInput = dateExp.trim();
        if (StringUtil.isExpWildCard(dateInput)) {
            //Then return the string as it is.
            return dateInput;
        }
        String operator = StringUtil.getCompOperOfExpr(dateInput);
        dateInput = dateInput.substring(operator.length()).trim();
        dateOutput = StringUtil.getDateInDroolsFormat(dateInput);
        if (!"".equals(dateOutput)) {
            dateOutput = operator + dateOutput;
        }
        return dateOutput;
    }
    /**
     * Method to construct the expression for the String data type.
     * @param strExp String Expression for the String data type
     * @return String Expression for the String data type of the drl
     */
    public static String getCondStrExpression(final String strExp) {
        if (strExp == null) {
            return null;
        }
        String strInput = strExp.trim();
        if (StringUtil.isExpWildCard(strInput)) {
            //Then return the string as it is.
            return strInput;
        }
        boolean matchesExp = StringUtil.isMatchesExpression(strInput);
        if (matchesExp) {
            //then return string as it is with a blank space.
            return " " + strExp;
        } else {
            String operator = StringUtil.getCompOperOfExpr(strInput);
            strInput = strInput.substring(operator.length()).trim();
            // Concatenated string literals ("..."+"...") are wrapped in brackets
            Pattern quotePattern = Pattern.compile("\\\"[+]\\\"");
            Matcher quoteMatch = quotePattern.matcher(strInput);
            if (quoteMatch.find()) {
                return operator + "("+strInput+")";
            }
        }
        return strExp;
    }
    
    /**
     * Method to construct the expression for the Boolean data type.
     * @param boolExp String Expression for the Boolean data type
     * @return String Expression for the Boolean data type of the drl
     */
    public static String getCondBooleanExpression(final String boolExp) {
        if (boolExp == null) {
            return null;
        }
        String boolInput = boolExp.trim();
        if (StringUtil.isExpWildCard(boolInput)) {
            //Then return the string as it is.
            return boolInput;
        }
        String operator = StringUtil.getCompOperOfExpr(boolInput);
        boolInput = boolInput.substring(operator.length()).trim();
        String boolOutput = "";
        //Check for variants of the word TRUE and FALSE
        if (!StringUtil.isValidBooleanExpression(boolInput)) {
            return boolOutput;
        }
        if (StringUtil.isBooleanExpFalse(boolInput)) {
            boolOutput = "false";
        } else if (StringUtil.isBooleanExpTrue(boolInput)) {
            boolOutput = "true";
        }
        return operator + boolOutput;
    }
    /**
     * Method to construct the simple (non complex) condition expression.
     * @param exp String Expression of the condition
     * @param returnType String representing the return type of the property.
     * @return String Expression of the condition for the drl
     */
    public static String getCondSimpExpression(final String exp,
                                               final String returnType) {
        if (exp == null || returnType == null) {
            return null;
        }
        String drlExp = exp;
        if (!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(returnType)) {
            String operator = StringUtil.getCompOperOfExpr(exp);
            String enumExp = exp.substring(operator.length()).trim();
            drlExp = operator + returnType + "." + enumExp;
        } else if ("Date".equals(returnType)) {
            drlExp = getCondDateExpression(exp);
        } else if ("String".equals(returnType)) {
            drlExp = getCondStrExpression(exp);
        } else if ("Boolean".equals(returnType)) {
            drlExp = getCondBooleanExpression(exp);
        }
        return drlExp;
    }
    /**
     * Method to construct the expression of the between cells.
     * @param exp String Expression containing the between range
     * @param returnType String representing the return type of the property
     * @param fieldName String representing the property name.
     * @param objName String representing the object variable name prepared in the
     * method getObjectVarName
     * @return String Expression of the range for the drl
     * @throws DTException custom exception for decision table
     */
    public static String getCondBetweenExpression(final String exp,
                                                  final String returnType,
                                                  final String fieldName,
                                                  final String objName)
        throws DTException {
        if (exp == null || returnType == null || fieldName == null) {
            return null;
        }
        String nodeExp = "";
        String[] minMaxValues = StringUtil.getMinMaxOfBetween(exp);
        String greaterThan = minMaxValues[0];
        String lessThan = minMaxValues[1];
        if (StringUtil.isCompExpression(greaterThan, returnType)) {
            greaterThan =
                    CompExpDTtoDRLConvertor.getCondCompExpression(greaterThan, returnType,
                                                         objName);
        } else {
            greaterThan = getCondSimpExpression(greaterThan, returnType);
        }
        if (StringUtil.isCompExpression(lessThan, returnType)) {
            lessThan =
                    CompExpDTtoDRLConvertor.getCondCompExpression(lessThan, returnType,
                                                         objName);
        } else {
            lessThan = getCondSimpExpression(lessThan, returnType);
        }
        nodeExp = fieldName + ">=" + greaterThan + " " + "," + "\n";
        nodeExp += fieldName + "<=" + lessThan;
        return nodeExp;
    }
    /**
     * Method to construct the expression of a condition cell.
     * @param nodeExpression String Expression of the condition cell
     * @param returnType String representing the return type of the property
     * @param fieldName String representing the property name.
     * @param objName String representing the object variable name prepared in the
     * method getObjectVarName
     * @return String Expression of the condition for the drl
     * @throws DTException custom exception for decistion table
     */
    public static String getCondNodeExpression(final String nodeExpression,
                                               final String returnType,
                                               final String fieldName,
                                               final String objName)
        throws DTException {
        if (nodeExpression == null || returnType == null || fieldName == null) {
            return null;
        }
        String nodeExp = "";
        if (StringUtil.isExpressionContainsBetween(nodeExpression)) {
            nodeExp = getCondBetweenExpression(nodeExpression, returnType,
                                               fieldName, objName);
        } else {
            String fieldVal = "";
            if (StringUtil.isCompExpression(nodeExpression, returnType)) {
                fieldVal =
                        CompExpDTtoDRLConvertor.getCondCompExpression(nodeExpression, returnType,
                                                             objName);

            } else {
                fieldVal = getCondSimpExpression(nodeExpression, returnType);
            }
            if (fieldVal != null && fieldVal.length() > 0) {
                nodeExp = fieldName + fieldVal;
            }
        }
        return nodeExp;
    }
    /**
     * Method to get the Condition expression for the ruleName.
     * @param nodeExpression String Expression of the condition cell
     * @param headerExpression String Header name for the attribute
     * @return String Expression for the ruleName
     * @throws DTException custom exception for decision table
     */
    public static String getCondRuleName(final String nodeExpression,
                                         final String headerExpression)
        throws DTException {
        if (nodeExpression == null || headerExpression == null ||
            nodeExpression.length() == 0 || headerExpression.length() == 0) {

            return null;
        }
        String operator = StringUtil.getCompOperOfExpr(nodeExpression);
        String actExp = nodeExpression.substring(operator.length()).trim();
        return "(" + headerExpression + " " + operator + "'" + actExp + "'" +
            ")";
    }
    /**
     * Method to concatenate the expressions of all conditions, with double
     * quotes escaped.
     * @param conds list of DTConditions.
     * @return String of all the condition expressions.
     */
    public static String concatStrConds(final List<DTCondition> conds) {
        String nameStr = "";
        boolean firstCond = true;
        if (conds != null) {
            int condsSize = conds.size();
            for (int iCount = 0; iCount < condsSize; iCount++) {
                DTCondition currCond = conds.get(iCount);
                List<String> condExp = currCond.getCondExp();
                if (condExp != null) {
                    for (int iExpCount = 0; iExpCount < condExp.size();
                         iExpCount++) {
                        if (firstCond) {
                            nameStr += ": ";
                            firstCond = false;
                        } else {
                            nameStr += " and ";
                        }
                        nameStr += condExp.get(iExpCount);
                    }
                }
            }
        }
        nameStr = nameStr.replaceAll("\\\"", "\\\\\\\"");
        return nameStr;
    }
}

package com.selnoto.bre.dtparser;

import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Class for converting the complex expression (that exists in the UI) of decision
 * table to the drl with either of condition or action expression.
 */
public final class CompExpDTtoDRLConvertor {
    /**
     * Private constructor.
     */
    private CompExpDTtoDRLConvertor() {
    }

    /**
     * Method used to get the complex action expression of the drl.
     * @param expression String representing the action node in tree view
     * @param returnType String representing the return data type
     * @param className String representing the rule template
     * @return String the action expression in DRL form
     * @throws DTException custom exception for decision table
     */
    public static String getActCompExpression(String expression,
            String returnType, String className) throws DTException {
        if (expression != null && returnType != null && className != null) {
            Map<Integer, String> properties =
                ParserUtil.getPropertyNames(expression, returnType);
            Set<Map.Entry<Integer, String>> propertiesentrySet =
                properties.entrySet();
            Iterator<Map.Entry<Integer, String>> propertiesIter =
                propertiesentrySet.iterator();
            String cleanExp =
                ParserUtil.removeExtraSpaces(expression, returnType);
            StringBuffer expressionBuff = new StringBuffer(cleanExp);
            while (propertiesIter.hasNext()) {
                Map.Entry<Integer, String> currEnt = propertiesIter.next();
                int insertLoc = currEnt.getKey();
                String propertyMethName =
                    getCompExpression(currEnt.getValue(), className,
                                      returnType);
                if (propertyMethName != null) {
                    expressionBuff.replace(insertLoc, insertLoc +
                                          currEnt.getValue().length(),
                                          propertyMethName);
                }
            }
            // A Double expression without any properties is wrapped in
            // Double.valueOf(...)
            if ("Double".equals(returnType) && (properties == null ||
                    properties.size() == 0)) {
                ValidationUtil valUtil = new ValidationUtil();
                String doubleError = valUtil.getDoubleError(cleanExp);
                if (doubleError != null) {
                    return "Double.valueOf(" + cleanExp + ")";
                }
            }
            return expressionBuff.toString();
        }
        return null;
    }

    /**
     * Method used to get the header of the particular node.
     * @param decisionTable Represents the current decision table
     * @param node Represents a current node in the decision table
     * @return DTHeader Represents the header of the current node
     * @throws DTException custom exception for decision table
     */
    public static DTHeader getHeaderOfNode(DecisionTable decisionTable,
                                           DTNode node) throws DTException {
        return decisionTable.getHeaderOfNode(node);
    }

    /**
     * Method used to get the complex condition expression of the drl for the
     * conditions.
     * @param exp String representig the condition expression
     * @param returnType String representing the return data type
     * @param className String representing the rule template
     * @return String the condition expression in DRL form
     * @throws DTException custom exception for decision table
     */
    public static String getCondCompExpression(String exp, String returnType,
                                               String className) throws DTException  {
        String operator = StringUtil.getCompOperOfExpr(exp);
        String expression = exp.substring(operator.length());
        Map<Integer, String> properties =
            ParserUtil.getPropertyNames(expression, returnType);
        Set<Map.Entry<Integer, String>> propertiesentrySet = properties.entrySet();
        Iterator<Map.Entry<Integer, String>> propertiesIter =
            propertiesentrySet.iterator();
        String cleanExp = ParserUtil.removeExtraSpaces(expression, returnType);
        StringBuffer expressionBuff = new StringBuffer(cleanExp);
        while (propertiesIter.hasNext()) {
            Map.Entry<Integer, String> currEnt = propertiesIter.next();
            int insertLoc = currEnt.getKey();
            String propertyMethName =
                getCompExpression(currEnt.getValue(), className, returnType);
            if (propertyMethName != null) {
                expressionBuff.replace(insertLoc, insertLoc +
                                      currEnt.getValue().length(),
                                      propertyMethName);
            }
        }
        expressionBuff.insert(0, "(");
        expressionBuff.append(")");
        expressionBuff.insert(0, operator);
        return expressionBuff.toString();
    }

    /**
     * Method used to append doubleValue to the end of the method and change
     * the brackets
     * 
     * @param method
     *            String that you want to append the doubleValue
     * 
     * @param newReturnType
     *            String return Type
     * 
     * @return String returns the casted String
     */
    private static String doCast(String method, String newReturnType) {
        String castMethodName = method;
        if ("Double".equals(newReturnType)) {
            castMethodName = "new Double(" + method + ".doubleValue())";
        } else if ("String".equals(newReturnType)) {
            castMethodName = castMethodName + ".toString()";
        }
        return castMethodName;
    }

    /**
     * Method used to return the appropriate getter method of the className of
     * particular property.
     * @param expression String representing the particular property
     * @param className String representing the className
     * @param returnType String representing the return data type
     * @return String representing the getter method for the property in drl
     * @throws DTException custom exception for decision table
     */
    public static String getCompExpression(String expression,
                                           String className,
                                           String returnType) throws DTException {
        if (expression != null && expression.length() != 0) {
            String expClassName = className;
            String propertyName = expression; 
            if(expression.contains(".")){
                expClassName = expression.substring(0,expression.indexOf("."));
                propertyName = expression.substring(expClassName.length()+1,expression.length()); 
            }
            String expObjName = ParserUtil.getObjectVarName(expClassName);
            String compExp =
                expObjName + "." + "get" +
                propertyName.substring(0, 1).toUpperCase() +
                propertyName.substring(1) + "()";
            return doCast(compExp, returnType);
        }
        return null;
    }

    /**
     * Method used to get the setter method of the field selected by the user
     * in the rule table header.
     * @param header DTHeader representing the current header of the rule
     * template
     * @return String representing the setter method name of the property for
     * particular className
     * @throws DTException custom exception for decision table
     */
    public static String getActMethodName(DTHeader header) throws DTException {
        String fieldName = ParserUtil.getActFieldName(header);
        if ("".equals(fieldName)) {
            throw new DTException("The field Name is blank");
        }
        String fieldNameStartsWith = fieldName.substring(0, 1).toUpperCase();
        return "set" + fieldNameStartsWith + fieldName.substring(1);
    }

    /**
     * Method used to get the classNames used in a complex action expression of
     * DRL.
     * @param compExp String representing the complex expression
     * @param returnType String representing the return type
     * @return List[String] representing the list of classNames for the
     * complex expression.
     */
    public static List<String> getCompExpClassName(String compExp,
                                                   String returnType) {
        if (compExp != null && returnType != null) {
            String expNoOper = "";
            
            String[] assertions = new String[2];
            if (StringUtil.isExpressionContainsBetween(compExp)) {
                assertions = StringUtil.getMinMaxOfBetween(compExp);
            }else{
                String operator = StringUtil.getCompOperOfExpr(compExp);
                assertions[0] = compExp.substring(operator.length()).trim();
            }
            
            List<String> classNames = new ArrayList<String>();
            for(int iCount=0;iCount<assertions.length;iCount++) {
                expNoOper = assertions[iCount];
                if (expNoOper != null) {
                    Map<Integer, String> propertyNames =
                        ParserUtil.getPropertyNames(expNoOper, returnType);
                    Set<Map.Entry<Integer, String>> entrySet =
                        propertyNames.entrySet();
                    Iterator<Map.Entry<Integer, String>> entryIter =
                        entrySet.iterator();
                    String cleanExp = ParserUtil.removeExtraSpaces(expNoOper, returnType);
                    StringBuffer expression = new StringBuffer(cleanExp);
                    while (entryIter.hasNext()) {
                        Map.Entry<Integer, String> currEnt = entryIter.next();
                        Integer key = currEnt.getKey();
                        String val = currEnt.getValue();
                        if (Pattern.matches("[^0-9]+[.][^0-9]+", val)) {
                            String className =
                                expression.substring(key, expression.indexOf(".",
                                                                             key));
                            className = className.trim();
    
                            className =
                                    className.substring(0, 1).toUpperCase() + className.substring(1);
                            if (!classNames.contains(className)) { classNames.add(className);
                            }
                        }
                    }
                }
            }
            return classNames;
        }
        return null;
    }
}

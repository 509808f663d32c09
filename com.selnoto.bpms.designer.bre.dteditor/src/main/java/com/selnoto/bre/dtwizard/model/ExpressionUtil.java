package com.selnoto.bre.dtwizard.model;

import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesException;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesFinder;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * This is a Util Class for the Expression Dialog.
 */
public final class ExpressionUtil {

    private ExpressionUtil() {
        //Empty
    }

    /**
     * This method is used to determine if the type of attribute function is an enum.
     * @param returnType
     * @return true|false
     */
    public static boolean isEnum(String returnType) {
        if (Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(returnType)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This is to get the default Expression for the function type.
     * @param returnType
     * @return
     */
    public static String getDefaultExp(String returnType) {
        return "?";
    }

    /**
     * This is to get the default options expression based on the header expression and table name.
     * @param headerExp the header expression.
     * @param tableName the table's name.
     * @return the default expression.
     */
    public static String getOptionDefaultExp(String headerExp, String tableName) {
        if (headerExp.equals(Constants.salienceOption)) {
            return "0";
        } else if (StringUtil.isHeaderActGroup(headerExp)) {
            return Constants.optionsDefActGroup;
        } else {
            return Constants.optionsDateDefExp;
        }
    }

    /**
     * This is to get options expression based on the function type.
     * @param returnType the attribute function's type.
     * @param expression the header expression.
     * @return the expression for options.
     */
    public static String getOptionExp(String returnType, String expression) {
        String retOptionExp = expression;
        if ("Date".equals(returnType)) {
            if (StringUtil.getDateFormatString().equals(expression)) {
                retOptionExp = Constants.optionsDateDefExp;
            }
        }
        return retOptionExp;
    }

    /**
     * This method is used to determine whether the import of the header's class can be removed,
     * i.e. no other property of that class is still used in the table.
     * @param headerExp
     * @param returnType
     * @param table
     * @return true if the import can be deleted, false otherwise.
     * @throws DTPropertiesException
     */
    public static boolean isDelImport(String headerExp, String returnType, DecisionTable table) throws DTPropertiesException {
        if (
           (table != null) && (returnType != null) && (headerExp != null)) {
            if (headerExp.indexOf(".") == -1) {
                return false;
            }
            String oldClassName = headerExp.substring(0, headerExp.indexOf("."));
            String oldHeaderExpWithType = headerExp + ":" + returnType;
            Map<String, Integer> propertiesMap = null;
            Set<String> propertiesSet = null;
            boolean isDel = false;
            propertiesMap = DTPropertiesFinder.getProperties(table);
            if (propertiesMap != null) {
                propertiesSet = propertiesMap.keySet();
                if (ONE.equals(propertiesMap.get(oldHeaderExpWithType))) {
                    propertiesSet.remove(oldHeaderExpWithType);
                }
            }
            if (propertiesSet != null) {
                isDel = true;
                Iterator<String> propertiesIter = propertiesSet.iterator();
                while (propertiesIter.hasNext()) {
                    String propertyName = propertiesIter.next();
                    int indexOfDot = propertyName.indexOf(".");
                    if (indexOfDot != -1) {
                       String className = propertyName.substring(0, indexOfDot);
                       if (className.equals(oldClassName)) {
                           isDel = false;
                           break;
                       }
                    }
                }
            } 
            return isDel;
        } else {
            return false;
        }
    }

    /**
     * This returns the Index of the import within the given Imports List.
     * @param className the class name to search for.
     * @param imports the list of imports to search within.
     * @return index of the import from the list.
     */
    public static int getImportIndex(String className, List<String> imports) {
       if (imports != null && !imports.isEmpty()) {
          for (int iCount = 0; iCount < imports.size(); iCount++) {
              String imp = imports.get(iCount);
              //This is to make sure u return the import only if it is package qualified then . before the classname
              //Example: String is the class name and u wud'nt want to get the import index for SomeOtherString unless
              //you specify com.some.pkg.SomeOtherString
              if (imp.endsWith("." + className)) {
                  return iCount;
              }
          }
       }
       return -1;
    }

    /**
     * This returns the Index of the import within the Imports List in the Decision Table.
     * @param className the class name to search for.
     * @param table the decision table to search within.
     * @return index of the import from the list within the table.
     */
    public static int getImportIndex(String className, DecisionTable table) {
       List<String> imports = table.getImports();
       return getImportIndex(className, imports);
    }

    /**
     * This is to get the expression that's populated in the Decision Table cell.
     * The expression might be the equal to, not equal to, contains or not contains or enum or just pure value. If it is just Pure value,
     * then Equal to is prefixed to it.
     * @param exp expression to be used in the string
     * @param type the type of the attribute function like String, Boolean, Int, Long etc.
     * @return the required expression.
     */
    public static String getExpression(String exp, String type) {
        if (exp != null && type != null) {
            String trimExp = exp.trim();
            if (trimExp.length() != 0) {
            	//A lone wildcard is returned unchanged
            	if(("*").equals(trimExp))
        	    	return exp;
                boolean expIndex = false;
                StringBuffer expression = new StringBuffer(trimExp);
                expIndex = Constants.EXPRESSIONS_ALLOWED.contains(expression.substring(0, 1));
                String lowerCaseExp = expression.toString().toLowerCase();
                if (!StringUtil.isExpressionContainsBetween(lowerCaseExp) 
                        && !lowerCaseExp.startsWith("matches") && !lowerCaseExp.startsWith("not matches")) {
                    if (!expIndex) {
                        expression.insert(0, "== ");
                    }
                } else {
                    return exp;
                }
                return expression.toString();
            } else {
               return exp;
            }
        } else {
            return null;
        }
    }

    /**
     * This returns the expression which can be used for constructing the BETWEEN expression in the
     * decision table.
     * @param expression expression for between.
     * @return the expression with in the between
     */
    public static String getExprForBetween(String expression) {
         return expression;
    }

    /**
     * This is to get the Header name for the given field.
     *
     */
    public static String getHeaderName(Attribute field, ILabelProvider labelProvider) {
        if (field != null && labelProvider != null) {
            String className = labelProvider.getText(field.getParent());
            String fieldName = field.getFieldName();
            String fieldType = field.getFieldType();
            return getHeaderName(className, fieldName, fieldType);
        } else {
            return null;
        }
    }

    /**
     * This is to get the Header name for the given field.
     * @param fullClassName
     * @param field
     * @return 
     */
    public static String getHeaderName(String fullClassName, String field) {
        if (fullClassName != null && field != null) {
            String className = StringUtil.getClassNameFromFullyQualClassName(fullClassName);
            String fieldName = StringUtil.getFieldName(field, false);
            String fieldType = StringUtil.getFieldType(field, false);
            return getHeaderName(className, fieldName, fieldType);
        } else {
            return null;
        }
    }

    /**
     * This is to get the Header name from the given field.
     *
     */
    public static String getHeaderName(String className, String fieldName, String fieldType) {
        if (className != null && fieldName != null && fieldType != null) {
            return className + "." + fieldName + "(" + fieldType + ")";
        } else {
            return null;
        }
    }

    public static final Integer ONE = new Integer(1);
    public static final String EQUALS_EXPRESSION = "== ";
}

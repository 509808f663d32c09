/*
 * Visitor that builds a map from each property a decision table references to the number of times
 * it appears. Keys take the form name:returnType, and node properties without a dot are prefixed
 * with the header's class name. Headers add their own expression, node cells add the properties
 * ParserUtil finds in the cell expression, and Options headers and their cells are skipped.
 * visitDecisionTable must run before nodes are visited, since node handling looks up headers
 * through the stored table.
 */
package com.selnoto.bre.dtmodel.utils.dtusedproperties;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTVisitor;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class DTPropertiesVisitor implements IDTVisitor {

    private static final Logger LOGGER = LoggerFactory
            .getLogger("com.selnoto.bpms.designer.bre.dtmodel");
    /**
     * Accumulated counts; getProperties returns this same map, not a copy.
     */
    private Map<String, Integer> properties = new HashMap<String, Integer>();

    public final Map<String, Integer> getProperties() {
        return properties;
    }

    private DecisionTable decisionTable = null;

    @Override
    public final void visitDecisionTable(DecisionTable decisionTable) {
        this.decisionTable = decisionTable;
    }

    public final void visitDecisionNode(DTNode dtNode) {
        try {
            // Nodes with header id -1 add nothing; every other node needs the stored table to find
            // its header.
            if (dtNode.getHeaderId() == -1) {
                return;
            }
            String exp = dtNode.getExpression();
            String compOp = StringUtil.getCompOperOfExpr(exp);
            // Drops the leading comparison operator: if the operator found is ">=", the cell
            // ">=limit" leaves "limit".
            String expression = exp.substring(compOp.length());
            DTHeader header = decisionTable.getHeaderOfNode(dtNode);
            String returnType = header != null ? header.getReturnType() : null;
            if( header != null) {
              if(header.getHeaderType() != DTHeaderTypeEnum.Options){
                if (StringUtil.isCompExpression(expression, header.getReturnType())) {
                    String className = ParserUtil.getClassName(header);
                    Map<Integer, String> usedProperties = ParserUtil.getPropertyNames(
                            expression,returnType);
                    Collection<String> propertyNames = usedProperties.values();
                    Iterator<String> propertyIter = propertyNames.iterator();
                    while (propertyIter.hasNext()) {
                    	// A qualified Order.total with return type double becomes
                    	// Order.total:double, and an unqualified total under class Order gives the
                    	// same key, so both forms share one count.
                    	String property = propertyIter.next();
                        // The class name is not added if the user already qualified the property.
                    	if(property.contains(".")){
                    		property = property + ":" + returnType;
                    		if (properties.containsKey(property)) {
                                Integer noTimes = properties.get(property);
                                properties.put(property, noTimes + 1);
                            } else {
                                properties.put(property, 1);
                            }
                    	} else {
                    		// unqualified property: prefix it with the current class name
                    		property = className + "." + property + ":" + returnType;
                            if (properties.containsKey(property)) {
                                Integer noTimes = properties.get(property);
                                properties.put(property, noTimes + 1);
                            } else {
                                properties.put(property, 1);
                            }
                    	}
                    }
                }
              }
            }
        } catch (DTException ex) {
            // A parsing failure is logged and the method returns normally, so only this node's
            // properties are lost.
            LOGGER.error(ex.getMessage(),ex);
        }
    }

    @Override
    public final void visitDecisionHeader(DTHeader dtHeader) {
        // Blank header expressions add nothing; the expression must not be null because trim is
        // called on it.
        String expression = dtHeader.getExpression().trim();
        if (expression.length() > 0) { 
        	if(dtHeader.getHeaderType() == DTHeaderTypeEnum.Options){
        		return;
        	}
            // Action headers hold an assignment, so "discount = 10" is reduced to "discount"; the
            // expression must contain '=', otherwise indexOf gives -1 and substring throws.
            if (dtHeader.getHeaderType() == DTHeaderTypeEnum.Action) {
            	// Remove value from a=value for action properties
                expression = expression.substring(0,expression.indexOf("=")).trim();
            }
            //appending the return type to expression
            String returnType = dtHeader.getReturnType();
        	expression = expression +  ":" + returnType;            
            // Same counting as for node properties, so a property named in a header and in its
            // cells gets the sum of both.
            if (properties.containsKey(expression)) {
                Integer noTimes = properties.get(expression);
                properties.put(expression, noTimes + 1);
            } else {
                properties.put(expression, 1);
            }
        }
    }
}

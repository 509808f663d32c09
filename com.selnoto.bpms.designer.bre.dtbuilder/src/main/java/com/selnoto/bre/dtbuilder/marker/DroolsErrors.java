/*
 * Holds an error text, with a line and rule number when given. Line defaults to -1, while rule
 * defaults to 0 and can be changed later through setRule.
 */
package com.selnoto.bre.dtbuilder.marker;

public class DroolsErrors {
    public DroolsErrors(String errorText) {
        text = errorText;
    }

    public DroolsErrors(String errorText, int lineNo) {
        text = errorText;
        line = lineNo;
    }
    
    public DroolsErrors(String errorText, int lineNo, int ruleNo) {
        text = errorText;
        line = lineNo;
        rule = ruleNo;
    }


    public final int getLine() {
        return line;
    }

    public final String getText() {
        return text;
    }
    
    public final int getRule() {
    	return rule;
    }
    
    public final void setRule(int rule) {
    	this.rule = rule;
    }

    private String text;
    private int line = -1;
    private int rule;
}

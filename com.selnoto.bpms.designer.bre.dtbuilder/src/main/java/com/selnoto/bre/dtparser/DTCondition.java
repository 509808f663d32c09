package com.selnoto.bre.dtparser;

import java.util.List;
import java.util.Set;

import org.drools.template.model.Condition;

/**
 * DTCondition class extends the Condition class of Drools API.
 */
public class DTCondition extends Condition {
    /**
     * Instance is to get/set class name of fact object in conditions.
     */
    //Class name used in conditions to specify the appropriate fact object
    private String className;
    
    /**
     * @return String representing class name of condition
     */
    public final String getClassName() {
        return className;
    }

    /**
     * @param className String representing class name of condition
     */
    public final void setClassName(String className) {
        this.className = className;
    }

    /*
     * Instance is to Convert complex expression to drl supported format
     */
    private List<String> condExp = null;

    /**
     * @return List[String] complex expression mapped to DRL supported format 
     */
    public List<String> getCondExp() {
        // This is null until setCondExp is called, so callers must handle null.
        return condExp;
    }

    /**
     * @param condExp List[String] complex expression mapped to DRL supported format
     */
    public void setCondExp(final List<String> condExp) {
        // The list is kept by reference, so later changes by the caller show through here.
        this.condExp = condExp;
    }
    
    /**
     * Instance to store the set of class names used in complex expressions.
     */
    private Set<String> compExpClasses = null;
    
    /**
     * @return Set[String] the class names used in complex expressions.
     */
    public final Set<String> getCompExpClasses() {
        // This is null until set. The set is stored by reference, not copied.
        return compExpClasses;
    }

    /**
     * @param compExpClasses Set[String] the class names used in complex expressions.
     */
    public final void setCompExpClasses(final Set<String> compExpClasses) {
        this.compExpClasses = compExpClasses;
    }
    
}

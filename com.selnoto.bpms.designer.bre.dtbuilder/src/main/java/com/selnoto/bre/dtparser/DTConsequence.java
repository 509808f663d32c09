package com.selnoto.bre.dtparser;

import java.util.List;

import org.drools.template.model.Consequence;

/**
 * DTConsequence class extends the Consequence class in the drools API.
 */
public class DTConsequence extends Consequence {
    /**
     * Instance is to indicate whether condition exists or not.
     */
    private boolean condExists;
    /**
     * Gets whether conditions exist or not.
     * @return Boolean indicating whether condition exists or not
     */
    public final boolean isCondExists() {
        // This defaults to false until set.
        return condExists;
    }
    /**
     * Sets whether conditions exist or not.
     * @param objExists Boolean indicating whether condition exists or not
    */
    public final void setCondExists(final boolean objExists) {
        this.condExists = objExists;
    }
    /**
     * Instance is to get/set class name of fact object in conditions.
     */
    //Class name used in conditions to specify the appropriate fact object
    private String className;
    /**
     * Gets the class name of fact object in conditions.
     * @return String representing class name for fact object
     */
    public final String getClassName() {
        return className;
    }
    /**
     * Sets the class name for fact object in conditions.
     * @param className String representing class name for fact object
     */
    public final void setClassName(final String className) {
        this.className = className;
    }
    
    /*
     * Instance is to specify whether the decision table contains complex conditions.
     */
    private boolean isCompExpCondExists = true;
    
    /**
     * 
     * @return Boolean indicating whether the decision table contains 
     * complex conditions or not.
     */
    public final boolean isCompExpCondExists() {
        // This defaults to true, unlike condExists, and stays true until it is explicitly set to
        // false.
        return isCompExpCondExists;
    }

    /**
     * 
     * @param isCompExpCondExists Boolean indicating whether the decision 
     * table contains complex conditions or not.
     */
    public final void setCompExpCondExists(final boolean isCompExpCondExists) {
        this.isCompExpCondExists = isCompExpCondExists;
    }
    
    /*
     * Instance is to specify the list of class names used in complex actions
     */
    private List<String> compExpClassName = null;
    
    /**
     * The list of class names used in complex actions.
     * @return List[String] of class names used in complex actions
     */
    public final List<String> getCompExpClassName() {
        // This is null until setCompExpClassName is called, so callers must handle null.
        return compExpClassName;
    }

    /**
     * The list of class names used in complex actions.
     * @param compExpClassName List[String] of class names used in complex actions
     */
    public final void setCompExpClassName(final List<String> compExpClassName) {
        // The list is kept by reference, not copied.
        this.compExpClassName = compExpClassName;
    }
    
}

/*
 * Maps decision-table model objects to GEF edit parts by their runtime type. The objects are the
 * table, its columns, headers and nodes. The new part gets the model set before it is returned. An
 * unrecognised model is logged at debug level and the stack is dumped. Assert.isNotNull then
 * throws, so no null part ever reaches the viewer.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Creates appropriate edit part for the model passed in.
 *
 */
public class DTEditPartFactory implements EditPartFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");
    public EditPart createEditPart(EditPart context, Object model) {
        EditPart child = null;
        if (model instanceof DecisionTable) {
            child = new DecisionTableEditPart();
        }
        else if (model instanceof DTColumn) {
        	child = new DTColumnEditPart();
        }
        else if (model instanceof DTHeader) {
        	child = new DTHeaderEditPart();
        }
        else if (model instanceof DTNode) {
        	child = new DTNodeEditPart();
        }
        if (child == null) {
        	if (LOGGER.isDebugEnabled()){
        	LOGGER.debug("\nCould not create editpart for model: " + model);
        	}
        	
        	// Prints the calling stack so the caller that asked for an unsupported model can be
        	// seen, even when debug logging is off.
        	Thread.dumpStack();
        }
        
        Assert.isNotNull(child);
        child.setModel(model);
        return child;
    }
}

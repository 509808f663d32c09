package com.selnoto.bre.dteditor.ui.design.editparts;

import org.eclipse.gef.editparts.ScalableRootEditPart;

/**
 * The root edit part of the decision table viewers: scalable, so that the table can be zoomed
 */
public class DTRootEditPart extends ScalableRootEditPart {
}

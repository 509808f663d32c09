package com.selnoto.bre.dteditor.ui.design.directedit;

import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;

/**
 * A direct edit manager, which will get the populate the cell with the value
 * specified for the node and then edit the corresponding node. In case of Text-Box
 */
public class ExpressionDirectEditManager extends LabelEditManager {
	/**
	 * Target of the edit; only a DTNode target is updated.
	 */
	private Object setObject;

	/**
	 * 
	 * Constructor
	 * 
	 * @param setObj
	 * @param source
	 * @param locator
	 * @param req
	 */
	public ExpressionDirectEditManager(Object setObj, AbstractGraphicalEditPart source, CellEditorLocator locator, Request req) {
		super(source, locator, req);
		setObject = setObj;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnoto.bre.dteditor.ui.design.directedit.LabelEditManager#performModify(java.lang.Object)
	 */
	public final void performModify(Object value) {

		// Any target other than a DTNode ignores the edited value.
		if (setObject instanceof DTNode) {
			DTNode nodeObj = (DTNode) setObject;
			// The edited value must be a String; it goes through ExpressionUtil before being
			// stored on the node.
			String expr = ExpressionUtil.getExpression((String) value, "");
			nodeObj.setExpression(expr);
		}
	}
}

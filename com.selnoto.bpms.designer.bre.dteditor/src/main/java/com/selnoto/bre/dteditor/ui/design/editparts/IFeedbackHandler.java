/*
 * Lets an edit part turn its selection feedback on and off.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

public interface IFeedbackHandler {
	void addFeedback();
	void removeFeedback();
}

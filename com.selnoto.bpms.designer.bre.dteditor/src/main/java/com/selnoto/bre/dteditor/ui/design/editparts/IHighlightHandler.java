/*
 * Lets an edit part show or clear a highlight on its figure.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

public interface IHighlightHandler {
	void showHighlight();
	void removeHighlight();
}

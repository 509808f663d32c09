/*
 * Moves an edit part by keyboard; DTViewerKeyHandler calls it on Ctrl+arrow.
 */
package com.selnoto.bre.dteditor.ui.design;

import org.eclipse.gef.GraphicalEditPart;

public interface IKeyboardDrag {
    void performKeyboardDrag(GraphicalEditPart editpart,int direction);
}

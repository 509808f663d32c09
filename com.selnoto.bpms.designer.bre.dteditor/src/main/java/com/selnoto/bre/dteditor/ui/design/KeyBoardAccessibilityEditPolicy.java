package com.selnoto.bre.dteditor.ui.design;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

/**
 * @description edit policy used to override direction keys and shift keys
 * @see DTViewerKeyHandler#handleDirectionKey
 */
public class KeyBoardAccessibilityEditPolicy extends GraphicalEditPolicy {
    /**
     * default mask values for keys
     */
    public final static int OUT_TO_PARENT = 64;
    /**
     * 64 and 128 are distinct bits, so both can be combined in one mask.
     */
    public final static int IN_TO_FIRST_CHILD = 128;
    public static final String KEY = "KeyBoardAccessibilityEditPolicy";

    public KeyBoardAccessibilityEditPolicy() {

    }

    /***
     * @description 上下左右获得editpart的入口方法
     * @param editPart current editpart
     * @param direction 上下左右
     * @returns editpart目标editpart
     */
    public EditPart getRelativeEditPart(EditPart editPart, int direction) {
        // Returns null for every input, so callers must handle a missing target.
        return null;
    }

}

/*
 * Turns keyboard input on the decision table viewer into navigation, scrolling and direct editing.
 * Arrows and Enter become directions resolved through the focus part's
 * KeyBoardAccessibilityEditPolicy. Page Up/Down scroll the canvas by one visible height, and typed
 * characters or F2 send a direct edit request to the focus part. Anything not consumed falls back
 * to GraphicalViewerKeyHandler.
 */
package com.selnoto.bre.dteditor.ui.design;

import com.selnoto.bre.dteditor.ui.design.editparts.DecisionTableEditPart;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * @description 修改GraphicalViewerKeyHandler支持keyboard
 */
public class DTViewerKeyHandler extends GraphicalViewerKeyHandler {
    /**
     * Multiplier on the page height in scrollPage; 1.0 scrolls exactly one visible height.
     */
    private final double scaleFactor = 1.0;

    /**
     * Constructs a DTViewerKeyHandler with the given viewer.
     *
     * @param viewer the viewer
     */
    public DTViewerKeyHandler(GraphicalViewer viewer) {
        super(viewer);
    }

    /**
     * 重写keyPressed
     *
     * @param event - key event
     * @return 是否处理了该key
     */
    @Override
    public final boolean keyPressed(KeyEvent event) {
        // -1 means no direction, and then direction handling is skipped.
        int dir = -1;
        switch (event.keyCode) {
        case SWT.ARROW_UP:
            dir = PositionConstants.NORTH;
            break;
        case SWT.ARROW_DOWN:
            dir = PositionConstants.SOUTH;
            break;
        case SWT.ARROW_LEFT:
            dir = PositionConstants.WEST;
            break;
        case SWT.ARROW_RIGHT:
            dir = PositionConstants.EAST;
            break;
        case SWT.PAGE_UP:
            // If the viewer control is not a FigureCanvas, the key falls through to the
            // superclass.
            if (scrollPage(event, PositionConstants.NORTH)) {
                return true;
            }
            break;
        case SWT.PAGE_DOWN:
            if (scrollPage(event, PositionConstants.SOUTH)) {
                return true;
            }
            break;
        default: {
            char c = event.character;
            // Keys without a character (other than F2) and any Ctrl combination are left to the
            // superclass.
            if ((c == 0 && event.keyCode != SWT.F2) || (event.stateMask & SWT.CTRL) != 0) {
                break;
            }
            // Enter is treated as the down arrow instead of starting an edit.
            if (event.keyCode == SWT.CR) {
                dir = PositionConstants.SOUTH;
                break;
            }
            GraphicalEditPart part = getFocusEditPart();
            Request request = new Request();
            request.setType(RequestConstants.REQ_DIRECT_EDIT);

            // Typing 'a' puts 'a' under "key" in the request. F2, Delete and whitespace such as
            // space send the request with no key.
            if (event.keyCode != SWT.F2 && !Character.isWhitespace(c) && event.keyCode != SWT.DEL) {
                request.getExtendedData().put("key", Character.valueOf(c));
            }
            // dir stays -1 here, so control still goes on to super.keyPressed after the request.
            part.performRequest(request);
            break;
        }
        }

        if (dir != -1) {
            if (handleDirectionKey(event, dir)) {
                return true;
            }
        }

        return super.keyPressed(event);
    }

    /**
     * @description 当方向键为上下左右时，调用
     *
     * @param event
     * @param dir 上下左右
     * @return
     */
    private boolean handleDirectionKey(KeyEvent event, int dir) {
        int currentDir = dir;
        // 获取焦点Part
        GraphicalEditPart focusEditPart = getFocusEditPart();
        // 获取EditPolicy
        EditPolicy editPolicy = focusEditPart.getEditPolicy(KeyBoardAccessibilityEditPolicy.KEY);
        KeyBoardAccessibilityEditPolicy policy = (KeyBoardAccessibilityEditPolicy)editPolicy;
        // The table part itself always resolves downwards, whichever arrow was pressed.
        if (focusEditPart instanceof DecisionTableEditPart) {
            currentDir = PositionConstants.SOUTH;
        }
        // Without the policy, or with no neighbour in that direction, false lets the superclass
        // handle the arrow.
        if (policy != null) {
            EditPart target = policy.getRelativeEditPart(focusEditPart, currentDir);
            if (target != null) {
                // Ctrl+arrow asks the active editor's IKeyboardDrag adapter to move the focused
                // part instead of moving focus. With no such adapter, the method returns false.
                boolean isCtrlDown = (event.stateMask & SWT.CTRL) != 0;
                if (isCtrlDown) {
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    IEditorPart activeEditor =
                            workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                    Object adapter = activeEditor.getAdapter(IKeyboardDrag.class);
                    if (adapter instanceof IKeyboardDrag) {
                        ((IKeyboardDrag)adapter).performKeyboardDrag(focusEditPart, currentDir);
                        return true;
                    }
                } else {
                    // A plain arrow moves focus and selection to the neighbouring part.
                    navigateTo(target, event);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 上下翻页
     * @param event
     * @param direction PositionConstants.NORTH 向上，其他向下
     * @return
     */
    private boolean scrollPage(KeyEvent event, int direction) {
        // Only a FigureCanvas is scrolled here; other controls report the key as unhandled.
        if (!(getViewer().getControl() instanceof FigureCanvas)) {
            return false;
        }
        FigureCanvas canvas = (FigureCanvas)getViewer().getControl();
        Point pt = canvas.getViewport().getViewLocation();
        // Rectangle.SINGLETON is a shared instance filled by getClientArea, so its height is read
        // right away.
        Rectangle view =
                canvas.getViewport().getClientArea(Rectangle.SINGLETON).scale(scaleFactor);
        if (direction == PositionConstants.NORTH) {
            // For example, with the view at y=300 and a client height of 400, Page Down calls
            // scrollToY(700) and Page Up calls scrollToY(-100).
            canvas.scrollToY(pt.y - view.height);
        } else {
            canvas.scrollToY(pt.y + view.height);
        }
        return true;
    }

}

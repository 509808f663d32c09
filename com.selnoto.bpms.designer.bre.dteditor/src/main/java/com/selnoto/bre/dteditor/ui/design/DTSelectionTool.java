package com.selnoto.bre.dteditor.ui.design;

import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class DTSelectionTool extends SelectionTool {

    public DTSelectionTool() {
        super();
    }
    
    /**
     *  '.' 或 '>'（不按 Ctrl/Alt）时交给viewer的KeyHandler处理
     * @param event
     * @return
     */
    private boolean acceptTraverseHandle(KeyEvent event) {
        // state mask 49: initial or accessible-drag states
        return (event.character == '.' || event.character == '>')
                && isInState(49)
                && (event.stateMask & (SWT.ALT | SWT.CTRL)) == 0;
    }
    
    @Override
    protected boolean handleKeyDown(KeyEvent e) {
        if (isHoverActive()) handleHoverStop(); // GEF 3.2 keeps resetHover() to its package: its two steps
        setHoverActive(false);
        if(acceptTraverseHandle(e)){
            return getCurrentViewer().getKeyHandler() == null ? false :
                getCurrentViewer().getKeyHandler().keyPressed(e);
        }
        return super.handleKeyDown(e);
    }

}

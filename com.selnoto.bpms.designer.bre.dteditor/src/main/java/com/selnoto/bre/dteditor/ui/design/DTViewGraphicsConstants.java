/*
 * Holds the shared colours and fonts used to paint the decision table figures. They are created
 * once when the class is initialised and read through static fields.
 */
package com.selnoto.bre.dteditor.ui.design;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * This contains all constants that have to do with the decision table diagram.
 */
public final class DTViewGraphicsConstants {
    /**
     * Private constructor, because only the static fields are used.
     */
    private DTViewGraphicsConstants() {
    }

    public static final Display DISPLAY = Display.getDefault();

    public static final String SCALED_HANDLE_LAYER = "Scaled Handle Layer";

    /**
     * 表格边框颜色
     */
    public static final Color GROUP_BORDER_COLOR = new Color(null, 118, 134, 164);
    /**
     * 表头背景色
     */
    public static final Color GROUP_HEADER_COLOR = new Color(null, 232, 240, 248);
    /**
     * 非表格边框颜色
     */
    public static final Color ELEMENT_BORDER_COLOR = new Color(null, 120, 152, 184);
    /**
     * Same RGB as GROUP_HEADER_COLOR but a separate Color object, so either can change without
     * affecting the other.
     */
    public static final Color ELEMENT_BACKGROUND_COLOR = new Color(null, 232, 240, 248);
    public static final Color ELEMENT_LABEL_COLOR = new Color(null, 80, 102, 144);
    /**
     * HEADER_CONTROLS_COLOR and HIGHLIGHT_CELL_COLOR share the light grey 220,220,220.
     */
    public static final Color HEADER_CONTROLS_COLOR = new Color(null, 220, 220, 220);
    public static final Color READONLY_BORDER_COLOR = new Color(null, 164, 164, 164);
    public static final Color RED = new Color(null, 255, 0, 0);

    /**
     * 表头背景色
     */
    public static final Color TABLE_HEADER_COLOR = new Color(null, 224, 233, 246);
    /**
     * 子节点背景色
     */
    public static final Color TABLE_NODE_COLOR = new Color(null, 232, 232, 232);
    /**
     * openl信息
     */
    public static final Color TABLE_MESSAGE_HEADING_COLOR = new Color(null, 230, 240, 245);
    /**
     * Cell colours are chosen by the cell's role (condition header, action, option) or by its
     * selected state.
     */
    public static final Color TABLE_CELL_SELECTION_COLOR = new Color(null, 238, 232, 170);
    public static final Color CONDITION_HEADER_COLOR = new Color(null, 239, 243, 255);
    public static final Color ACTION_CELL_COLOR = new Color(null, 245, 245, 245);
    public static final Color OPTION_HEADER_COLOR = new Color(null, 212, 221, 234);
    public static final Color OPTION_CELL_COLOR = new Color(null, 250, 250, 250);

    /**
     * A saturated blue that stands out against the pale cell tints, marking unused action headers.
     */
    public static final Color UNUSED_ACTION_HEADER_COLOR = new Color(null, 0, 153, 232);
    public static final Color HIGHLIGHT_CELL_COLOR = new Color(null, 220, 220, 220);

    /**
     * labelword
     */
    public static final Color READONLY_BACKGROUND_COLOR = ColorConstants.white;
    /**
     * These three reuse draw2d's shared ColorConstants instead of allocating new Color objects.
     */
    public static final Color READONLY_LABEL_COLOR = ColorConstants.gray;
    public static final Color LABEL_COLOR = ColorConstants.black;

    /**
     * Fonts are built on Display.getCurrent(), the display of the thread that first loads this
     * class. Sizes are in points, and SMALL_FONT at 6 is the smallest.
     */
    public static final Font SMALL_FONT = new Font(Display.getCurrent(), "Tahoma", 6, SWT.NORMAL);
    public static final Font SMALL_BOLD_FONT = new Font(Display.getCurrent(), "Tahoma", 8, SWT.BOLD);
    public static final Font MEDIUM_FONT = new Font(Display.getCurrent(), "Tahoma", 10, SWT.NORMAL);
    public static final Font MEDIUM_BOLD_FONT = new Font(Display.getCurrent(), "Tahoma", 10, SWT.BOLD);
    /**
     * The Courier New variants give fixed-width text at 8 points.
     */
    public static final Font MONOSPACE_SMALL_FONT = new Font(Display.getCurrent(), "Courier New", 8, SWT.NORMAL);
    public static final Font MONOSPACE_SMALL_BOLD_FONT = new Font(Display.getCurrent(), "Courier New", 8, SWT.BOLD);
}

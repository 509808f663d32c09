/*
 * Text cell editor for a decision-table node, with a date picker that opens below the cell's
 * label. For date-option columns the picker opens when the editor is built, and a picked date
 * replaces the text; otherwise F3 opens it, and a picked date is inserted at the caret. A
 * double-click on a day writes the date using StringUtil.getDateFormat; Escape hides the picker
 * without saving. Focus listeners on the text and the picker defer ending the edit until the focus
 * has left both.
 */
package com.selnoto.bre.dteditor.ui.design.directedit;

import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;

public class SettableTextCellEditor extends TextCellEditor {

   /**
    * Created on first use by call, then hidden and shown again rather than rebuilt.
    */
   private DateTime calendar;
   /**
    * True for date-option columns: the picker opens at once, a picked date replaces the whole
    * text, and F3 does nothing.
    */
   private boolean options;
   private Rectangle boundingRectangle;
   private DTNodeEditPart nodeEditPart;
   
   public SettableTextCellEditor(Composite composite, int style, boolean options, DTNodeEditPart nodeEditPart) {
      super(composite, style);
      this.addKeyListener(composite);
      this.options = options;
      this.nodeEditPart = nodeEditPart;
      setBoundingRectangle();
      if (options) {
         // Dates
         this.call(composite);
      }
   }
   
   /**
    * Moves the label's text bounds to absolute coordinates, then shifts them left by their width
    * and down by their height. Bounds (100,50,40,12) become x 60, y 62, where the picker's
    * top-left corner goes.
    */
   private void setBoundingRectangle() {
      Label label = nodeEditPart.getLabelFigure();
      this.boundingRectangle = label.getTextBounds();

      label.getParent().translateToAbsolute(boundingRectangle);
      boundingRectangle.x -= boundingRectangle.width;
      boundingRectangle.y += boundingRectangle.height;
   }
   
   public void setDirty(){
      this.valueChanged(true, true);
   }

   /**
    * Measures, with the picker's font, every short weekday name and every day number from the
    * calendar's minimum to its maximum. It returns the tallest extent as the height of one grid
    * row.
    */
   private int getCellHt() {     
       GC gc = new GC(calendar);
       int width = 0;
       int height = 0;
       
       DateFormatSymbols  formatSymbols = new DateFormatSymbols();
       String[] days = formatSymbols.getShortWeekdays();
       for (int i = 0; i < days.length; i++) {
           Point extent = gc.stringExtent(days[i]);
           width = Math.max(width, extent.x);
           height = Math.max(height, extent.y);
       }
       
       Calendar cal = Calendar.getInstance();
       int firstDay = cal.getMinimum(Calendar.DATE);
       int lastDay = cal.getMaximum(Calendar.DATE);
       for (int day = firstDay; day <= lastDay; day++) {
           Point extent = gc.stringExtent(String.valueOf(day));
           width = Math.max(width, extent.x);
           height = Math.max(height, extent.y);
       }
       gc.dispose();
       
       return height;
}

    /**
     * Month and year joined by "_", updated on each selection. A double-click commits only when
     * the last selection left month and year unchanged, so paging to another month does not pick a
     * date.
     */
    String currYear = "";
    String prevYear = "";

    
    /**
     * Later calls only show the existing picker again and keep its last state.
     */
    private void call(Composite parent){
       if (calendar != null) {
          // the picker of an earlier F3 is shown again
          calendar.setVisible(true);
          return;
       }
       calendar = new  org.eclipse.swt.widgets.DateTime(parent, getStyle() | SWT.BORDER);
       calendar.addMouseListener(new MouseAdapter() {
           public void mouseDoubleClick(MouseEvent e) {
               // The day grid is 7 columns by 6 rows, plus one header row for weekday names.
               Point numDays = new Point(7,6);
               int eventY = e.y;

               Point allCellsSize = calendar.computeSize( SWT.DEFAULT, SWT.DEFAULT);

               int cellht = getCellHt();
               // Estimates the height above the day grid: total height minus 7 rows. Height 200
               // with rows of 15 gives 200 - 105 = 95, so double-clicks at y 95 or above that line
               // are ignored.
               int buttonSize = allCellsSize.y - (cellht * (1 + numDays.y));

               calendar.getBorderWidth();

               // Only complete the selection when month and year did not change since the previous selection
               if (eventY > buttonSize && prevYear.equals(currYear)) {
                   calendarEditDone(true);
               }
           }
       });
       calendar.addSelectionListener(new SelectionAdapter() {
           @Override
           public void widgetSelected(SelectionEvent e) {
               prevYear = currYear;
               currYear = "" +  calendar.getMonth() + "_" + calendar.getYear();
           }
       });
       calendar.addFocusListener(new FocusAdapter() {
           public void focusLost(FocusEvent e) {              
               SettableTextCellEditor.this.editDoneUnlessFocused();
           }
       });
       calendar.addKeyListener(new KeyAdapter() {
           public void keyPressed(KeyEvent e) {
               if (e.character == SWT.ESC) {
                   calendarEditDone(false);
               }
           }
       });
       // The picker is laid out at its preferred size at the shifted corner, which assumes the
       // parent lets it overlap other controls.
       Point size = calendar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
       calendar.setBounds(boundingRectangle.x, boundingRectangle.y, size.x, size.y);

    }

    private void addKeyListener(final Composite parent) {
       // Listeners on the text: F3 opens the picker, Escape hides it, and losing focus may end the
       // edit.
       text.addKeyListener(new KeyAdapter() {
           public void keyPressed(KeyEvent event) {
              if (event.keyCode == SWT.F3) {
                 // F3 opens the date picker when it is not already shown for date options
                 if (!options) {
                    SettableTextCellEditor.this.call(parent);
                 }
              }
              if (event.character == SWT.ESC) {
                 calendarEditDone(false);
              }
           }
       });
       text.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            editDoneUnlessFocused();
        }
    });
   }

   /**
    * Once the focus has moved: when it is neither in the text nor in the date picker, the picker goes and the
    * editor applies its value. The focus that moves between the two keeps both up.
    */
   private void editDoneUnlessFocused() {
      // Deferred so the check sees the control that gained focus rather than the one losing it.
      // Nothing happens once the picker has been disposed.
      Display.getCurrent().asyncExec(new Runnable() {
         public void run() {
            if (calendar != null && calendar.isDisposed()) {
               return;
            }
            boolean inText = !text.isDisposed() && text.isFocusControl();
            if (!inText && (calendar == null || !calendar.isFocusControl())) {
               calendarEditDone(false);
               // Calls TextCellEditor's own focusLost, because this class turns that hook into a
               // no-op.
               SettableTextCellEditor.super.focusLost();
            }
         }
      });
   }

   /**
    * The text's focus listener ends the edit, once it knows where the focus went
    */
   @Override
   protected void focusLost() {
   }

   /**
    * With save, builds a Calendar from the picker's year, month and day (a zero-based month, as
    * both APIs use) and formats it. The picker is hidden in either case.
    */
   private void calendarEditDone(boolean save) {
       if (save) {
           Calendar cal = Calendar.getInstance();

           cal.set(Calendar.YEAR, calendar.getYear());
           cal.set(Calendar.MONTH, calendar.getMonth());
           cal.set(Calendar.DATE, calendar.getDay());

           String dateVal = StringUtil.getDateFormat().format(cal.getTime());
           if (options) {
              // Options, replace the whole text with the picked date
              text.setText(dateVal);
           }
           else {
              // Text.insert replaces any selected text at the caret with the date.
              text.insert(dateVal);
           }
           // the picked date is applied from the text
           text.setFocus();
       }
       // Focus has returned to the text, so the deferred focus check keeps the edit open after the
       // picker hides.
       if (calendar != null && calendar.isVisible()) {
           calendar.setVisible(false);
       }
   }
   
   /**
    * Returns null until the picker has been opened once.
    */
   public DateTime getCalendar() {
      return calendar;
   }
}

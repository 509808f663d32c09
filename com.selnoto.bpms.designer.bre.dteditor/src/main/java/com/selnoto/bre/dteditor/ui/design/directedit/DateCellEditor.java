/*
 * A JFace cell editor that edits a date held as a string, using an SWT DateTime drop-down.
 * doSetValue parses the string with StringUtil's date format and copies year, month and day into
 * the widget. doGetValue builds the string back from those fields with the same format. A double
 * click below the header area applies the value and closes the editor. Losing focus closes it,
 * Escape cancels, and Tab deactivates. The calendar field is set only in createControl, so values
 * are read and written only after the control exists.
 */
package com.selnoto.bre.dteditor.ui.design.directedit;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class DateCellEditor extends CellEditor {

	private DateTime calendar;
	private static final int defaultStyle = SWT.DROP_DOWN;
	/**
	 * Clicks with y below this many pixels count as the month/year header, so a double click there
	 * does not apply the value.
	 */
	private static final int CALENDAR_HEADER_HEIGHT = 50;
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	/**
	 * Only sets the style; no widget exists until the editor is created on a parent.
	 */
	public DateCellEditor() {
		setStyle(defaultStyle);
	}

	public DateCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	public DateCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}

	protected void doSetFocus() {
		if (calendar != null) {
			calendar.setFocus();
		}
	}

	protected Control createControl(Composite parent) {
		calendar = new DateTime(parent, getStyle()|SWT.BORDER);
		
		calendar.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				
				// A double click on the calendar is a Ok.
				if (e.count > 1 && e.y >= CALENDAR_HEADER_HEIGHT) {
					
					// value has been selected
					fireApplyEditorValue();
					// The value is applied while the editor is still active, then the editor
					// closes.
					deactivate();
				}

			}

			// A double click on the calendar is a Ok.
			public void mouseDoubleClick(MouseEvent e) {
				fireApplyEditorValue();
				deactivate();
			}

		});
		
		calendar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The guard skips deactivating an editor that a double click or Tab already
				// closed.
				if (DateCellEditor.this.isActivated()) {
					DateCellEditor.this.deactivate();
				}
			}
		});
		
		calendar.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Forwarding keyPressed makes Escape and Tab act on press rather than on release.
				keyReleaseOccured(e);
			}
		});
		return calendar;
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.character == '\u001b') { // Escape character
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab key
			deactivate();
		}
	}

	protected void doSetValue(Object value) {
		try {
			// If parsing fails, the widget keeps its previous date and the error is logged only at
			// debug level.
			Date date = StringUtil.getDateFormat().parse((String) value);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			calendar.setYear(cal.get(Calendar.YEAR));
			// Calendar.MONTH and DateTime months are both zero-based, so no shift is needed; for
			// example, March is 2 in both.
			calendar.setMonth(cal.get(Calendar.MONTH));
			calendar.setDay(cal.get(Calendar.DAY_OF_MONTH));

		} catch (ParseException pe) {
			if( LOGGER.isDebugEnabled() ) {
				LOGGER.debug(pe.getMessage(),pe);
			}
		}
	}

	protected Object doGetValue() {
		// getInstance starts at the current moment, so the time-of-day fields keep the current
		// time; whether they appear depends on StringUtil's format.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, calendar.getYear());
		cal.set(Calendar.MONTH, calendar.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, calendar.getDay());

		return StringUtil.getDateFormat().format(cal.getTime());
	}
}

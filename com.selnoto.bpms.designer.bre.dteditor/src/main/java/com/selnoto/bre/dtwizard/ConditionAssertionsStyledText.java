/*
 * Adds line-based behaviour to a StyledText that holds one condition assertion per line: it
 * highlights the caret line, strips blank lines, flags and strikes out repeated lines, and checks
 * or quotes each line against a header's return type. getDuplicates fills a map from line index to
 * duplicate flag, and underLineDuplicates reads that map, so getDuplicates has to run first after
 * the text changes. Validation goes through a ValidationUtil that the caller supplies.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.ui.design.DTViewGraphicsConstants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.ValidationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Display;

public class ConditionAssertionsStyledText {
	private  StyledText valueText = null;
	 /**
	  * Maps a line index to true for each line that repeats an earlier non-blank line, and is
	  * rebuilt on every getDuplicates call.
	  */
	 private Map<Integer, Boolean> textLineVsDups = new HashMap<Integer, Boolean>();

	public ConditionAssertionsStyledText(StyledText valueText) {
		this.valueText = valueText;
	}

	public void setFocus() {
		// Highlights the last line and puts the caret at its start, and because StyledText reports
		// at least one line, noLines - 1 is never negative.
		int noLines = valueText.getLineCount();
		valueText.setLineBackground(noLines - 1, 1,
				DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR);
		valueText.setFocus();
		int offset = valueText.getOffsetAtLine(noLines - 1);
		valueText.setCaretOffset(offset);
	}

	public void setLineBackGrd() {
		Display display = valueText.getDisplay();

		int caretOffset = valueText.getCaretOffset();
		int lineNo = valueText.getLineAtOffset(caretOffset);

		valueText.setLineBackground(0, lineNo, display.getSystemColor(SWT.COLOR_WHITE));
		valueText.setLineBackground(lineNo, 1,
				DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR);
		// Skipped when the caret is on the last line, where the count of remaining lines would be
		// zero.
		if (valueText.getLineCount() != lineNo + 1)
			valueText.setLineBackground(lineNo + 1, valueText.getLineCount()
					- (lineNo + 1), display.getSystemColor(SWT.COLOR_WHITE));
		display.update();
	}

	/**
	 * Removes the blank lines in the text area
	 */
	public String remBlankLines() {
		int caretOffset = valueText.getCaretOffset();

		StyledTextContent textContent = valueText.getContent();

		String eachValue = "";
		StringBuffer newText = new StringBuffer("");

		// The widget text is left unchanged, and only trimmed non-blank lines are returned, each
		// ending in a newline; for example, "  a ", "", "b" gives "a\nb\n".
		for (int iCount = 0; iCount < textContent.getLineCount(); iCount++) {
			eachValue = (textContent.getLine(iCount)).trim();
			if (!eachValue.equals("")) {
				newText.append(eachValue);
				newText.append("\n");
			}
		}
		valueText.setCaretOffset(caretOffset);
		return newText.toString();
	}
	
	/**
	 * Strikes out the duplicated values in the text area
	 */
	public void underLineDuplicates() {

        Display display = valueText.getDisplay();
        String text;
        int start;
        int noLines = valueText.getLineCount();
        StyleRange strikeStyle = new StyleRange();
        StyledTextContent textContent = valueText.getContent();
        strikeStyle.strikeout = true;        
        for (int iCount = 0; iCount < noLines; iCount++) {
            text = textContent.getLine(iCount);
            start = valueText.getOffsetAtLine(iCount);
            // Only the lines flagged by the last getDuplicates call are struck out, and because
            // the flags are keyed by line index, getDuplicates should be rerun whenever lines are
            // added or removed.
            Boolean isDup = textLineVsDups.get(iCount);
            if(isDup != null && isDup == true){
                strikeStyle.start = start;
                strikeStyle.length = text.length();
                valueText.setStyleRange(strikeStyle);
            }
        }
        display.update();
    }
	
	   /**
     * Gets the duplicated values in the text area
     */
    public boolean getDuplicates(){
        // Cleared first so that flags left from earlier text do not survive.
        textLineVsDups.clear();     
        String text;
        int noLines = valueText.getLineCount();
        String trimText = "";
        boolean isDupsExists = false;
        StyledTextContent textContent = valueText.getContent();
        String currLine = null;
        String currLineTrim = null;
        for (int iCount = 0; iCount < noLines; iCount++){
            text = textContent.getLine(iCount);
            trimText = text.trim();
            for(int iLoop = iCount+1; !"".equals(trimText) && iLoop < noLines; iLoop++){
                // A line already flagged as a copy skips its own scan, since the earlier original
                // has already flagged the copies that follow it.
                Boolean isDup = textLineVsDups.get(iCount);
                if(isDup == null || isDup == false){
                    currLine = textContent.getLine(iLoop);
                    currLineTrim = currLine.trim();
                    if(trimText.equals(currLineTrim)){
                        isDupsExists = true;
                        textLineVsDups.put(iLoop, true);
                    }
                }
            }
            
        }
        return isDupsExists;
    }
	
    /**
     * Gets the current line of the cursor present in the text area 
     */
    public String  getCurrentLine() {
        int caretOffset = valueText.getCaretOffset();
        int lineNo = valueText.getLineAtOffset(caretOffset);

        StyledTextContent textContent = valueText.getContent();
        String currentLine = textContent.getLine(lineNo);
        
        return currentLine;
        
    }
    
    /**
     * Returns the collected error messages, each followed by a newline, or null when no line has
     * an error; for String headers no error is collected and the line is rewritten instead.
     */
    public String validateAssertions(String header, ValidationUtil valUtil) {
        StringBuilder errMsg = new StringBuilder();

        int noLines = valueText.getLineCount();
        StyledTextContent textContent = valueText.getContent();
        for (int iCount = 0; iCount < noLines; iCount++) {

            String text = textContent.getLine(iCount).trim();
            if (text.length() == 0) {
                continue;
            }
            // The header has to contain "(" and end with the type, so "age(int)" gives returnType
            // "int" and headerExp "age".
            String returnType = header.substring(header.indexOf("(") + 1, header.length() - 1);
            String headerExp = header.substring(0, header.indexOf("("));
            if ("String".equals(returnType)) {
                // Splits on "+" with any surrounding spaces, so "abc + name" gives "abc" and
                // "name", and each part that getError rejects is wrapped by encloseStringInQuotes
                // and written back in place.
                String[] parsedText = text.split("\\s*\\Q+\\E\\s*");
                StringBuilder replacingText = new StringBuilder(text);
                int lastReplacedInd = 0;
                for(String word: parsedText) {
                    // lastReplacedInd moves past each written part, so with "a + a" the second
                    // part replaces the second occurrence rather than the first one again.
                    lastReplacedInd = replacingText.indexOf(word, lastReplacedInd);
                    int length = word.length();
                    List<String> err = valUtil.getError(word, returnType, headerExp);
                    if(null != err && err.size() > 0) {
                        word = StringUtil.encloseStringInQuotes(word);
                    }
                    replacingText.replace(lastReplacedInd, lastReplacedInd + length, word);
                    lastReplacedInd = lastReplacedInd + word.length();
                }
                // Replaces the whole original line with the rewritten text, and since no newline
                // is added, the line count and noLines still agree.
                int start = textContent.getOffsetAtLine(iCount);
                valueText.replaceTextRange(start, textContent.getLine(iCount).length(), replacingText.toString());
                continue;
            }
            // For other types, the operator prefix that getCompOperOfExpr returns is cut off by
            // its length, and only the rest is passed to getError.
            String opr = StringUtil.getCompOperOfExpr(text);
            text = text.substring(opr.length());
            List<String> err = valUtil.getError(text, returnType, headerExp);
            if (err != null) {
                for (int iErrCount = 0; iErrCount < err.size(); iErrCount++) {
                    errMsg.append(err.get(iErrCount)).append("\n");
                }
            }
        }
        if(errMsg.length() != 0) {
            return errMsg.toString();
        }
        return null;
    }
}

/*
 * Scans a decision table for condition columns whose cell values leave gaps or overlap, and
 * collects DTError warnings. visitDecisionTable must run first to store the table. Each
 * visitDecisionNode call then checks one node's children as a single column, judged by the first
 * child's header. Missing values are found with MissingAndOverlapExpFinder for types other than
 * String and Boolean. Overlaps go to StringOverlapFinder, BooleanOverlapFinder or that same
 * finder, chosen by return type. Overlaps in a non-final condition column are kept in
 * allOverlapValues and reported only when a later column confirms them, after chkSalience filters
 * the rows.
 */
package com.selnoto.bre.dtverifier;

import com.selnoto.bre.dtbuilder.Messages;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTVisitor;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DTAssertionOverlapVisitor implements IDTVisitor {

    /**
     * Accumulates across every visited node; getWarnings hands out this same list.
     */
    private List<DTError> warnings = new ArrayList<DTError>();
    /**
     * Set by visitDecisionTable; visitDecisionNode dereferences it, so that call must come first.
     */
    private DecisionTable decisionTable = null;
    /**
     * Row sets, sorted smallest first, that overlapped in the latest non-final condition column
     * and wait to be rechecked in the next column; they are replaced, not merged, each time such a
     * column is processed.
     */
    private List<TreeSet<Integer>> allOverlapValues = new ArrayList<TreeSet<Integer>>();
    /**
     * Separator between row numbers in the row strings stored on each DTError, e.g. "2:5:", which
     * keeps a trailing separator.
     */
    private static final String MISS_OVERLAP_WARN_LINE_SEP = ":";

    

    public void visitDecisionTable(final DecisionTable dt) {
        decisionTable = dt;
    }

    public final void visitDecisionHeader(final DTHeader header) {
        //not used	
    }

    /**
     * Joins the non-null warnings in the set's iteration order with "  ," between them, so {a, b}
     * can give "a  ,b"; a null or empty set gives an empty string.
     */
    private String appendWarnings(final Set<String> warnSet) {
        String appStr = "";
        if ((warnSet == null) || (warnSet.isEmpty())) {
            return appStr;
        }
        Iterator<String> warnIter = warnSet.iterator();
        boolean isFirst = true;
        while (warnIter.hasNext()) {
            String currWarn = warnIter.next();
            if (currWarn == null) {
                continue;
            }
            if (!isFirst) {
                appStr = appStr + "  ,";
            }
            appStr += currWarn;
            isFirst = false;

        }

        return appStr;
    }

    /**
     * Returns the stored set whose smallest row (TreeSet.first()) is nodeRow, or null. With
     * {3,5,7} stored, row 3 yields that set, while rows 5 and 4 yield null.
     */
    private Set<Integer> getRowsToChk(final int nodeRow) {
        if ((allOverlapValues != null) && !(allOverlapValues.isEmpty())) {
            for (int iCount = 0; iCount < allOverlapValues.size(); iCount++) {
                TreeSet<Integer> currOverlap = allOverlapValues.get(iCount);
                if (currOverlap.contains(nodeRow)
                        && (currOverlap.first().intValue() == nodeRow)) {
                    return currOverlap;
                }
            }
        }
        return null;
    }

    /**
     * Same match as getRowsToChk, returned as a boolean: true when nodeRow opens a stored overlap
     * set, which tells visitDecisionNode to recheck those rows in the current column.
     */
    private boolean isOverlapFoundForPrevColumns(final int nodeRow) {
        if ((allOverlapValues != null) && !(allOverlapValues.isEmpty())) {
            for (int iCount = 0; iCount < allOverlapValues.size(); iCount++) {
                TreeSet<Integer> currOverlap = allOverlapValues.get(iCount);
                if (currOverlap.contains(nodeRow)
                        && (currOverlap.first().intValue() == nodeRow)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when nodeRow lies inside a stored set but is not its first row; with {3,5,7}, rows 5
     * and 7 qualify, and their cells are kept out of the fresh overlap comparison.
     */
    private boolean isOverlapAlreadyChecked(final int nodeRow) {
        if ((allOverlapValues != null) && !(allOverlapValues.isEmpty())) {
            for (int iCount = 0; iCount < allOverlapValues.size(); iCount++) {
                TreeSet<Integer> currOverlap = allOverlapValues.get(iCount);
                if (currOverlap.contains(nodeRow)
                        && (currOverlap.first().intValue() != nodeRow)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any assertion is a wildcard per StringUtil; false for a null or empty list.
     */
    private boolean chkForWildCard(final List<String> assertions) {
        if ((assertions != null) && !(assertions.isEmpty())) {
            for (int iCount = 0; iCount < assertions.size(); iCount++) {
                String nodeExp = assertions.get(iCount);
                boolean wildCard = StringUtil.isExpWildCard(nodeExp);
                if (wildCard) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Checks one node's children as a condition column, first for missing values and then for
     * overlaps, and either updates allOverlapValues or adds warnings.
     */
    public final void visitDecisionNode(final DTNode node) {

        // Becomes true once a child's row opens a stored overlap set. It stays true for the
        // remaining children and switches the overlap check to the stored rows.
        boolean overlappingAlreadyFound = false;
        // Smallest row of that stored set, used to fetch the set again through getRowsToChk.
        int toChkFirstRow = -1;
        // Reassigned for each child, so the last child's column is used for the stored-row
        // lookups.
        int nodeColumn = -1;
        // Set only on the carried-over path when the stored rows overlap again in this column; it
        // then forces reporting instead of deferring.
        boolean wildCardFound = false;
        // Rows covered by wildcard cells, each cell counted over its full span.
        Set<Integer> wildCardOverlapList = new HashSet<Integer>();

        // A node whose header id is -1 skips this test; nodes under Action or Options headers are
        // skipped entirely.
        if (node.getHeaderId() != -1) {
            DTHeader currheader = decisionTable.getHeaderOfNode(node);
            if (currheader == null) {
                return;
            }
            if ((currheader.getHeaderType() == DTHeaderTypeEnum.Action)
                    || (currheader.getHeaderType() == DTHeaderTypeEnum.Options)) {
                return;
            }

        }

        List<List<Integer>> overlappingRowNosList = new ArrayList<List<Integer>>();

        String missingRowNos = "";
        List<String> missingassertions = new ArrayList<String>();
        List<String> overlapAssertions = new ArrayList<String>();
        List<DTNode> childNodes = node.getChildren();
        List<DTNode> overlapNodes = new ArrayList<DTNode>();

        if ((childNodes == null) || (childNodes.isEmpty())) {
            return;
        }
        // The first child's header stands for the whole column: Action children leave no
        // conditions to compare, and its return type picks the finders below.
        DTHeader header = decisionTable.getHeaderOfNode(childNodes.get(0));
        if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
            return;
        }
        String returnType = header.getReturnType();
        // Zero-based position of the header; warnings report headerId + 1 as the column number.
        int headerId = decisionTable.getHeaders().indexOf(header);

        int chldNodesSize = childNodes.size();
        for (int iCount = 0; iCount < chldNodesSize; iCount++) {

            DTNode currNode = childNodes.get(iCount);
            int nodeRow = decisionTable.getNodeRow(currNode);
            nodeColumn = decisionTable.getNodeColumn(currNode);
            // A row that is the smallest in a stored set means earlier columns already found these
            // rows overlapping; the stored rows, not these children, are compared below.
            if (isOverlapFoundForPrevColumns(nodeRow)) {
                overlappingAlreadyFound = true;
                toChkFirstRow = nodeRow;
            }
            String nodeExp = currNode.getExpression();
            // Every child enters the missing-value check, whatever the stored overlaps are.
            missingassertions.add(nodeExp);
            // Leaves out the triggering child, every later child once the flag is set, and rows
            // inside a stored set that they do not open.
            if (!overlappingAlreadyFound && !isOverlapAlreadyChecked(nodeRow)) {
                overlapAssertions.add(nodeExp);
            }
            // A wildcard cell spanning 3 rows from row 4 marks rows 4, 5 and 6.
            if (StringUtil.isExpWildCard(nodeExp)) {
                int span = currNode.getSpan();

                for (int iLoop = 0; iLoop < span; iLoop++) {
                    wildCardOverlapList.add(nodeRow + iLoop);
                }
            }
            // Builds e.g. "2:5:9:" for three children, which is stored unchanged on the
            // missing-value warning.
            missingRowNos = missingRowNos + nodeRow
                    + MISS_OVERLAP_WARN_LINE_SEP;

        }

        // Missing values are computed only for types the range finder handles; String and Boolean
        // columns skip this check.
        if (StringUtil.showMissingAssertionWarn() && !(returnType.equals("String"))
                && !(returnType.equals("Boolean"))) {

            Map<String[], Integer> ranges = MissingAndOverlapUtil.getRanges(
                    missingassertions.toArray(new String[0]), returnType);
            MissingAndOverlapExpFinder finder = new MissingAndOverlapExpFinder(
                    ranges, returnType);
            Set<String> warnMissError = finder.getMissingValues();
            if ((warnMissError != null) && !(warnMissError.isEmpty())) {

                int columnNo = headerId + 1;
                String missErrStr = appendWarnings(warnMissError);
                Object[] messageArguments = { columnNo, missErrStr };
                DTError missErr = new DTError();
                missErr.setErrorMsg(Messages.bind(
                        Messages.missingAssertions, messageArguments));
                missErr.setColumnNo(columnNo);
                missErr.setOverlappingRowNos(missingRowNos);
                // Row -1 marks a warning that covers the column rather than one cell.
                missErr.setRowNo(-1);
                warnings.add(missErr);
            }

        }
        if (StringUtil.showOverlapAssertionWarn()) {

            int columnNo = headerId + 1;
            overlapNodes.clear();
            // Carried-over path: the wildcard rows and comparison nodes are rebuilt from the
            // stored rows, reading each row's cell in the current column; rows with no cell there
            // are skipped.
            if (overlappingAlreadyFound) {
                wildCardOverlapList.clear();
                Set<Integer> rowsToChk = getRowsToChk(toChkFirstRow);
                Iterator<Integer> rowsIter = rowsToChk.iterator();
                while (rowsIter.hasNext()) {
                    int currRow = rowsIter.next();
                    DTNode posNode = decisionTable.getNode(currRow, nodeColumn);
                    if (posNode == null) {
                        continue;
                    }
                    String nodeExp = posNode.getExpression();
                    overlapAssertions.add(nodeExp);
                    overlapNodes.add(posNode);
                    if (StringUtil.isExpWildCard(nodeExp)) {
                        int wldCardSpan = posNode.getSpan();

                        for (int iLoop = 0; iLoop < wldCardSpan; iLoop++) {
                            wildCardOverlapList.add(currRow + iLoop);
                        }
                    }

                }
            } else {
                // On the fresh path, the finders' indexes refer to positions in childNodes.
                overlapNodes.addAll(childNodes);
            }

            List<TreeSet<Integer>> tempSet = new ArrayList<TreeSet<Integer>>();

            Set<String> warnOverlapError = new HashSet<String>();
            List<Set<Integer>> lineNos = new ArrayList<Set<Integer>>();

            // The finders return sets of indexes into the comparison list; BooleanOverlapFinder
            // returns null for an empty list, which the null check below absorbs.
            if (returnType.equals("String")) {
                lineNos = StringOverlapFinder
                        .getOverlapLines(overlapAssertions);
            } else if (returnType.equals("Boolean")) {
                lineNos = BooleanOverlapFinder
                        .getOverlapLines(overlapAssertions);
            } else {
                // Range-based types yield a single set of overlapping indexes.
                Map<String[], Integer> ranges = MissingAndOverlapUtil.getRanges(
                        overlapAssertions.toArray(new String[0]),returnType);
                MissingAndOverlapExpFinder finder = new MissingAndOverlapExpFinder(
                        ranges, returnType);
                warnOverlapError = finder.getOverlappingValues();
                Set<Integer> overlappingLineNos = finder.getOverlapLines();
                lineNos.add(overlappingLineNos);
            }
            if (lineNos != null) {
                overlappingRowNosList.clear();
                Iterator<Set<Integer>> lineIter = lineNos.iterator();
                while (lineIter.hasNext()) {
                    Set<Integer> currSet = lineIter.next();

                    if ((currSet == null) || (currSet.isEmpty())) {
                        continue;
                    }

                    List<Integer> currOverlapRowNoList = new ArrayList<Integer>();
                    TreeSet<Integer> currTempSet = new TreeSet<Integer>();

                    Iterator<Integer> setIter = currSet.iterator();
                    Integer line;
                    DTNode currNode;
                    int iCount;
                    int nodeRow;
                    while (setIter.hasNext()) {
                        line = setIter.next();
                        // Each index maps through overlapNodes back to a row. E.g. index 1 for a
                        // node at row 4 with span 2 records row 4, and on the fresh path adds rows
                        // 4 and 5 to the row set.
                        currNode = overlapNodes.get(line);
                        nodeRow = decisionTable.getNodeRow(currNode);
                        currOverlapRowNoList.add(nodeRow);
                        int nodeSpan = currNode.getSpan();
                        
                        // On the carried-over path, any overlap that survives confirms the earlier
                        // one, so the rows are reported rather than stored again.
                        if(overlappingAlreadyFound) {
                        	wildCardFound = true;
                        } else {
                        	for (iCount = 0; iCount < nodeSpan; iCount++) {
                        		currTempSet.add(new Integer(nodeRow + iCount));
                        	}
                        }
                    }

                    overlappingRowNosList.add(currOverlapRowNoList);

                    tempSet.add(currTempSet);
                }
                // When any compared cell is a wildcard, every wildcard-covered row is added to
                // every overlap group and treated as overlapping with it.
                if (chkForWildCard(overlapAssertions)) {
                    
                    Iterator<Integer> wldCarditer = wildCardOverlapList
                            .iterator();
                    while (wldCarditer.hasNext()) {
                        Integer currInt = wldCarditer.next();
                        if ((overlappingRowNosList != null)
                                && (!overlappingRowNosList.isEmpty())) {
                            for (Iterator<List<Integer>> iter = overlappingRowNosList.iterator(); iter.hasNext(); ) {
                                List<Integer> curr = iter.next();
                                curr.add(currInt);
                            }
                        }
                        if ((tempSet != null)
                                && (!tempSet.isEmpty())) {
                            
                            for (Iterator<TreeSet<Integer>> iter = tempSet.iterator(); iter.hasNext(); ) {
                                Set<Integer> curr = iter.next();
                                curr.add(currInt);
                            }
                        }
                    }
                }
            }
            // Fresh overlaps in a non-final condition column are only candidates: they replace
            // allOverlapValues, an empty tempSet clears it, and they wait for the next column.
            // After a confirmed carried-over overlap, or in the last condition column, each group
            // becomes a warning if chkSalience keeps any of its rows.
            if (!(wildCardFound) && !isLastCondColumn(headerId)) {
                allOverlapValues.clear();
                if ((tempSet != null) && !(tempSet.isEmpty())) {
                    for (Iterator<TreeSet<Integer>> iter = tempSet.iterator(); iter.hasNext(); ) {
                        TreeSet<Integer> curr = iter.next();
                        allOverlapValues.add(curr);
                    }
                }
            } else if ((overlappingRowNosList != null)
                    && (!overlappingRowNosList.isEmpty())) {

                for (Iterator<List<Integer>> iter = overlappingRowNosList.iterator(); iter.hasNext(); ) {

                    List<Integer> curr = iter.next();
                    // chkSalience returns null unless rows share a salience value with a blank or
                    // differing action group, so a group it clears produces no warning.
                    Set<Integer> finalOverlapRules = chkSalience(curr);

                    String overlappingRowNos = "";
                    if ((finalOverlapRules != null)
                            && !(finalOverlapRules.isEmpty())) {
                        Iterator<Integer> overlap = finalOverlapRules
                                .iterator();
                        while (overlap.hasNext()) {
                            overlappingRowNos = overlappingRowNos
                                    + overlap.next() + MISS_OVERLAP_WARN_LINE_SEP;
                        }
                    }
                    if (!overlappingRowNos.equals("")) {

                        // E.g. "2:5:" becomes "2,5,", and cutting at the last comma leaves "2,5"
                        // for the message; the colon form stays on the DTError.
                        String ruleNosCommaSeparated = overlappingRowNos
                                .replaceAll(MISS_OVERLAP_WARN_LINE_SEP, ",");

                        ruleNosCommaSeparated = ruleNosCommaSeparated
                                .substring(0, ruleNosCommaSeparated
                                        .lastIndexOf(","));

                        Object[] messageArguments = { ruleNosCommaSeparated };
                        DTError overlapErr = new DTError();
                        overlapErr.setErrorMsg(Messages.bind(
                                Messages.overlappingAssertions,
                                messageArguments));
                        overlapErr.setColumnNo(columnNo);
                        overlapErr.setRowNo(-1);
                        overlapErr
                                .setOverlappingRowNos(overlappingRowNos);
                        warnings.add(overlapErr);
                    }
                }
            }
        }

    }

    /**
     * True only when the header right after headerIndex exists and is an Action header, i.e. the
     * last condition before the actions. The final header always gives false.
     */
    private boolean isLastCondColumn(final int headerIndex) {
        List<DTHeader> headers = decisionTable.getHeaders();
        int headerSize = headers.size();
        if ((headers == null) || (headerSize == 0)) {
            return false;
        }
        if (headerIndex < (headerSize - 1)) {

            DTHeader header = decisionTable.getHeaders().get(headerIndex + 1);
            if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
                return true;
            }
        }
        return false;

    }

    /**
     * Among overlapping rows, collects those that share a salience value and returns them unless
     * all share the same non-blank action group. E.g. rows 2, 5 and 8 with saliences 10, 10, 20
     * and groups A, B, A give chkForAct {2,5}; A and B differ, so {2,5} is returned. Otherwise
     * returns null.
     */
    private Set<Integer> chkSalience(final List<Integer> overlappingRowNos) {
        List<DTHeader> headers = decisionTable.getHeaders();
        boolean salFound = false;
        boolean actFound = false;
        int salHeaderColumn = -1;
        int actHeaderCol = -1;

        Map<String, Integer> salMap = new HashMap<String, Integer>();
        Map<Integer, String> actMap = new HashMap<Integer, String>();
        Set<Integer> chkForAct = new HashSet<Integer>();

        boolean error = false;

        // Scans headers right to left and stops once both a salience header and an action-group
        // header are found. The stored column is iCount, one more than the header's list index,
        // and stays -1 if not found.
        for (int iCount = headers.size(); iCount > 0; iCount--) {
            DTHeader currHeader = headers.get(iCount - 1);
            if (Constants.salienceOption.equals(currHeader.getExpression())) {
                salFound = true;
                salHeaderColumn = iCount;
            } else if (StringUtil.isHeaderActGroup(currHeader.getExpression())) {
                actFound = true;
                actHeaderCol = iCount;
            }
            if (salFound && actFound) {
                break;
            }
        }
        for (int iCount = 0; iCount < overlappingRowNos.size(); iCount++) {
            int currRow = (overlappingRowNos.get(iCount)).intValue();
            DTNode salNode = decisionTable.getNode(currRow, salHeaderColumn);
            DTNode actNode = decisionTable.getNode(currRow, actHeaderCol);
            // Rows lacking either cell take no part in the salience comparison.
            if ((salNode == null) || (actNode == null)) {
                continue;
            }
            String salExp = salNode.getExpression();
            String actExp = actNode.getExpression();
            // A repeated salience pairs this row with the first row seen with that value, and both
            // go into chkForAct.
            if (salMap.containsKey(salExp)) {
                chkForAct.add(currRow);
                chkForAct.add((salMap.get(salExp)));
            } else {
                salMap.put(salExp, new Integer(currRow));
            }
            actMap.put(new Integer(currRow), actExp);

        }
        if (!(chkForAct.isEmpty())) {

            Iterator<Integer> chkForActIter = chkForAct.iterator();
            // HashSet order picks the reference row, but the outcome does not depend on it: the
            // result is an error unless every row in chkForAct has the same non-blank action
            // group.
            String commActGroup = (actMap.get(chkForActIter.next()));
            if ("".equals(commActGroup)) {
                error = true;
            } else {
                while (chkForActIter.hasNext()) {

                    if (!(actMap.get(chkForActIter.next()))
                            .equals(commActGroup)) {
                        error = true;
                    }

                }
            }

        }
        if (error) {
            return chkForAct;
        } else {

            return null;
        }
    }

    /**
     * @return the warnings
     */
    public List<DTError> getWarnings() {
        return warnings;
    }


	
}

/*
 * Converts the project's DecisionTable into a Drools GuidedDecisionTable by acting as its visitor,
 * so call order matters. visitDecisionTable creates the target table. visitDecisionHeader adds a
 * column per header and collects the classes that node expressions mention. A node with header id
 * -1 ends the header phase: extra condition columns are added for those classes, and each
 * condition expression is mapped to its cell index. Later nodes fill currRow cell by cell and
 * close it at the last header, and getGDSTable turns the stored rows into the data array.
 */
package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTVisitor;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.drools.guvnor.client.modeldriven.dt.ActionSetFieldCol;
import org.drools.guvnor.client.modeldriven.dt.AttributeCol;
import org.drools.guvnor.client.modeldriven.dt.ConditionCol;
import org.drools.guvnor.client.modeldriven.dt.GuidedDecisionTable;

public class GDSTConvertVisitor implements IDTVisitor {

	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dtmodel");

	private GuidedDecisionTable gdsTable;

	private DecisionTable decisionTable = null;

	private int rowNumber = 0;
	private LinkedList<String> currRow = null;
	private List<LinkedList<String>> allRows = new ArrayList<LinkedList<String>>();
	private int noColumns = 0;

	/**
	 * Number of leading cells in every row: the rule number and the "Rule n" text set by
	 * createNewRow.
	 */
	private static final int BUFFER_ROW_SIZE = 2;

	/**
	 * Classes seen in condition and action columns; each one lacking a matching condition column
	 * later gets an extra condition column with no field.
	 */
	private Set<String> condNodeExpObjects = new HashSet<String>();
	private Set<String> actNodeExpObjects = new HashSet<String>();

	/**
	 * Stores the headers need to be added (Dummy-ones) as we need not address
	 * any of the nodes these headers contain.
	 * 
	 * @param dtHeader
	 *            the header whose nodes are checked
	 */
	private void chkColumnForDummyconds(DTHeader dtHeader) {
		// headerCount is still this header's position, because visitDecisionHeader increments it
		// only after this call.
		List<DTNode> nodes = this.decisionTable.getNodesOfHeader(headerCount);
		String returnType = dtHeader.getReturnType();
		DTHeaderTypeEnum headerType = dtHeader.getHeaderType();

		String headerExp = dtHeader.getExpression();
		if (headerType == DTHeaderTypeEnum.Action) {
			// The object is the text before the first ".", e.g. "Car" for "Car.price = x"; a
			// header with no "." makes substring throw.
			String objName = headerExp.substring(0, headerExp.indexOf("."));
			actNodeExpObjects.add(objName);
		}

		for (int iCount = 0; iCount < nodes.size(); iCount++) {
			String exp = nodes.get(iCount).getExpression();
			// Only compound expressions are scanned; the class names they mention go to the set
			// matching the header type.
			if (StringUtil.isCompExpression(exp, returnType)) {
				List<String> classNamesList = CompExpDTtoGDSTConvertor
						.getCompExpClassName(exp, returnType);
				if (classNamesList != null && !classNamesList.isEmpty()) {
					if (headerType == DTHeaderTypeEnum.Condition) {
						condNodeExpObjects.addAll(classNamesList);
					} else {
						actNodeExpObjects.addAll(classNamesList);
					}
				}
			}
		}
	}

	/**
	 * repCount counts repeats of an expression, and headerIdVsExp maps each header id to its
	 * possibly suffixed expression, which condition nodes use to find their cell.
	 */
	public Map<String, Integer> repCount = new HashMap<String, Integer>();
	public Map<Integer, String> headerIdVsExp = new HashMap<Integer, String>();
	private int headerId = -1;

	@Override
	public void visitDecisionHeader(DTHeader dtHeader) throws DTException {
		// Pre-incremented from -1, so the first header gets id 0, matching node header ids.
		this.headerId++;
		DTHeaderTypeEnum headerType = dtHeader.getHeaderType();
		String expression = dtHeader.getExpression().trim();
		/** For Condition Columns */
		if (headerType.equals(DTHeaderTypeEnum.Condition)) {
			ConditionCol col = new ConditionCol();
			// E.g. "Car.price" gives type "Car" and field "price"; only the first "." splits.
			String factType = expression.substring(0, expression.indexOf("."));
			col.factType = factType;
			String boundName = ParserUtil.getObjectVarName(factType);
			col.boundName = boundName;

			String factField = expression.substring(expression.indexOf(".") + 1);
			col.factField = factField;
			col.constraintValueType = 3;

			this.gdsTable.conditionCols.add(col);

			/** Check for Repetitions */
			if (this.repCount.containsKey(expression)) {
				int currCount = this.repCount.get(expression);
				repCount.put(expression, ++currCount);
				expression = expression + "_" + currCount;
			} else {
				this.repCount.put(expression, 0);
			}
			col.header = expression;
			this.headerIdVsExp.put(headerId, expression);
			chkColumnForDummyconds(dtHeader);
		} else if (headerType.equals(DTHeaderTypeEnum.Options)) {
			/** Handle Attribute Option Columns */
			AttributeCol attrCol = new AttributeCol();
			attrCol.attr = expression;
			attrCol.attr = Constants.DT_GDST_CONV.get(expression);
			this.gdsTable.attributeCols.add(attrCol);

			this.headerIdVsExp.put(headerId, expression);

		} else if (headerType.equals(DTHeaderTypeEnum.Action)) {
			ActionSetFieldCol ac = new ActionSetFieldCol();
			ac.header = expression;
			String factField = "";
			String boundName = expression.substring(0, expression.indexOf("."));
			// factField runs from after the first "." up to, but not including, the character just
			// before "=", e.g. "Car.price = x" gives "price"; with no "=" it stays empty.
			if (expression.indexOf("=") != -1)
				factField = expression.substring(expression.indexOf(".") + 1,
						expression.indexOf("=") - 1);
			ac.boundName = ParserUtil.getObjectVarName(boundName);
			ac.type = dtHeader.getReturnType();
			ac.factField = factField;

			this.gdsTable.actionCols.add(ac);

			this.headerIdVsExp.put(headerId, expression);
			chkColumnForDummyconds(dtHeader);

		}
		this.headerCount++;
	}

	private int headerCount = 0;
	Map<String, Integer> condsMap = new HashMap<String, Integer>();

	/**
	 * To add node expression objects as dummy headers to the GDST
	 */
	private void createNodeExpObjects() {
		// Condition-side classes are each inserted at the front, so later ones push earlier ones
		// right, while action-side classes are appended. chkConditionExists sees columns added
		// here, so a class in both sets gets one column.
		if (!this.condNodeExpObjects.isEmpty()) {
			Iterator<String> iter = this.condNodeExpObjects.iterator();
			while (iter.hasNext()) {
				String currObj = iter.next();
				if (!this.chkConditionExists(currObj)) {
					ConditionCol col = new ConditionCol();
					col.boundName = ParserUtil.getObjectVarName(currObj);
					// A null factField is how populateIndexMap tells these extra columns from real
					// ones.
					col.factField = null;
					col.constraintValueType = 3;
					col.factType = currObj;
					col.header = currObj;
					col.width = 0;

					LinkedList<ConditionCol> cols = new LinkedList<ConditionCol>();
					cols.addAll(this.gdsTable.conditionCols);
					cols.add(0, col);
					this.gdsTable.conditionCols = cols;
				}
			}
		}

		if (!this.actNodeExpObjects.isEmpty()) {
			Iterator<String> iter = this.actNodeExpObjects.iterator();
			while (iter.hasNext()) {
				String currObj = iter.next();
				if (!this.chkConditionExists(currObj)) {
					ConditionCol col = new ConditionCol();
					col.boundName = ParserUtil.getObjectVarName(currObj);
					col.factField = null;
					col.constraintValueType = 3;
					col.factType = currObj;
					col.header = currObj;
					col.width = 0;

					this.gdsTable.conditionCols.add(col);
				}
			}
		}
	}

	/**
	 * This populates the index map that stores the existine heders in the order
	 * as it comes
	 */
	private void populateIndexMap() {
		// Cleared so that repeat numbering restarts; real columns keep header order, so the
		// suffixes match those visitDecisionHeader assigned.
		this.repCount.clear();
		List<ConditionCol> cols = this.gdsTable.conditionCols;
		// Cell index is column position plus 6, e.g. one extra column at position 0 and then
		// "Car.price" at position 1 gives 7.
		int ignoreSize = 6;
		for (int iCount = 0; iCount < cols.size(); iCount++) {
			ConditionCol col = cols.get(iCount);
			if (col.factField != null) {
				String fact = col.factType + "." + col.factField;
				if (condsMap.containsKey(fact)) {
					int currCount = this.repCount.get(fact);
					currCount++;
					this.repCount.put(fact, currCount);
					fact = fact + "_" + currCount;
					this.condsMap.put(fact, iCount + ignoreSize);
				} else {
					this.condsMap.put(fact, iCount + ignoreSize);
					this.repCount.put(fact, 0);
				}
			} else {
				// Extra columns are keyed by cell index so convertToArray can fill them with the
				// class name in every row.
				this.dummyConds.put(iCount + ignoreSize, col.factType);
			}
		}

	}

	private void addBetweenDummyHeaders() {
	}

	@Override
	public final void visitDecisionNode(DTNode dtNode) {
		try {
			// The -1 node arrives after all headers, so extra columns and index maps are built
			// once from the full column list. The row is rebuilt because its width now counts the
			// extra columns.
			if (dtNode.getHeaderId() == -1) {
				// This is called only once for the first cell
				createNodeExpObjects();
				this.populateIndexMap();
				this.addBetweenDummyHeaders();
				// the rows are as wide as the dummy columns need
				currRow = createNewRow();
				return;
			}

			DTHeader header = decisionTable.getHeaderOfNode(dtNode);
			int index = dtNode.getHeaderId();
			int numHeaders = decisionTable.getHeaders().size();
			String nodeExpression = dtNode.getExpression().trim();
			String headerExpression = header.getExpression();
			String headerReturnType = header.getReturnType();
			DTHeaderTypeEnum headerType = header.getHeaderType();

			String exp;
			// Condition Nodes
			if (headerType.equals(DTHeaderTypeEnum.Condition)
					|| headerType.equals(DTHeaderTypeEnum.Action)) {
				String className = headerExpression.substring(0, headerExpression.indexOf("."));
				if (headerType.equals(DTHeaderTypeEnum.Condition)) {

					headerExpression = this.headerIdVsExp.get(index);
					// The suffixed expression stored for this header id sends repeated condition
					// headers to separate cells.
					index = this.condsMap.get(headerExpression);

					exp = CompExpDTtoGDSTConvertor.getCondExp(nodeExpression,
							headerReturnType, className);
					currRow.set(index, exp);
				} else if (headerType.equals(DTHeaderTypeEnum.Action)) {
					// Action Nodes
					index = 6 + index
							+ this.gdsTable.conditionCols.size()
							- this.condsMap.size(); // size() gives the number
													// of unique headers are
													// available
					exp = CompExpDTtoGDSTConvertor.getActGDSTExp(nodeExpression, headerReturnType, className);
					// The cell index is 6 plus the header id plus the number of extra columns,
					// since conditionCols.size() minus condsMap.size() counts the columns without
					// a field.
					currRow.set(index, exp);
				}

			} else if (headerType.equals(DTHeaderTypeEnum.Options)) {
				// Handling Options columns
				index = BUFFER_ROW_SIZE + index - numHeaders + BUFFER_ROW_SIZE
						+ BUFFER_ROW_SIZE;

				// The index here works out to 6 + headerId - numHeaders.
				exp = CompExpDTtoGDSTConvertor.getOptionGDSTExp(nodeExpression,
						headerReturnType);
				currRow.set(index, exp);
			}

			// If the node is the last on in the col, then the currRow is
			// completed and added to the set
			if (dtNode.getHeaderId() == (numHeaders - 1)) {
				// The last header's node closes the row: gaps are filled from the row above, the
				// row is stored, and a new row gets the next rule number.
				handleEmptyValues();
				rowNumber++;
				allRows.add(currRow);
				currRow = createNewRow();
			}

		} catch (Exception ex) {
			// A failure is logged and printed, that node's cell is not set, and the visit goes on.
			LOGGER.error(ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Compares the class name with each column's factType.
	 */
	private boolean chkConditionExists(String className) {
		List<ConditionCol> cols = this.gdsTable.conditionCols;
		for (int iCount = 0; iCount < cols.size(); iCount++) {
			ConditionCol currCol = cols.get(iCount);
			String boundName = currCol.factType;
			if (boundName.equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This can be used for doing the initializations.
	 * 
	 * @throws DTException
	 */
	@Override
	public final void visitDecisionTable(DecisionTable decisionTable)
			throws DTException {
		this.decisionTable = decisionTable;
		gdsTable = new GuidedDecisionTable();
		gdsTable.tableName = decisionTable.getName();
		// Sized before any extra columns exist; it is replaced at the -1 node.
		currRow = createNewRow();

	}

	/**
	 * Returns the Guided Decision Table Model object
	 * 
	 * @return the guided decision table with its data populated
	 */
	public GuidedDecisionTable getGDSTable() {
		// populate the data
		gdsTable.data = convertToArray(allRows);
		return gdsTable;
	}

	/**
	 * Handles the empty cells that are empty by copying values from immediate
	 * top
	 */
	private void handleEmptyValues() {
		// The first row has no row above, so its empty cells stay null.
		if (rowNumber == 0)
			return;

		for (int i = 0; i < noColumns; i++) {
			// The row above was filled the same way, so a value carries down through any run of
			// empty cells.
			if (currRow.get(i) == null) {
				LinkedList<String> prevRowVals = allRows.get(rowNumber - 1);
				currRow.set(i, prevRowVals.get(i));
			}
		}
	}

	/**
	 * Map that holds the dummy conditon columns to be added
	 */
	private Map<Integer, String> dummyConds = new HashMap<Integer, String>();

	/**
	 * Creates a new row
	 * 
	 * @return the new row, with the rule number and description set
	 */
	private LinkedList<String> createNewRow() {
		// add nulls
		LinkedList<String> rowList = new LinkedList<String>();
		// Width is headers plus extra columns plus 2, e.g. 4 headers and 1 extra column give 7:
		// the loop adds 5 nulls and the two inserts make 7.
		noColumns = decisionTable.getHeaders().size() + this.dummyConds.size()
				+ BUFFER_ROW_SIZE;
		for (int iCount = BUFFER_ROW_SIZE; iCount < noColumns; iCount++) {
			rowList.add(null);
		}

		// rowNumber counts stored rows, so the first row gets "1" and "Rule 1".
		String ruleNo = String.valueOf(rowNumber + 1);
		rowList.add(0, ruleNo);
		rowList.add(1, "Rule " + ruleNo);

		return rowList;
	}

	private String[][] convertToArray(List<LinkedList<String>> list) {
		String[][] arr = new String[list.size()][noColumns];

		for (int i = 0; i < arr.length; i++) {

			for (int j = 0; j < noColumns; j++) {
				// Extra columns hold their class name in every row, whatever the row's own cell
				// holds.
				if (this.dummyConds.containsKey(j)) {
					arr[i][j] = this.dummyConds.get(j);
				} else {
					arr[i][j] = list.get(i).get(j);
				}
			}
		}

		return arr;
	}
}

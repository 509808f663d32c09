/*
 * Copies the header and cell data of a DecisionTable into the wizard's DTProperties in one pass
 * over the headers. Condition and action headers each get a display name of the form
 * expression(returnType), stored in order and in two-way name/id maps together with its return
 * type. For each condition header, the distinct expressions of its nodes are also collected. All
 * results, the table's imports and the table itself are set on the given object, which is then
 * returned.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtwizard.model.DTProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Utility class to set model from the GDST.
 */
public final class GDSTToDTProperties {

	private GDSTToDTProperties() {
	}

    /**
     * This method sets the DTProperties object with the values
     * from the GDST.
     *
     * @param table DecisionTable object.
     * @param dtProperties DTProperties object.
     * @return DTProperties object.
     */
    public static DTProperties setDTPropertiesFromGDST(DecisionTable table, DTProperties dtProperties) {

        List<DTHeader> headers = table.getHeaders();
		List<String> conditionHeaders = new ArrayList<String>();
		List<String> actionHeaders = new ArrayList<String>();
		Map<String, Integer> condHeadersNamesIDMap = new HashMap<String, Integer>();
		Map<String, Integer> actHeadersNamesIDMap = new HashMap<String, Integer>();
		Map<Integer, String> condHeadersIDNamesMap = new TreeMap<Integer, String>();
		Map<Integer, String> actHeadersIDNamesMap = new TreeMap<Integer, String>();
		Map<String, String> conditionHeadersReturnTypesMap = new HashMap<String, String>();
		Map<String, String> actionHeadersReturnTypesMap = new HashMap<String, String>();
		Set<String> importClassesList = new HashSet<String>();
		SortedMap<Integer, List<String>> conditionValues = new TreeMap<Integer, List<String>>();
		DTHeader curr;

		int noCondHdrs = 0;
		importClassesList.addAll(table.getImports());
		// Condition ids are header positions. Action ids are the position minus the conditions
		// seen so far; for headers [C, A, C, A] the actions get ids 0 and 1. Header types other
		// than Condition and Action add nothing.
		for (int iCount = 0; iCount < headers.size(); iCount++) {
			 curr = headers.get(iCount);
			String exp = curr.getExpression();
			String retType = curr.getReturnType();

			if (curr.getHeaderType().equals(DTHeaderTypeEnum.Condition)) {
				// For example, expression "age" with return type "int" becomes "age(int)". Two
				// headers with the same name share one map key, so the later one wins in the maps,
				// but both stay in the list.
				exp = exp + "(" + retType + ")";
				noCondHdrs++;
				conditionHeaders.add(exp);
				condHeadersNamesIDMap.put(exp, Integer.valueOf(iCount));
				condHeadersIDNamesMap.put(Integer.valueOf(iCount), exp);
				conditionHeadersReturnTypesMap.put(exp, retType);

				List<DTNode> nodes = table.getNodesOfHeader(iCount);
				
				// The set drops repeated cell expressions, so explist follows hash order, not row
				// order.
				Set<String> nodeExp =  new HashSet<String>();
				for(int iNodeCnt=0; iNodeCnt<nodes.size(); iNodeCnt++) {
					nodeExp.add(nodes.get(iNodeCnt).getExpression());
				}
				
				List<String> explist = new ArrayList<String>();
				explist.addAll(nodeExp);
				conditionValues.put(Integer.valueOf(iCount), explist);

			} else if (curr.getHeaderType().equals(DTHeaderTypeEnum.Action)) {
				// Only the text before the first space is kept: "setRate x" with type "double"
				// becomes "setRate(double)". An expression with no space makes substring throw
				// StringIndexOutOfBoundsException.
				exp = exp.substring(0, exp.indexOf(' '));
                exp = exp + "(" + retType + ")";
                actionHeaders.add(exp);
				int actId = iCount - noCondHdrs;
				actHeadersNamesIDMap.put(exp, Integer.valueOf(actId));
				actHeadersIDNamesMap.put(Integer.valueOf(actId), exp);
				actionHeadersReturnTypesMap.put(exp, retType);
			}

		}
        dtProperties.setConditionHeaders(conditionHeaders);
        dtProperties.setActionHeaders(actionHeaders);
        dtProperties.setCondHeadersIDNamesMap(condHeadersIDNamesMap);
        dtProperties.setCondHeadersNamesIDMap(condHeadersNamesIDMap);
        dtProperties.setConditionHeadersReturnTypesMap(conditionHeadersReturnTypesMap);
        dtProperties.setConditionValues(conditionValues);
        dtProperties.setActHeadersIDNamesMap(actHeadersIDNamesMap);
        dtProperties.setActHeadersNamesIDMap(actHeadersNamesIDMap);
        dtProperties.setActionHeadersReturnTypesMap(actionHeadersReturnTypesMap);
        dtProperties.setImportClassesList(importClassesList);
		dtProperties.setTable(table);
		// The same table object is set as both the current and the previous table.
		dtProperties.setPrevTable(table);

        return dtProperties;
    }
}

/*
 * Mutable holder for the choices gathered by the decision table wizard, which CreateDT reads to
 * build the table. Condition and action headers are kept as name lists and as ID-to-name and
 * name-to-ID maps. Return types are keyed by full header name, and condition values are keyed by
 * condition header position. The import flag selects CreateDT's merge path, which uses both stored
 * tables. clear empties each non-null collection in place but leaves the name, file, project, tree
 * input, flag and tables untouched.
 */
package com.selnoto.bre.dtwizard.model;

import com.selnoto.bre.dtmodel.DecisionTable;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class DTProperties {

	private String decisionTableName;
	private List<String> conditionHeaders;
	private Map<String,Integer> condHeadersNamesIDMap; //Names --> ID
	private Map<String,Integer> actHeadersNamesIDMap; //Actions --> ID
	private Map<Integer,String> condHeadersIDNamesMap; //ID --> Names
	private Map<Integer,String> actHeadersIDNamesMap; //ID --> Names
	private List<String> actionHeaders;
	/**
	 * The key is a condition header position; CreateDT looks values up by index from 0 up to the
	 * size of conditionHeaders, and a null or empty list yields a single "*" node.
	 */
	private SortedMap<Integer,List<String>> conditionValues;
	/**
	 * Target file that CreateDT writes the table to through a new output stream, replacing its
	 * contents.
	 */
	private File dtFile;
	/**
	 * Keyed by full header name with parentheses included, since that is the name CreateDT looks
	 * up.
	 */
	private Map<String,String> conditionHeadersReturnTypesMap;
	private Map<String,String> actionHeadersReturnTypesMap;
	private Set<String> importClassesList;
	private String projectName;
	private Object treeInput;
	/**
	 * When true, CreateDT merges into prevTable instead of building nodes from conditionValues.
	 */
	private boolean isImport = false;
	/**
	 * On import, supplies the action nodes that CreateDT links under the condition leaves.
	 */
	private DecisionTable table = null;
	/**
	 * On import, CreateDT deletes and adds nodes in this table in place and uses its root as the
	 * new table's tree.
	 */
	private DecisionTable prevTable = null;

	public DecisionTable getPrevTable() {
		return prevTable;
	}

	public void setPrevTable(DecisionTable prevTable) {
		this.prevTable = prevTable;
	}

	public DecisionTable getTable() {
		return table;
	}

	public void setTable(DecisionTable table) {
		this.table = table;
	}

	public boolean isImport() {
		return isImport;
	}

	public void setImport(boolean isImport) {
		this.isImport = isImport;
	}

	/**
	 * Collections are cleared, not replaced, so any other holder of the same objects also sees
	 * them empty; null ones are skipped.
	 */
	public void clear(){
		if (conditionHeaders != null)
			conditionHeaders.clear();
		if (condHeadersNamesIDMap != null)
			condHeadersNamesIDMap.clear();
		if (actHeadersNamesIDMap != null)
			actHeadersNamesIDMap.clear();
		if (condHeadersIDNamesMap != null)
			condHeadersIDNamesMap.clear();
		if (actHeadersIDNamesMap != null)
			actHeadersIDNamesMap.clear();
		if (actionHeaders != null)
			actionHeaders.clear();
		if (conditionValues != null)
			conditionValues.clear();
		if (conditionHeadersReturnTypesMap != null)
			conditionHeadersReturnTypesMap.clear();
		if (actionHeadersReturnTypesMap != null)
			actionHeadersReturnTypesMap.clear();
		if (importClassesList != null)
			importClassesList.clear();

	}
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public File getDtFile() {
		return dtFile;
	}

	public void setDtFile(File dtFile) {
		this.dtFile = dtFile;
	}

	public String getDecisionTableName() {
		return decisionTableName;
	}

	public void setDecisionTableName(String decisionTableName) {
		this.decisionTableName = decisionTableName;
	}

	public List<String> getConditionHeaders() {
		return conditionHeaders;
	}

	public void setConditionHeaders(List<String> conditionHeaders) {
		this.conditionHeaders = conditionHeaders;
	}

	public List<String> getActionHeaders() {
		return actionHeaders;
	}

	public void setActionHeaders(List<String> actionHeaders) {
		this.actionHeaders = actionHeaders;
	}

	public SortedMap<Integer, List<String>> getConditionValues() {
		return conditionValues;
	}

	public void setConditionValues(SortedMap<Integer, List<String>> conditionValues) {
		this.conditionValues = conditionValues;
	}

	public Set<String> getImportClassesList() {
		return importClassesList;
	}

	public void setImportClassesList(Set<String> importClassesList) {
		this.importClassesList = importClassesList;
	}

	public Map<String, String> getConditionHeadersReturnTypesMap() {
		return conditionHeadersReturnTypesMap;
	}

	public void setConditionHeadersReturnTypesMap(
			Map<String, String> conditionHeadersReturnTypesMap) {
		this.conditionHeadersReturnTypesMap = conditionHeadersReturnTypesMap;
	}

	/**
	 * CreateDT appends condition headers in this map's iteration order and maps node header ids
	 * back to names through it.
	 */
	public Map<Integer,String> getCondHeadersIDNamesMap() {
		return condHeadersIDNamesMap;
	}

	public void setCondHeadersIDNamesMap(Map<Integer,String> condHeadersIDNamesMap) {
		this.condHeadersIDNamesMap = condHeadersIDNamesMap;
	}
	/*
	 * return type for the action headers.
	 *  KEY = ACT HEADER NAME, VALUE = RETURN TYPE.
	 */
	public Map<String, String> getActionHeadersReturnTypesMap() {
		return actionHeadersReturnTypesMap;
	}

	public void setActionHeadersReturnTypesMap(
			Map<String, String> actionHeadersReturnTypesMap) {
		this.actionHeadersReturnTypesMap = actionHeadersReturnTypesMap;
	}

	/*
	 * Action headers. KEY = ACT HEADER NAME, VALUE = ID.
	 */
	public Map<String,Integer> getActHeadersNamesIDMap() {
		return actHeadersNamesIDMap;
	}

	public void setActHeadersNamesIDMap(Map<String,Integer> actHeadersNamesIDMap) {
		this.actHeadersNamesIDMap = actHeadersNamesIDMap;
	}
	/*
	 * Action headers. KEY = ID, VALUE = ACT HEADER NAME
	 */
	public Map<Integer,String> getActHeadersIDNamesMap() {
		return actHeadersIDNamesMap;
	}

	public void setActHeadersIDNamesMap(Map<Integer,String> actHeadersIDNamesMap) {
		this.actHeadersIDNamesMap = actHeadersIDNamesMap;
	}

	public Map<String, Integer> getCondHeadersNamesIDMap() {
		return condHeadersNamesIDMap;
	}

	public void setCondHeadersNamesIDMap(Map<String, Integer> condHeadersNamesIDMap) {
		this.condHeadersNamesIDMap = condHeadersNamesIDMap;
	}

	public Object getTreeInput() {
		return treeInput;
	}

	public void setTreeInput(Object treeInput) {
		this.treeInput = treeInput;
	}
}

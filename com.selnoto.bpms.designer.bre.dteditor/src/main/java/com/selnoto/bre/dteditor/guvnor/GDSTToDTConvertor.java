/*
 * Converts a Guvnor guided decision table model into the editor's DecisionTable.
 * createDecisionTable first builds the header list in a fixed order: condition columns that have
 * both fact type and field, then every action column, then every attribute column as an option. It
 * then walks the grid rows to build a tree of DTNodes, and each node's header id is an index into
 * that header list. Return types come from the injected returnTypeMap and from Constants, and
 * imports come from importMap keyed by fact type. The table under construction lives in a field
 * that the header, import and node methods all write to, so they need createDecisionTable to have
 * created it first.
 */
package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.drools.guvnor.client.modeldriven.dt.ActionCol;
import org.drools.guvnor.client.modeldriven.dt.AttributeCol;
import org.drools.guvnor.client.modeldriven.dt.ConditionCol;
import org.drools.guvnor.client.modeldriven.dt.GuidedDecisionTable;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GDSTToDTConvertor {

    /**
     * Keyed by "FactType.field" for conditions, or by the text of an action header before its
     * first space; a missing key leaves the header's return type null.
     */
    private Map<String, String> returnTypeMap = new HashMap<String, String>();
    /**
     * Maps a fact type name to the import string copied into the table; empty values are ignored
     * by addToTableImports.
     */
    private Map<String, String> importMap = new HashMap<String, String>();
    
    public void setImportMap(Map<String, String> importMap) {
        this.importMap = importMap;
    }

    public void setReturnTypeMap(Map<String, String> returnTypeMap) {
        this.returnTypeMap = returnTypeMap;
    }
    
   
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

    /**
     * Table being built; replaced on each createDecisionTable call and mutated in place by the
     * header, import and node methods.
     */
    private DecisionTable table = null;

    public DecisionTable getTable() {
        return table;
    }

    /**
     * Headers must be added before populateNodeDetails, because node header ids and getReturnType
     * index into the header list in condition, action, option order.
     */
    public DecisionTable createDecisionTable(GuidedDecisionTable gdt, HttpClient client, String dtName){
        this.table = new DecisionTable();

        this.table.setName(dtName);

        addConditionHeaders(gdt);

        addActionHeaders(gdt);

        addOptionHeaders(gdt);

        populateNodeDetails(gdt);

        return this.table;
    }

    /**
     * Counts every condition column whose header text has no dot, wherever it sits; action header
     * ids subtract this count because such columns get no header.
     */
    public int getDummyConditionColumnCount(GuidedDecisionTable dt)
    {
        List<ConditionCol> condCols = dt.conditionCols;
        Iterator<ConditionCol> condColsIter = condCols.iterator();
        int count=0;
        while(condColsIter.hasNext()) {
            ConditionCol condCol = condColsIter.next();
            String condHeaderExpression = condCol.header;
            if(condHeaderExpression.indexOf(".") == -1)
                count++;
        }
        return count;
    }

    /**
     * Counts only the leading dot-less condition headers, stopping at the first one with a dot,
     * e.g. headers "x", "y", "A.b", "z" give 2 here but 3 from getDummyConditionColumnCount.
     */
    public int getDummyCondCreatedForCondExp(GuidedDecisionTable dt){
        List<ConditionCol> condCols = dt.conditionCols;
        Iterator<ConditionCol> condColsIter = condCols.iterator();
        int count=0;
        while(condColsIter.hasNext()) {
            ConditionCol condCol = condColsIter.next();
            String condHeaderExpression = condCol.header;
            if(condHeaderExpression.indexOf(".") != -1)
                break;
            count++;
        }
        return count;
    }

    /**
     * Fetches the GDST file with an HTTP GET on the given URL and returns the body re-serialized
     * as an XML string, or null if fetching, parsing or serializing throws.
     */
    public String getXMLGDSTString(String gdstFileName, HttpClient client){
        String xmlString = null;
        HttpMethod getMethod = null;
        try{
            getMethod = new GetMethod(gdstFileName);
            client.executeMethod(getMethod);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // The document comes from a remote server, so DOCTYPE and external entities are refused
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilderFactory.setExpandEntityReferences(false);
            InputStream is = getMethod.getResponseBodyAsStream();
            Document document = docBuilderFactory.newDocumentBuilder().parse(is);
            StringWriter sw = new StringWriter();
            // A transformer created without a stylesheet copies the DOM unchanged, so this step
            // only turns the parsed document back into text.
            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.transform(new DOMSource(document), new StreamResult(sw));
            xmlString = sw.toString();
        } catch (IOException ex) {
            // Each failure is only logged, so callers must handle the null result; the finally
            // block releases the connection on both success and failure.
            LOGGER.error(ex.getMessage(), ex);
        } catch (SAXException ex) {
            LOGGER.error(ex.getMessage(), ex);
        } catch (ParserConfigurationException ex) {
            LOGGER.error(ex.getMessage(), ex);
        } catch (TransformerException ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally { if (getMethod != null) {  getMethod.releaseConnection(); }
        }
        return xmlString;
    }

    /**
     * True if any condition column's header equals the expression exactly; the whole list is
     * scanned even after a match.
     */
    public boolean checkForEmptyConditionColumn(String expression,GuidedDecisionTable dt){
        boolean expressionExists = false;
        List<ConditionCol> condCols = dt.conditionCols;
        Iterator<ConditionCol> condColsIter = condCols.iterator();
        while(condColsIter.hasNext()) {
            ConditionCol condCol = condColsIter.next();
            if(condCol.header.equals(expression))
                expressionExists=true;
        }
        return expressionExists;
    }

    /**
     * Adds the import mapped to this fact type only once; null or empty names and mappings are
     * skipped.
     */
    private void addToTableImports(String objName){
        if(objName != null && !"".equals(objName) && importMap.containsKey(objName)){
            String currImp = importMap.get(objName);
            if(currImp != null && !"".equals(currImp)) {
                if(!table.getImports().contains(currImp)){
                    table.getImports().add(currImp);
                }
            }
        }
    }

    /**
     * A condition column missing its fact type or field gets no header. Indexes past the condition
     * columns return false. As a side effect, the column's fact type, if set, is still recorded as
     * an import.
     */
    public boolean isDummyConditionColumn(GuidedDecisionTable gdt, int columnNo){
        List<ConditionCol> cols = gdt.conditionCols;
        if((cols!=null) && (cols.size()>columnNo)){
            ConditionCol col = gdt.conditionCols.get(columnNo);
            if(col.factField == null || col.factType == null) {
                 String objName = col.factType;
                 addToTableImports(objName);
                 return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first condition column that matches both fact type and field.
     */
    public boolean checkForFactTypeAndField(GuidedDecisionTable gdt, String factType, String factField){
        boolean factTypeExists = false;
        List<ConditionCol> condCols = gdt.conditionCols;
        Iterator<ConditionCol> condColsIter = condCols.iterator();
        while(condColsIter.hasNext()) {
            ConditionCol condCol = condColsIter.next();
             if(condCol.factType.equals(factType) && condCol.factField.equals(factField)){
                factTypeExists = true;
                break;
            }
        }
        return factTypeExists;
    }


    public void addConditionHeaders(GuidedDecisionTable gdt){
        List<ConditionCol> condCols = gdt.conditionCols;
        Iterator<ConditionCol> condColsIter = condCols.iterator();
        while(condColsIter.hasNext()) {
            ConditionCol condCol = condColsIter.next();
            String objectName = condCol.factType;
            String fieldName = condCol.factField;
            // Columns without both parts are skipped here, which is why populateNodeDetails shifts
            // header ids by the dummy column counts.
            if(objectName!=null && fieldName!=null){
                // For fact type Loan and field amount the expression and return type key are
                // "Loan.amount", and Loan's import is added.
                String headerExp = objectName+"."+fieldName;
                DTHeader header = new DTHeader();
                header.setExpression(headerExp);
                header.setHeaderType(DTHeaderTypeEnum.Condition);

                header.setReturnType(returnTypeMap.get(headerExp));
                table.getHeaders().add(header);
                addToTableImports(objectName);
            }
        }
    }

    public void addActionHeaders(GuidedDecisionTable gdt){
        List<ActionCol> actionCols = gdt.actionCols;
        Iterator<ActionCol> actionColsIter = actionCols.iterator();

        while(actionColsIter.hasNext())
        {
            DTHeader header = new DTHeader();
            ActionCol actionCol = actionColsIter.next();
            header.setExpression(actionCol.header);
            header.setHeaderType(DTHeaderTypeEnum.Action);
            String headerExp = actionCol.header;
            // The return type key is the header up to its first space, e.g. "Loan.approved set"
            // looks up "Loan.approved", while the expression keeps the full header.
            if(headerExp.contains(" ")){
                headerExp = headerExp.substring(0,headerExp.indexOf(" "));
            }
            header.setReturnType(returnTypeMap.get(headerExp));
            table.getHeaders().add(header);
            // The text before the first dot, "Loan" in that example, is treated as the fact type
            // for imports.
            if(headerExp.contains(".")){
                String objectName = headerExp.substring(0,headerExp.indexOf("."));
                addToTableImports(objectName);
            }
        }
    }

    public void addOptionHeaders(GuidedDecisionTable gdt){
        List<AttributeCol> attributeCols = gdt.attributeCols;
        Iterator<AttributeCol> attributeColsIter = attributeCols.iterator();
        while(attributeColsIter.hasNext())
        {
            DTHeader header = new DTHeader();
            AttributeCol attributeCol = attributeColsIter.next();
            String attrExpression = attributeCol.attr;
            // Overwrites the attribute name in the input model with its converted name, so the
            // caller's GuidedDecisionTable is changed by this call.
            attributeCol.attr = Constants.GDST_DT_CONV.get(attrExpression);
            header.setExpression(attributeCol.attr);
            header.setHeaderType(DTHeaderTypeEnum.Options);
            // The return type is looked up by the converted name, not the original attribute name.
            header.setReturnType(Constants.DT_HEADER_RETURNTYPES.get(attributeCol.attr));
            table.getHeaders().add(header);
        }
    }

    /**
     * True for any column offset below the number of condition columns, dummy ones included.
     */
    private boolean isCondCol(GuidedDecisionTable gdt, int columnNo){
        boolean isCond = false;
        List<ConditionCol> cols = gdt.conditionCols;
        if((cols!=null) && (cols.size()>columnNo)){
            return true;
        }
        return isCond;
    }

     /**
      * True when the offset falls after all condition columns and within the action columns, e.g.
      * with 3 conditions and 2 actions, offsets 3 and 4.
      */
     private boolean isActCol(GuidedDecisionTable gdt, int columnNo){
        boolean isAct = false;
        List<ConditionCol> cols = gdt.conditionCols;
        List<ActionCol> actionCols = gdt.actionCols;
        if((cols!=null) && (actionCols!=null) && (columnNo >= cols.size()) &&
                (columnNo < cols.size() + actionCols.size()) ){
            return true;
        }
        return isAct;
    }

    /**
     * Returns null for -1 or any id past the header list, so callers can pass an unresolved id.
     */
    private String getReturnType(int headerId){
        List<DTHeader> headers = table.getHeaders();
        if(headers != null && !headers.isEmpty() && headerId != -1 && headers.size() > headerId) {
            return headers.get(headerId).getReturnType();
        }
        return null;
    }

    /**
     * Each data row becomes one chain of nodes: the first real condition hangs off the root, and
     * each later condition, action and then the four option values hangs under the previous node.
     * For example, take conditions [dummy, A.b, A.c] and one action: headers are A.b=0, A.c=1,
     * action=2, options 3 to 6, and the row length is 10. Column 6 is skipped, 7 gets id 0 under
     * the root, 8 gets id 1, 9 gets id 9-1-6=2, and options 2 to 5 get ids 3 to 6.
     */
    public void populateNodeDetails(GuidedDecisionTable gdt){

        // Condition and action values start at startColNumber; once a row's end is reached,
        // the columns from optionColumns up to startColNumber are read as option nodes.
        final int startColNumber = 6, optionColumns = 2;
        String data[][] = gdt.data;
        int dataLength = data.length;
        boolean isCondition = false, isAction =false, emptyConditonHeaderExists = false;
        DTNode node = new DTNode();
        for(int iCount=0;iCount<dataLength;iCount++) {
            String strArray[] = data[iCount];
            DTNode anotherNode = new DTNode();
            boolean rowDone=false;
            // After the value columns, iLoop jumps back to column optionColumns, and the row ends
            // once column startColNumber-1 has been read.
            for(int iLoop=startColNumber;!rowDone;)
            {
                if((iLoop>=startColNumber) && (iLoop<strArray.length)) {
                    String nodeValue=strArray[iLoop];
                    int countIgnoringStartCols = iLoop-startColNumber;
                    isCondition = isCondCol(gdt,countIgnoringStartCols);
                    isAction = isActCol(gdt,countIgnoringStartCols);
                    if(isCondition || isAction){
                        // Leading dummies shift condition ids, and all dummies shift action ids,
                        // because neither kind has a header.
                        int numDummyCondColumns = getDummyCondCreatedForCondExp(gdt);
                        int numAllDummyCondColumns = getDummyConditionColumnCount(gdt);
                        DTNode childNode = new DTNode();
                        int headerId = -1;
                        if(isCondition) {
                            emptyConditonHeaderExists = isDummyConditionColumn(gdt,countIgnoringStartCols);
                            if(emptyConditonHeaderExists) {
                                iLoop++;
                                continue;
                            }
                             headerId = countIgnoringStartCols-numDummyCondColumns;
                        }
                        else if(isAction) {
                            headerId = (iLoop-numAllDummyCondColumns)-startColNumber;
                        }
                        childNode.setHeaderId(headerId);
                        String returnType = getReturnType(headerId);
                        String dtNodeValue = CompExpGDSTToDTConvertor.getDTNodeValue(nodeValue, returnType, isCondition);
                        childNode.setExpression(dtNodeValue);

                        // A root child starts a new row branch: either the tree is still empty or
                        // this is the first condition after the leading dummies, since its id is
                        // 0.
                        if(table.getRootNode().getChildren().isEmpty() || ((countIgnoringStartCols)-numDummyCondColumns==0))
                        {
                             table.getRootNode().getChildren().add(childNode);
                             node = childNode;
                        }
                        else{
                            node.getChildren().add(childNode);
                            node = childNode;
                            anotherNode = node;
                        }

                        if((iLoop<strArray.length))
                            iLoop++;
                    }
                    else
                        iLoop++;
                }
                else if(iLoop==strArray.length)
                    iLoop = optionColumns;
                else if((iLoop>=optionColumns) && (iLoop<startColNumber))
                {
                    // Columns 2 to 5 hold the four option values, and they map onto the last four
                    // headers. With nine headers, condColCount is 5, so column 2 gets header 5 and
                    // column 5 gets header 8.
                    int loopIgnoringAddCol = iLoop-2;
                    int condColCount = table.getHeaders().size()-4;
                    DTNode optionNode = new DTNode();
                    int headerid = loopIgnoringAddCol+condColCount;
                    optionNode.setHeaderId(headerid);
                    String returnType = getReturnType(headerid);
                    String nodeValue=strArray[iLoop];
                    String optExp = CompExpGDSTToDTConvertor.getOptionNodeVal(nodeValue, returnType);
                    optionNode.setExpression(optExp);

                   // The last option column attaches under anotherNode. At that point anotherNode
                   // is the option node from the previous column, so the option chain continues
                   // and then the row ends.
                   if(iLoop==(startColNumber-1))
                    {
                       node = optionNode;
                       anotherNode.getChildren().add(optionNode);
                    }
                    else
                    {
                       node.getChildren().add(optionNode);
                       node = optionNode;
                       anotherNode = node;
                    }

                    if(iLoop==(startColNumber-1))
                        rowDone=true;
                    else
                         iLoop++;
                }

            }
        }
    }
}

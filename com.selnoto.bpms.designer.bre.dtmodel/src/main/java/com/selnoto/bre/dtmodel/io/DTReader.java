/*
 * Parses decision table XML into a DecisionTable model using a StAX pull parser. The public entry
 * point opens a stream reader, hands it to a single event loop, and afterwards closes both the
 * reader and the input stream. The loop creates the table from its root element and adds import
 * texts and headers in document order. It assembles nested decision and option nodes through a
 * stack: a node is pushed on its start tag and attached to its parent on its end tag. Attribute
 * helpers copy recognised attributes onto each model object and ignore the rest.
 */
package com.selnoto.bre.dtmodel.io;

import com.ctc.wstx.stax.WstxInputFactory;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.io.InputStream;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class DTReader {

    /**
     * Shared instance; each read keeps its parse state in local variables, so no state lives
     * between calls.
     */
    public static DTReader DTREADER = new DTReader();
    private static XMLInputFactory factory = WstxInputFactory.newInstance();
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtmodel");

    static {
        // Do not resolve external entities from the parsed documents
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    private DTReader() {
        // Private constructor to prevent instantiation
    }
    
    /**
     * Closes the given stream before returning, whether parsing succeeds or fails, so callers must
     * not reuse it. Parser errors are logged and rethrown as DTIOException, while number and enum
     * parsing errors from the attribute helpers pass through unchecked.
     */
    public DecisionTable readDecisionTable(InputStream input) throws DTIOException {
        XMLStreamReader reader = null;
        try {
            reader = factory.createXMLStreamReader(input, "UTF-8");
            return readDecisionTable(reader);
        } catch (XMLStreamException xe) {
            LOGGER.error(xe.getMessage());
            throw new DTIOException("Error reading decision table xml", xe);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns null if no decisiontable element occurs, and a later decisiontable element replaces
     * an earlier one. Elements are matched by local name only, so namespace prefixes are ignored,
     * and unknown elements are skipped.
     */
    private DecisionTable readDecisionTable(XMLStreamReader streamReader) throws XMLStreamException, DTIOException {

        DecisionTable dt = null;
        // Holds the currently open node elements, with the innermost on top.
        Stack<DTNode> nodesStack = new Stack<DTNode>();

        while (streamReader.hasNext()) {
            int eventType = streamReader.next();

            switch (eventType) {
            case XMLStreamConstants.START_ELEMENT: {
                String nameLocalPart = streamReader.getName().getLocalPart();
                if (nameLocalPart.equals(DTIOConstants.DECISIONTABLE_ELEMNAME)) {
                    dt = new DecisionTable();
                    readTableAttributes(streamReader, dt);
                } else if (nameLocalPart.equals(DTIOConstants.DT_IMPORT_ELEMNAME)) {
                    // getElementText reads up to the import's end tag, so that end event is
                    // consumed here and never reaches the loop.
                    String imp = streamReader.getElementText();
                    // Imports and headers require the decisiontable start tag to have been seen
                    // first.
                    if (dt == null) {
                        throw new DTIOException("Decision table is null");
                    }
                    dt.getImports().add(imp);
                } else if (nameLocalPart.equals(DTIOConstants.DECISIONHEADER_ELEMNAME)) {
                    DTHeader header = new DTHeader();
                    readHeaderAttributes(streamReader, header);
                    if (dt == null) {
                        throw new DTIOException("Decision table is null");
                    }
                    dt.getHeaders().add(header);
                } else if (nameLocalPart.equals(DTIOConstants.DECISIONNODE_ELEMNAME) || nameLocalPart.equals(DTIOConstants.OPTIONNODE_ELEMNAME)) {
                    DTNode node = new DTNode();
                    readNodeAttributes(streamReader, node);
                    nodesStack.push(node);
                }
                break;
            }
            case XMLStreamConstants.END_ELEMENT: {
                String nameLocalPart = streamReader.getName().getLocalPart();
                if (nameLocalPart.equals(DTIOConstants.DECISIONNODE_ELEMNAME) || nameLocalPart.equals(DTIOConstants.OPTIONNODE_ELEMNAME)) {
                    // Example: for a decisionnode A containing an optionnode B, the end tag of B
                    // pops B and adds it to the children of A. The end tag of A then pops A and
                    // leaves the stack empty, so A becomes the root node.
                    DTNode node = nodesStack.pop();
                    DTNode parent = null;
                    if (!nodesStack.isEmpty()) {
                        parent = nodesStack.peek();
                    }
                    if (parent == null) {
                        dt.setRootNode(node);
                    } else {
                        parent.getChildren().add(node);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        return dt;
    }
    
    private void readTableAttributes(XMLStreamReader xmlr, DecisionTable dt) {
        int count = xmlr.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attribName = xmlr.getAttributeName(i).getLocalPart();
            String attribValue = xmlr.getAttributeValue(i);
            if (attribName.equals(DTIOConstants.DT_NAME_ATTRIBNAME)) {
                dt.setName(attribValue);
            } else if (attribName.equals(DTIOConstants.COMMENTS_ATTRIBNAME)) {
                dt.setComment(attribValue);
            }
        }
    }

    private void readHeaderAttributes(XMLStreamReader xmlr, DTHeader header) {
        int count = xmlr.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attribName = xmlr.getAttributeName(i).getLocalPart();
            String attribValue = xmlr.getAttributeValue(i);
            if (attribName.equals(DTIOConstants.DH_EXPRESSION_ATTRIBNAME)) {
                header.setExpression(attribValue);
            } else if (attribName.equals(DTIOConstants.DH_RETURNTYPE_ATTRIBNAME)) {
                header.setReturnType(attribValue);
            } else if (attribName.equals(DTIOConstants.DH_NODETYPE_ATTRIBNAME)) {
                // DTHeaderTypeEnum.valueOf throws IllegalArgumentException when the value names no
                // constant.
                header.setHeaderType(DTHeaderTypeEnum.valueOf(attribValue));
            } else if (attribName.equals(DTIOConstants.COMMENTS_ATTRIBNAME)) {
                header.setComment(attribValue);
            }
        }
    }

    private void readNodeAttributes(XMLStreamReader xmlr, DTNode node) {
        int count = xmlr.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attribName = xmlr.getAttributeName(i).getLocalPart();
            String attribValue = xmlr.getAttributeValue(i);
            if (attribName.equals(DTIOConstants.DN_EXPRESSION_ATTRIBNAME)) {
                node.setExpression(attribValue);
            } else if (attribName.equals(DTIOConstants.DN_HEADERID_ATTRIBNAME)) {
                // Throws NumberFormatException when the value is not an integer.
                node.setHeaderId(Integer.parseInt(attribValue));
            } else if (attribName.equals(DTIOConstants.COMMENTS_ATTRIBNAME)) {
                node.setComment(attribValue);
            }
        }
    }
}

/*
 * Serialises a DecisionTable model to indented UTF-8 XML with StAX, in the layout that DTReader
 * parses. Three public entry points accept a file path, a character Writer or a byte stream. Each
 * wraps its target in an indenting stream writer and calls one private method, which writes the
 * table attributes, the import elements and the headers, then the node tree recursively from the
 * root. Errors from the XML layer are wrapped in DTIOException. One shared instance and one shared
 * output factory are created in the static block.
 */
package com.selnoto.bre.dtmodel.io;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

public class DTWriter {
    private static Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtmodel");

    public static DTWriter DTWRITER;

    private static WstxOutputFactory OUTPUT_FACTORY; 

    static {
        try {
            DTWRITER = new DTWriter();
            OUTPUT_FACTORY = new WstxOutputFactory();
            // Woodstox option: carriage returns in text are written as they are rather than as
            // character references.
            OUTPUT_FACTORY.setProperty("com.ctc.wstx.outputEscapeCr", false);
        } catch (Throwable t) {
            LOGGER.error("Unable to initialize the DTWriter", t);
            t.printStackTrace();
        }
    }

    private DTWriter() {
        // Private constructor to prevent instantiation
    }

    /**
     * Creates or overwrites the file at the given path and closes it here, because the
     * OutputStream overload leaves its stream open.
     */
    public void writeDecisionTable(DecisionTable table, String outputFile) throws DTIOException {
        OutputStream foStream = null;
        try {
            foStream = new FileOutputStream(outputFile);
            writeDecisionTable(table, foStream);
            foStream.flush();
        } catch (FileNotFoundException fe) {
            LOGGER.error(fe.getMessage(), fe);
            throw new DTIOException("Error writing decision table xml", fe);
        } catch (IOException ioe) {
            LOGGER.error(ioe.getMessage(), ioe);
            throw new DTIOException("Error writing decision table xml", ioe);
        } finally {
            if (foStream != null) {
                try {
                    foStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Closes the given Writer as well as the stream writer, so the caller's writer cannot be used
     * afterwards.
     */
    public void writeDecisionTable(DecisionTable table, Writer cWriter) throws DTIOException {
        XMLStreamWriter writer = null;
        try {
            writer = OUTPUT_FACTORY.createXMLStreamWriter(cWriter, "UTF-8");
            // The wrapper adds line breaks and indentation around elements.
            writer = new IndentingXMLStreamWriter(writer);
            writeDecisionTable(table, writer);
        } catch (XMLStreamException xmlse) {
            throw new DTIOException("Error writing decision table xml", xmlse);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
            if (cWriter != null) {
                try {
                    cWriter.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Closes only the stream writer; closing a StAX writer does not close the underlying stream,
     * so the caller keeps ownership of output.
     */
    public void writeDecisionTable(DecisionTable table, OutputStream output) throws DTIOException {
        XMLStreamWriter writer = null;
        try {
            writer = OUTPUT_FACTORY.createXMLStreamWriter(output, "UTF-8");
            writer = new IndentingXMLStreamWriter(writer);
            writeDecisionTable(table, writer);
        } catch (XMLStreamException xmlse) {
            throw new DTIOException("Error writing decision table xml", xmlse);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void writeDecisionTable(DecisionTable table, XMLStreamWriter writer) throws XMLStreamException {

        // Order matters: table attributes must follow the start tag directly, before any child
        // element, and the reader needs the table element before its imports and headers.
        writer.writeStartDocument("UTF-8", "1.0");
        writer.writeStartElement(DTIOConstants.DECISIONTABLE_ELEMNAME);
        writeTableAttributes(writer, table);
        for (String imp : table.getImports()) {
            writer.writeStartElement(DTIOConstants.DT_IMPORT_ELEMNAME);
            writer.writeCharacters(imp);
            writer.writeEndElement();
        }
        for (DTHeader header : table.getHeaders()) {
            writeHeader(writer, header);
        }
        writeNode(table, writer, table.getRootNode());
        // writeEndDocument closes any elements still open, which here includes the decisiontable
        // element.
        writer.writeEndDocument();
    }
    
    private void writeTableAttributes(XMLStreamWriter writer, DecisionTable dt) throws XMLStreamException {
        if (dt.getName() != null) {
            writer.writeAttribute(DTIOConstants.DT_NAME_ATTRIBNAME, dt.getName());
        }
        if (dt.getComment() != null) {
            writer.writeAttribute(DTIOConstants.COMMENTS_ATTRIBNAME, dt.getComment());
        }
    }

    private void writeHeader(XMLStreamWriter writer, DTHeader header) throws XMLStreamException {
        writer.writeStartElement(DTIOConstants.DECISIONHEADER_ELEMNAME);
        if (header.getExpression() != null) {
            writer.writeAttribute(DTIOConstants.DH_EXPRESSION_ATTRIBNAME, header.getExpression());
        }
        if (header.getReturnType() != null) {
            writer.writeAttribute(DTIOConstants.DH_RETURNTYPE_ATTRIBNAME, header.getReturnType());
        }
        // Written unconditionally; the reader maps it back with valueOf, so toString must yield
        // the constant name.
        writer.writeAttribute(DTIOConstants.DH_NODETYPE_ATTRIBNAME, header.getHeaderType().toString());
        if (header.getComment() != null) {
            writer.writeAttribute(DTIOConstants.COMMENTS_ATTRIBNAME, header.getComment());
        }
        writer.writeEndElement();
    }

    /**
     * Writes the node and then all its descendants depth-first in list order, so the element
     * nesting mirrors the tree that the reader rebuilds with its stack.
     */
    private void writeNode(
            DecisionTable table, XMLStreamWriter writer, DTNode node) throws XMLStreamException {

        DTHeader header = table.getHeaderOfNode(node);

        // The element name depends only on the header type: optionnode for an Options header, and
        // decisionnode otherwise, including when no header is found.
        if (header != null && header.getHeaderType() == DTHeaderTypeEnum.Options) {
            writer.writeStartElement(DTIOConstants.OPTIONNODE_ELEMNAME);
        } else {
            writer.writeStartElement(DTIOConstants.DECISIONNODE_ELEMNAME);
        }

        if (node.getExpression() != null) {
            writer.writeAttribute(DTIOConstants.DN_EXPRESSION_ATTRIBNAME, node.getExpression());
        }
        // headerid is always written, so a node that is read back keeps the same integer header
        // id.
        writer.writeAttribute(DTIOConstants.DN_HEADERID_ATTRIBNAME, Integer.toString(node.getHeaderId()));
        if (node.getComment() != null) {
            writer.writeAttribute(DTIOConstants.COMMENTS_ATTRIBNAME, node.getComment());
        }
        for (DTNode child : node.getChildren()) {
            writeNode(table, writer, child);
        }
        writer.writeEndElement();
    }
}

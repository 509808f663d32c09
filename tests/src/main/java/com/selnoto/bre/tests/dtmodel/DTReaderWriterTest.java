package com.selnoto.bre.tests.dtmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTIOException;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.io.DTWriter;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: read and write decision table files
 */
public class DTReaderWriterTest {

	@Test
	public void roundTripKeepsHeadersRowsOptionsImportsAndComments() throws Exception {
		DecisionTable table = DTReader.DTREADER.readDecisionTable(TestProjects.open("data/Discount.dt"));
		assertEquals("Discount", table.getName());
		assertEquals("Discounts by age and type", table.getComment());
		assertEquals("bre.Customer", table.getImports().get(0));
		assertEquals(7, table.getHeaders().size());
		assertEquals(DTHeaderTypeEnum.Options, table.getHeaders().get(6).getHeaderType());
		assertTrue(table.isActionHeadersExists());
		assertTrue(table.isOptionHeadersExists());
		DTNode adults = table.getRootNode().getChildren().get(1);
		assertEquals("adults", adults.getComment());
		assertEquals(2, adults.getChildren().size());
		assertEquals("discounts", table.getNode(2, 7).getExpression());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DTWriter.DTWRITER.writeDecisionTable(table, out);
		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("<optionnode expression=\"10\" headerid=\"5\""));
		assertTrue(xml, xml.contains("<decisionnode expression=\"&lt; 18\" headerid=\"0\">"));

		DecisionTable reread = DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(table, reread);
		assertEquals(table.hashCode(), reread.hashCode());
		assertEquals("customer category", reread.getHeaders().get(1).getComment());

		DecisionTable copy = (DecisionTable) table.clone();
		assertEquals(table, copy);
		assertEquals(table.getImports(), copy.getImports());
	}

	@Test(expected = DTIOException.class)
	public void malformedFileIsRefused() throws Exception {
		DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream("<decisiontable><decisionnode>".getBytes("UTF-8")));
	}
}

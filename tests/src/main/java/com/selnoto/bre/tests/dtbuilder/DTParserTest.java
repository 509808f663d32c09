package com.selnoto.bre.tests.dtbuilder;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtparser.DTParser;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: rules (DRL) from a decision table
 */
public class DTParserTest {

	@Test
	public void eachPathBecomesARuleWithItsConditionsActionsAndOptions() throws Exception {
		DecisionTable table = DTReader.DTREADER.readDecisionTable(TestProjects.open("data/Discount.dt"));
		String drl = new DTParser().getDRL(table);
		assertTrue(drl, drl.startsWith("package Discount;"));
		assertTrue(drl, drl.contains("import bre.Customer;"));
		// a wildcard cell adds no constraint; no option dates, no activation-group
		assertTrue(drl, drl.contains("rule \"Discount #1: (Customer.age <'18') and (Customer.type '*')\"\n\t\n\tsalience 0\n\twhen\n"
				+ "\t\tcustomer:Customer(\nage< 18)\n\tthen\n\t\tcustomer.setDiscount(new Double(\"0.0\"));\nend"));
		assertTrue(drl, drl.contains("rule \"Discount #2: "));
		assertTrue(drl, drl.contains("\tsalience 10\n\tactivation-group \"discounts\"\n\tdate-effective \"01-Jan-2020\"\n"
				+ "\tdate-expires \"31-Dec-2030\"\n"));
		assertTrue(drl, drl.contains("age>= 18 ,\ntype== \"gold\")"));
		assertTrue(drl, drl.contains("customer.setDiscount(new Double(\"5.0\"));"));
	}
}

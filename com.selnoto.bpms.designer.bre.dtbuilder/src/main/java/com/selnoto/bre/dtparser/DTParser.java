package com.selnoto.bre.dtparser;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DecisionTable;

import org.apache.log4j.Logger;
import org.drools.template.model.DRLOutput;
import org.drools.template.model.Import;

/**
 * DTParser uses the org.drools.template.model package to parse the Decision
 * Table Model.
 */
public class DTParser {

	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dtbuilder");

	/**
	 * getDRL method returns the DRL representation of the decision table.
	 * 
	 * @param dt
	 *            represents the decision table
	 * @return String representing the DRL
	 * @throws DTParserException
	 *             exception thrown by the DTParser
	 */
	public final String getDRL(DecisionTable dt) throws DTParserException {
		try {
			DTParserVisitor visitor = new DTParserVisitor();
			dt.handleVisitor(visitor);
			org.drools.template.model.Package rulePackage = visitor.getPackage();
			// The import must be added before renderDRL, or it will not appear in the output.
			// Without it, the new Date(...) expressions from the convertor would reference an
			// unimported class.
			if (visitor.isActNodeContDate()) {
				Import impObj = new Import();
				impObj.setClassName("java.util.Date");
				rulePackage.addImport(impObj);
			}
			DRLOutput out = new DRLOutput();
			rulePackage.renderDRL(out);
			return out.getDRL();
		} catch (Exception e) {
			// Every failure is logged and then rethrown as DTParserException with the message
			// prefixed and the cause kept. This includes a null dt, which fails at handleVisitor.
			LOGGER.error(e.getMessage(), e);
			throw new DTParserException("Error parsing decision table: "
					+ e.getMessage(), e);
		}
	}
}

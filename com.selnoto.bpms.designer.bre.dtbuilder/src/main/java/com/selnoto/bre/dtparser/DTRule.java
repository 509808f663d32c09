/*
 * Extends the Drools template Rule with date-effective and date-expires attributes and writes the
 * rule as DRL text itself. renderDRL writes the name, then each attribute that is set, then the
 * conditions under 'when' and the consequences under 'then', each rendered by its own renderDRL in
 * list order.
 */
package com.selnoto.bre.dtparser;

import java.util.Iterator;
import java.util.List;

import org.drools.template.model.DRLJavaEmitter;
import org.drools.template.model.DRLOutput;
import org.drools.template.model.Rule;

public class DTRule extends Rule {

	private String dateEffective;
	private String dateExpires;

	public DTRule(String name, Integer salience, int spreadsheetRow) {
		super(name, salience, spreadsheetRow);
	}

	public void renderDRL(DRLOutput out) {
		out.writeLine("rule \"" + this.getName() + "\"");
		if (this.getDescription() != null) {
			out.writeLine("\t" + this.getDescription());
		}
		// DTParserVisitor builds every rule with salience 0, so this line is written unless
		// salience is set to null.
		if (this.getSalience() != null) {
			out.writeLine("\tsalience " + this.getSalience());
		}
		// Activation and ruleflow groups are quoted, while the agenda group is written as stored.
		if (this.getActivationGroup() != null
				&& !"".equals(this.getActivationGroup())) {
			out.writeLine("\tactivation-group " + "\"" + this.getActivationGroup() + "\"");
		}
		if (this.getAgendaGroup() != null) {
			out.writeLine("\tagenda-group " + this.getAgendaGroup());
		}
		if (this.getRuleFlowGroup() != null) {
			out.writeLine("\truleflow-group " + "\"" + this.getRuleFlowGroup() + "\"");
		}

		// Dates are written unquoted exactly as stored; DTParserVisitor stores them after
		// StringUtil.getDateInDroolsFormat.
		if (dateEffective != null) {
			out.writeLine("\tdate-effective " + dateEffective);
		}
		if (dateExpires != null) {
			out.writeLine("\tdate-expires " + dateExpires);
		}
		out.writeLine("\twhen");

		renderDRL(this.getConditions(), out);
		out.writeLine("\tthen");
		renderDRL(this.getConsequences(), out);
		out.writeLine("end\n");
	}

	private void renderDRL(List<? extends DRLJavaEmitter> list, DRLOutput out) {
		Iterator<? extends DRLJavaEmitter> iter = list.iterator();
		while (iter.hasNext()) {
			DRLJavaEmitter item = iter.next();
			item.renderDRL(out);
		}
	}

	public String getDateEffective() {
		return dateEffective;
	}

	public void setDateEffective(String effective) {
		dateEffective = effective;
	}

	public String getDateExpires() {
		return dateExpires;
	}

	public void setDateExpires(String expires) {
		dateExpires = expires;
	}
}

package com.selnoto.bre.dtbuilder.model;

import java.util.List;

import org.drools.compiler.DroolsError;

/**
 * The result of parsing and compiling the DRL of a decision table
 */
public class DRLInfo {

	/* the DRL that was parsed */
	private final String drl;

	/* errors of the DRL parser */
	private final List<Object> parserErrors;

	/* errors of the package builder, null when the DRL was not compiled */
	private final DroolsError[] builderErrors;

	/**
	 * Constructor
	 * @param drl - the DRL
	 * @param parserErrors - errors of the DRL parser
	 * @param builderErrors - errors of the package builder
	 */
	public DRLInfo(String drl, List<Object> parserErrors, DroolsError[] builderErrors) {
		this.drl = drl;
		this.parserErrors = parserErrors;
		this.builderErrors = builderErrors;
	}

	public String getDRL() {
		return drl;
	}

	public List<Object> getParserErrors() {
		return parserErrors;
	}

	public DroolsError[] getBuilderErrors() {
		return builderErrors;
	}
}

/*
 * Turns a decision-table tree into a Drools template Package holding one rule per path from the
 * top node down to its action columns. The caller must call visitDecisionTable first and then
 * visitDecisionNode on each node before its children, because each visit stores per-child entries
 * in the node-keyed maps that the child's own visit reads and then drops. Condition children build
 * DRL patterns, merging columns on the same class into one open pattern. The first action below a
 * condition node turns those patterns into a DTRule, and option and action children add attributes
 * and consequences to it and pass it further down.
 */
package com.selnoto.bre.dtparser;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTVisitor;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.drools.template.model.Import;
import org.drools.template.model.Package;

public class DTParserVisitor implements IDTVisitor {
	private DecisionTable decisionTable;
	private Package dtPackage;
	/**
	 * Patterns collected along the path down to each node; a child's entry is written while its
	 * parent is visited and removed after the child's own visit.
	 */
	private Map<DTNode, List<DTCondition>> nodeVsConditions;
	/**
	 * Classes that already have a pattern on the path to each node, used to merge conditions and
	 * to decide whether an action needs an empty pattern; entries are never removed.
	 */
	private Map<DTNode, List<String>> nodeVsClassNames;
	/**
	 * Rule that each node belongs to, created at the last condition node and handed on to its
	 * action and option children.
	 */
	private Map<DTNode, DTRule> nodeVsRule;
	/**
	 * Starts at 1 and advances only when a rule is actually built, so rule numbers have no gaps;
	 * it also serves as the rule's row number.
	 */
	private int curRuleNum = 1;
	private final static String RULE_NUMBER_SEPARATOR = " #";
	private final static Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dtbuilder");

	public void visitDecisionHeader(final DTHeader header) {
		// empty
	}
	
	/**
	 * Handles each child of parentNode by its column type, so the child's entries in the maps are
	 * ready before the child itself is visited.
	 */
	public final void visitDecisionNode(final DTNode parentNode) throws DTException {

		DTHeaderTypeEnum nodeHdrType = getHeaderTypeOfNode(parentNode);
		for (DTNode chdNode : parentNode.getChildren()) {
			final DTHeaderTypeEnum chdheaderType = getHeaderTypeOfNode(chdNode);
			if (chdheaderType == DTHeaderTypeEnum.Condition) {
				handleConditionChild(parentNode, chdNode);
			} else if (chdheaderType == DTHeaderTypeEnum.Action) {

				// A node with an action child may have no other children; the check runs when the
				// action child is reached, after any earlier siblings have already been handled.
				if (parentNode.getChildren().size() != 1) {
					throw new IllegalArgumentException(
							"Found more than one child for node:"
									+ parentNode.toString());
				}

				// The rule is built only below a condition node; below an action or option node it
				// is already in nodeVsRule, passed down from the parent. It must be stored before
				// handleActionChild, which reads it from nodeVsRule.
				if (DTHeaderTypeEnum.Condition == nodeHdrType) {
					DTRule rule = createRuleForNode(parentNode);
					if (rule != null) {
						nodeVsRule.put(parentNode, rule);
						dtPackage.addRule(rule);
					}
				}
				handleActionChild(parentNode, chdNode);
			} else {
				handleOptionChild(parentNode, chdNode);
			}
		}
		// This condition is present in a single Path
		nodeVsConditions.remove(parentNode);
		// Only the children's entries are read from here on, so the parent's are dropped;
		// nodeVsClassNames keeps its entries.
		nodeVsRule.remove(parentNode);
	}

	/**
	 * Resets the per-table maps but not curRuleNum or actNodeContDate, so one visitor instance
	 * keeps numbering rules across tables.
	 */
	public final void visitDecisionTable(final DecisionTable dTable) {
		this.decisionTable = dTable;
		this.dtPackage = new Package(decisionTable.getName());
		nodeVsConditions = new HashMap<DTNode, List<DTCondition>>();
		nodeVsRule = new HashMap<DTNode, DTRule>();
		nodeVsClassNames = new HashMap<DTNode, List<String>>();

		for (String imp : decisionTable.getImports()) {
			Import impObj = new Import();
			impObj.setClassName(imp);
			dtPackage.addImport(impObj);
		}
		// The table comment is attached to the first import only; with no imports it is not
		// recorded.
		if (dtPackage.getImports().size() > 0)
			dtPackage.getImports().get(0)
					.setComment(decisionTable.getComment());
	}

	/**
	 * Null until visitDecisionTable has run.
	 */
	public final Package getPackage() {
		return dtPackage;
	}

	/**
	 * Builds the child's full pattern list: the parent's patterns on other classes, empty patterns
	 * for classes its comparison expression names that the path has not bound yet, and last the
	 * child's own pattern, which already contains the parent's pattern on the same class.
	 */
	private void handleConditionChild(final DTNode parent, final DTNode child)
			throws DTException {

		// Create the current and the empty condition
		DTCondition childCond = createConditionForNode(child, parent);
		List<DTCondition> conds = new ArrayList<DTCondition>();

		// If an additional condition class is required to satify the conditions
		// in the parent node then the empty condition of that class is added
		if (childCond != null) {
			// A parent with header id -1 has no condition of its own, so there are no patterns to
			// inherit.
			if (parent.getHeaderId() != -1) {
				List<DTCondition> parentConds = nodeVsConditions.get(parent);
				if (parentConds != null) {
					for (int iCount = 0; iCount < parentConds.size(); iCount++) {
						// The parent's pattern on the child's class is skipped because
						// createConditionForNode has already extended it into childCond.
						if (!parentConds.get(iCount).getClassName()
								.equals(childCond.getClassName()))
							conds.add(parentConds.get(iCount));
					}
				}

			}
		}
		if (childCond != null) {
			Set<String> compExpClasses = childCond.getCompExpClasses();

			if (compExpClasses != null) {
				Iterator<String> compExpIter = compExpClasses.iterator();
				while (compExpIter.hasNext()) {
					String currCompClassName = compExpIter.next();
					if (childCond.getClassName().equals(currCompClassName)) {
						continue;
					} else {
						// Empty patterns give the referenced classes a bound variable; with no
						// parent condition only the child's own class can already be bound.
						if (parent.getHeaderId() == -1) {
							if (LOGGER.isDebugEnabled())
								LOGGER.debug(
										"An empty condition is created for "
												+ currCompClassName);
							DTCondition empCond = createEmptyCondition(currCompClassName);
							conds.add(empCond);
						} else {
							List<DTCondition> parentConds = nodeVsConditions
									.get(parent);
							if (parentConds == null) {
								if (LOGGER.isDebugEnabled())
									LOGGER.debug(
											"An empty condition is created for "
													+ currCompClassName);
								DTCondition empCond = createEmptyCondition(currCompClassName);
								conds.add(empCond);
							} else {
								List<String> parentCondsClassNames = new ArrayList<String>();

								for (int iCount = 0; iCount < parentConds
										.size(); iCount++)
									parentCondsClassNames.add(parentConds.get(
											iCount).getClassName());
								// A class the parent already binds needs no second pattern.
								if (!parentCondsClassNames
										.contains(currCompClassName)) {
									if (LOGGER.isDebugEnabled())
										LOGGER.debug("An empty condition is created for "
												+ currCompClassName);
									DTCondition empCond = createEmptyCondition(currCompClassName);
									conds.add(empCond);
								}

							}
						}
					}
				}
			}
			conds.add(childCond);
		}

		// Stored even when no condition was built, in which case the child gets an empty list.
		nodeVsConditions.put(child, conds);

	}

	/**
	 * Returns the child's pattern, or null when the header yields no class or the parent's pattern
	 * on that class cannot be found. Patterns are left without their closing parenthesis so later
	 * columns on the same class can append to them. Example: for class C with variable v, a first
	 * column gives 'v:C(\n' followed by exp1, and a second column on C below it gives that text
	 * plus ' ,\n' and exp2.
	 */
	private DTCondition createConditionForNode(final DTNode node,
			final DTNode parent) throws DTException {

		List<String> parentClassNames = nodeVsClassNames.get(parent);
		DTHeader header = getHeaderOfNode(node);
		String snippet = "";
		String nodeExpression = node.getExpression();
		String className = ParserUtil.getClassName(header);
		if (className == null) {
			return null;
		}
		String returnType = header.getReturnType();
		String headerExpression = header.getExpression();
		String condExp = CondExpDTtoDRLConvertor.getCondRuleName(
				nodeExpression, headerExpression);
		String fieldName = ParserUtil.getCondFieldName(header);
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("The decision table condition expression is "
					+ nodeExpression);
		String nodeExp = CondExpDTtoDRLConvertor.getCondNodeExpression(
				nodeExpression, returnType, fieldName, className);
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("The drl condition expression is "
					+ nodeExp);
		List<String> classNamesForThisNode = new ArrayList<String>();
		if (parentClassNames != null) {
			classNamesForThisNode.addAll(parentClassNames);
		}
		nodeVsClassNames.put(node, classNamesForThisNode);
		List<String> classCondExps = new ArrayList<String>();
		DTCondition cond = new DTCondition();
		// The condition is created using the parent snippet
		if (parentClassNames != null && parentClassNames.contains(className)) {
			DTCondition parentcond = getConditionForClassName(parent, className);
			if (parentcond == null)
				return null;
			classCondExps.addAll(parentcond.getCondExp());
			// A wildcard cell adds no constraint but still adds its part of the rule name.
			if (!StringUtil.isExpWildCard(node.getExpression()))
				if (!parentcond
						.getSnippet()
						.equals(new StringBuilder()
								.append(ParserUtil.getObjectVarName(className))
								.append(":").append(className).append("(")
								.append("\n").toString())) {
					snippet = new StringBuilder().append(parentcond.getSnippet())
							.append(" ").append(",")
							.append("\n").append(nodeExp).toString();
				} else {
					snippet = parentcond.getSnippet() + nodeExp;
				}
			else
				snippet = parentcond.getSnippet();
			// If the condition is being newly created the snippet is
			// created from scratch
		} else {
			snippet = new StringBuilder()
					.append(snippet)
					.append(ParserUtil.getObjectVarName(className)).append(":")
					.append(className).append("(").append("\n").toString();
			if (!StringUtil.isExpWildCard(node.getExpression()))
				snippet += nodeExp;
		}
		classCondExps.add(condExp);
		cond.setCondExp(classCondExps);
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("The condition " + snippet + " is created");
		cond.setSnippet(snippet);
		cond.setClassName(className);
		classNamesForThisNode.add(className);

		// Classes named in a comparison expression are recorded so handleConditionChild can bind
		// them.
		if (StringUtil.isCompExpression(nodeExpression, header.getReturnType())) {
			List<String> currClassName = CompExpDTtoDRLConvertor
					.getCompExpClassName(node.getExpression(),
							header.getReturnType());
			if (currClassName != null && !currClassName.isEmpty()) {
				Set<String> compExpClasses = new HashSet<String>();
				compExpClasses.addAll(currClassName);
				cond.setCompExpClasses(compExpClasses);
			}
		}
		return cond;
	}

	/**
	 * Looks up the node's stored pattern on the given class; null when the node has no entry or no
	 * such pattern.
	 */
	private DTCondition getConditionForClassName(DTNode node, String className) {
		if (node == null || nodeVsConditions == null
				|| !nodeVsConditions.containsKey(node))
			return null;
		for (DTCondition cond : nodeVsConditions.get(node)) {
			if (cond.getClassName().equals(className))
				return cond;
		}
		return null;
	}

	/**
	 * This method handles optional selection columns in the decision table
	 * 
	 * @param parent
	 * @param child
	 */
	private void handleOptionChild(final DTNode parent, final DTNode child) {
		// Options need a rule, which exists only below a condition, so an option directly under
		// the top node is rejected.
		if (parent.getHeaderId() == -1) {
			throw new IllegalArgumentException(
					"Atleast one condition is required for the decision table.");
		}

		DTRule rule = nodeVsRule.get(parent);
		// Without a rule for the parent the cell is ignored and the child gets no rule either.
		if (rule != null) {

			final DTHeader header = getHeaderOfNode(child);
			final String headerExp = header.getExpression();
			final String nodeExp = child.getExpression();
			if (Constants.salienceOption.equals(headerExp)) {
				try {

					// A non-numeric salience is logged and the rule keeps its current salience,
					// which starts at 0.
					Integer salience = Integer.parseInt(nodeExp);
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("The salience of the rule is set to "
								+ salience);
					rule.setSalience(salience);

				} catch (NumberFormatException ex) {
					LOGGER.error(ex.getMessage(), ex);
				}
			} else if (StringUtil.isHeaderActGroup(headerExp)) {
				
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("The activation-group of the rule is set to"
							+ nodeExp);
				rule.setActivationGroup(nodeExp);
			} else if (Constants.dateEffectiveOption.equals(headerExp)) {
				String effDate = StringUtil.getDateInDroolsFormat(nodeExp);
				// An empty result from the date conversion leaves the attribute unset.
				if (effDate.length() > 0) {
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("The date-effective of the rule is set to "
								+ effDate);
					rule.setDateEffective(effDate);
				}
			} else if (Constants.dateExpiresOption.equals(headerExp)) {
				String expDate = StringUtil.getDateInDroolsFormat(nodeExp);
				if (expDate.length() > 0) {
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("The date-expires of the rule is set to "
								+ expDate);
					rule.setDateExpires(expDate);
				}
			}

			// Passed to the child so later option and action columns on this path reach the same
			// rule.
			nodeVsRule.put(child, rule);
		}
	}

	/**
	 * Adds an 'update(var);' consequence for the class; a null rule or class is ignored.
	 */
	private void addUpdateConsequence(final DTRule rule,
			final String className) {
		if (className == null || rule == null)
			return;
		DTConsequence consq = new DTConsequence();
		consq.setSnippet("update("
				+ ParserUtil.getObjectVarName(className) + ");");
		rule.addConsequence(consq);
	}

	/**
	 * Adds the child's consequence to the parent's rule and, when the consequence uses a class
	 * that no pattern on the path binds, adds an empty pattern for it so its variable exists in
	 * the rule.
	 */
	private void handleActionChild(final DTNode parent, final DTNode child) throws DTException {

		// Runs before the top-node check, so the child's class-name entry is stored even when that
		// check throws.
		DTConsequence childConsq = createConsequenceForNode(child, parent);
		if (parent.getHeaderId() == -1)
			throw new IllegalArgumentException(
					"Atleast one condition is required for the decision table.");
		DTRule rule = nodeVsRule.get(parent);
		if (childConsq != null && rule != null) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("The consequence " + childConsq.getSnippet()
					+ " is added to the rule");
			rule.addConsequence(childConsq);
			// createConsequenceForNode marks the class as missing when the path has no pattern on
			// it; the empty pattern binds its variable.
			if (!childConsq.isCondExists()) {
				String className = childConsq.getClassName();
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("rule does not have a condition corresponding to "
								+ className);
				DTCondition empCond = createEmptyCondition(className);
				rule.addCondition(empCond);
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("The Condition " + empCond.getSnippet()
					+ "is added to the rule");
			}
			if (!childConsq.isCompExpCondExists()) {
				List<String> compExpClassNames = childConsq
						.getCompExpClassName();
				for (int iCount = 0; iCount < compExpClassNames.size(); iCount++) {
					String currClassName = compExpClassNames.get(iCount);

					if(LOGGER.isDebugEnabled())
						LOGGER.debug("rule does not have a condition corresponding to "
								+ currClassName);
					DTCondition empCond = createEmptyCondition(currClassName);
					rule.addCondition(empCond);
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("The Condition " + empCond.getSnippet()
							+ "is added to the rule");
				}
			}
		}
		// An empty cell still passes the rule on, so actions further down join it.
		if (rule != null) {
			nodeVsRule.put(child, rule);
		}
	}

	/**
	 * Builds 'var.method(expr);' for the action cell and records which classes the path binds
	 * after it. Returns null for an unset cell, a header with no class, or a plain expression that
	 * converts to nothing.
	 */
	private DTConsequence createConsequenceForNode(DTNode node, DTNode parent) throws DTException {

		List<String> parentClassNames = nodeVsClassNames.get(parent);
		List<String> classNamesForThisNode = new ArrayList<String>();
		if (parentClassNames != null) {
			classNamesForThisNode.addAll(parentClassNames);
		}
		// Registered before the early returns, so an unset action cell still passes the parent's
		// classes down.
		nodeVsClassNames.put(node, classNamesForThisNode);
		String nodeExpression = node.getExpression();
		if (StringUtil.isActionNotSet(nodeExpression))
			return null;

		DTConsequence cons = new DTConsequence();
		DTHeader header = getHeaderOfNode(node);
		String className = ParserUtil.getClassName(header);
		if (className == null) {
			return null;
		}
		String returnType = header.getReturnType();
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("The action decision table expression is "
				+ nodeExpression);
		if (StringUtil.isCompExpression(nodeExpression, returnType)) {
			nodeExpression = CompExpDTtoDRLConvertor
					.getActCompExpression(nodeExpression, returnType,
							className);
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("The action drl expression is " + nodeExpression);
			List<String> compExpClassName = CompExpDTtoDRLConvertor
					.getCompExpClassName(nodeExpression, returnType);
			if (compExpClassName != null && !compExpClassName.isEmpty()) {
				// The action's own class is dropped from the comparison classes because condExists
				// covers it.
				for (int iCount = 0; iCount < compExpClassName.size(); iCount++)
					if (className.equals(compExpClassName.get(iCount))) {
						compExpClassName.remove(iCount);
						break;
					}
				cons.setCompExpClassName(compExpClassName);
				if (parentClassNames != null) {
					for (int iCount = 0; iCount < compExpClassName.size(); iCount++)
						if (parentClassNames.contains(compExpClassName
								.get(iCount))) {
							// Stepping back after a removal keeps the next element from being
							// skipped.
							compExpClassName.remove(iCount);
							iCount--;
						}

				}
				// The remaining classes count as bound from here on, and handleActionChild adds
				// empty patterns for them.
				if (!compExpClassName.isEmpty()) {
					classNamesForThisNode.addAll(compExpClassName);
					cons.setCompExpCondExists(false);
				} else {
					cons.setCompExpCondExists(true);
				}
			}

		} else {

			nodeExpression = ActExpDTtoDRLConvertor.getActNodeExpression(
					nodeExpression, returnType);
			if (nodeExpression == null || "".equals(nodeExpression)) {
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("The drl expression is null");
				return null;
			}
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("The action drl expression is " + nodeExpression);
		}
		

		// The flag is never cleared, so it reports whether any action column processed by this
		// visitor returns Date.
		if ("Date".equals(header.getReturnType()))
			actNodeContDate = true;
		String snippet = new StringBuilder()
				.append(ParserUtil.getObjectVarName(className)).append(".")
				.append(CompExpDTtoDRLConvertor.getActMethodName(header))
				.append("(").append(nodeExpression).append(")").append(";")
				.toString();
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("The consequence " + snippet + " is being created");
		cons.setSnippet(snippet);
		cons.setComment(header.getComment() + " " + node.getComment());
		cons.setClassName(className);
		// If the parent path has no pattern on the class, the class is added for later nodes and
		// handleActionChild adds an empty pattern.
		if (parentClassNames != null && parentClassNames.contains(className)) {
			cons.setCondExists(true);
		} else {
			classNamesForThisNode.add(className);
			cons.setCondExists(false);
		}
		return cons;

	}

	/**
	 * Set by createConsequenceForNode and not reset by visitDecisionTable.
	 */
	private boolean actNodeContDate = false;

	/**
	 * Returns the empty condition for the class name.
	 * 
	 * @param className
	 * @return the empty condition
	 */
	public static DTCondition createEmptyCondition(String className) {
		// Unlike the patterns from createConditionForNode, this one is closed, e.g. 'v:C( )' for
		// variable v of class C, so getUnclosedBraces finds nothing to add.
		DTCondition cond = new DTCondition();
		String snippet = ParserUtil.getObjectVarName(className) + ":"
				+ className + "( )";
		cond.setSnippet(snippet);
		cond.setClassName(className);
		return cond;
	}

	/**
	 * Counts '(' minus ')' over the whole text, including any inside string literals; for 'v:C(\n
	 * a == f(1)' it gives 2 - 1 = 1.
	 */
	private int getUnclosedBraces(String snippet) {
		int noOpenBraces = 0; 
		int noCloseBraces = 0; 
		Pattern openBracePatt = Pattern.compile("\\(");
		Pattern closeBracePatt = Pattern.compile("\\)");
		Matcher openMatcher = openBracePatt.matcher(snippet);
		Matcher closeMatcher = closeBracePatt.matcher(snippet);
		
		while(openMatcher.find())
			noOpenBraces++;
		while(closeMatcher.find())
			noCloseBraces++;
			
	return noOpenBraces - noCloseBraces;
	}
	
	/**
	 * Names the rule after the table, the number and the path's condition expressions, e.g. table
	 * T with number 3 gives 'T #3' followed by the concatenated parts. Returns null when the node
	 * has no stored conditions, and then the number is not used up.
	 */
	private DTRule createRuleForNode(final DTNode node) {
		String ruleName = decisionTable.getName() + RULE_NUMBER_SEPARATOR + curRuleNum;
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("\n\nThe rule " + ruleName + " is being created");
		List<DTCondition> conds = nodeVsConditions.get(node);
		String concatConds = CondExpDTtoDRLConvertor.concatStrConds(conds);
		if (concatConds != null)
			ruleName += concatConds;
		DTRule rule = new DTRule(ruleName, 0, curRuleNum);
		if (conds == null)
			return null;
		for (DTCondition cond : conds) {
			String snippet = cond.getSnippet();
			// Patterns are closed only here, after every column on the path has been appended; the
			// closing parentheses are written into the DTCondition objects, which
			// handleConditionChild may also have placed in other nodes' lists.
			int unclosed = this.getUnclosedBraces(snippet);
			for (int iCount = 0; iCount < unclosed; iCount++)
				snippet += ")";
			cond.setSnippet(snippet);
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("The condition " + cond.getSnippet()
					+ " is being added to the rule");
			rule.addCondition(cond);

		}
		curRuleNum++;
		return rule;
	}

	private DTHeader getHeaderOfNode(final DTNode node) {
		return decisionTable.getHeaderOfNode(node);
	}

	/**
	 * Null when the table has no header for the node.
	 */
	private DTHeaderTypeEnum getHeaderTypeOfNode(final DTNode node) {
		DTHeader header = getHeaderOfNode(node);
		if (header != null)
			return header.getHeaderType();
		else
			return null;
	}

	public final boolean isActNodeContDate() {
		return actNodeContDate;
	}
}

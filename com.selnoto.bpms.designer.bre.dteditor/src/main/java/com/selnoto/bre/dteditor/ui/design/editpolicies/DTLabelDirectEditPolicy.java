/*
 * Applies an in-place edit of a decision table cell: the typed text becomes the node's expression,
 * and the table's import list is kept in line with the entity classes used by the old and new
 * expressions. The command finds the active decision table editor and records the project name. It
 * removes imports tied to the old text, adds those the new text needs, and rewrites the text for
 * condition and option headers. It then queues a selection change on the UI thread.
 */
package com.selnoto.bre.dteditor.ui.design.editpolicies;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.ParserUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesException;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Direct Edit Policy for the label (i.e) the name of the header of the decision
 * table or name of the condition/action uses in the decision table.
 * 
 */
public final class DTLabelDirectEditPolicy extends DirectEditPolicy {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	/**
	 * Set in execute from the editor's file input and read by chkAddImports to look up entity
	 * names. If the input is not a file input, it keeps its earlier value, which starts as empty.
	 */
	private String projectName = "";

	protected Command getDirectEditCommand(final DirectEditRequest request) {
		Command command = null;
		// The cell editor value is read once, when the command is built, and is cast to String.
		// Later execution uses this captured text.
		final String labelText = (String) request.getCellEditor().getValue();
		command = new Command() {

			/**
			 * Executes the command to set the text specified in the edit
			 * request as the expression of the node and to update the imports
			 * of the decision table.
			 */
			public void execute() {

				EditPart editPart = getHost();
				Object modelObj = editPart.getModel();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editorPart = page.getActiveEditor();
				if (editorPart instanceof DecisionTableEditor) {
					DecisionTableEditor dtEditor = (DecisionTableEditor) editorPart;
					if ((modelObj instanceof DTNode)) {
						DecisionTable dt = (DecisionTable) ((DecisionTableEditor) editorPart).getModel();
						IEditorInput input = editorPart.getEditorInput();
						if (input instanceof FileEditorInput) {
							FileEditorInput fileEditorInput = (FileEditorInput) input;
							IFile file = fileEditorInput.getFile();
							projectName = file.getProject().getName();
						}
						DTNode node = (DTNode) modelObj;
						DTNodeEditPart nodeEditPart = (DTNodeEditPart) editPart;
						DTHeader header = dt.getHeaderOfNode(node);
						String returnType = header.getReturnType();
						String currExp = node.getExpression();
						// Old imports are removed before new ones are added. An import that the
						// new text still needs is added back by chkAddImports, because its class
						// name is no longer in the list.
						chkRemImports(currExp, returnType, dt);
						chkAddImports(labelText, returnType, dt);
						DTHeaderTypeEnum headerType = header.getHeaderType();
						String expression = labelText;
						// Condition and option headers get an expression built from the text and
						// the header's return type. Any other header type stores the text as
						// typed.
						if (headerType == DTHeaderTypeEnum.Condition) {
							expression = ExpressionUtil.getExpression(labelText, returnType);
						} else if (headerType == DTHeaderTypeEnum.Options) {
							expression = ExpressionUtil.getOptionExp(returnType, expression);
						}
						node.setExpression(expression);
						// If the edit part returned for 4 is another node, selection moves to it;
						// otherwise the edited node stays selected.
						EditPart rightEP = nodeEditPart.getRelativeEditPart(4);
						if (rightEP instanceof DTNodeEditPart) {
							select(dtEditor, rightEP.getModel());
						} else {
							select(dtEditor, modelObj);
						}
					}
				}
			}

		};
		return command;
	}

	private void chkRemImports(String expression, String returnType, DecisionTable dt) {

		String operator = StringUtil.getCompOperOfExpr(expression);
		// Cuts the comparison operator found at the start, so only the operand is parsed. This
		// requires a non-null operator that is a prefix of the expression.
		expression = expression.substring(operator.length());
		if (StringUtil.isCompExpression(expression, returnType)) {
			List<String> imports = dt.getImports();
			List<String> importClassNames = new ArrayList<String>();
			if (imports != null) {
				for (int iCount = 0; iCount < imports.size(); iCount++) {
					String currImp = imports.get(iCount);
					importClassNames.add(StringUtil.getClassNameFromFullyQualClassName(currImp));
				}
			}

			Map<Integer, String> properties = ParserUtil.getPropertyNames(expression, returnType);
			if (properties != null && !properties.isEmpty()) {
				Iterator<String> vals = properties.values().iterator();
				while (vals.hasNext()) {
					String currProp = vals.next();
					if (!currProp.contains(".")) {
						// simple field no need of import
						continue;
					}
					// The text before the first dot is taken as the class name, for example
					// Customer.age gives Customer.
					String currObj = currProp.substring(0, currProp.indexOf("."));

					try {
						// An import is removed only when the helper reports it as deletable and
						// its index is found. A DTPropertiesException is logged, and the loop
						// moves on to the next property.
						boolean isDel = ExpressionUtil.isDelImport(currProp, returnType, dt);
						if (isDel) {
							int impInd = ExpressionUtil.getImportIndex(currObj, dt);

							if (impInd != -1) {
								dt.getImports().remove(impInd);
							}
						}
					} catch (DTPropertiesException ex) {
						LOGGER.error(ex.getMessage(), ex);
					}
				}
			}
		}
	}

	private void chkAddImports(String exp, String returnType, DecisionTable dt) {
		if (StringUtil.isCompExpression(exp, returnType)) {
			// The candidate imports are the entity names known for projectName, so that field must
			// already be set by execute.
			Set<String> entityNames = FieldFinder.getEntityNames(projectName);
			List<String> allImports = new ArrayList<String>();
			allImports.addAll(entityNames);
			List<String> imports = dt.getImports();
			List<String> importClassNames = new ArrayList<String>();
			if (imports != null) {
				for (int iCount = 0; iCount < imports.size(); iCount++) {
					String currImp = imports.get(iCount);
					importClassNames.add(StringUtil.getClassNameFromFullyQualClassName(currImp));
				}
			}

			Map<Integer, String> properties = ParserUtil.getPropertyNames(exp, returnType);
			if (properties != null && !properties.isEmpty()) {
				Iterator<String> vals = properties.values().iterator();
				while (vals.hasNext()) {
					String currProp = vals.next();
					if (!currProp.contains(".")) {
						// simple field no need of import
						continue;
					}
					String currObj = currProp.substring(0, currProp.indexOf("."));
					// Classes already imported are skipped. A newly added class name is recorded,
					// so a second property of the same class in this expression does not add it
					// again.
					if (!importClassNames.contains(currObj)) {
						int index = ExpressionUtil.getImportIndex(currObj, allImports);
						if (index != -1) {
							dt.getImports().add(allImports.get(index));
							importClassNames.add(currObj);
						}
					}
				}
			}
		}
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
	}

	/**
	 * Sets the editor selection later on the UI thread. It must be called from a UI thread,
	 * because Display.getCurrent returns null elsewhere.
	 */
	private void select(final IEditorPart editorPart, final Object object) {

		Runnable runnable = new Runnable() {
			public void run() {

				if (object != null && editorPart != null) {
					ISelectionProvider provider = editorPart.getAdapter(ISelectionProvider.class);
					if (provider != null) {
						provider.setSelection(new StructuredSelection(object));
					}
				}
			}
		};
		// asyncExec runs the change after the current event is handled, so the new selection is
		// applied after the command returns.
		Display.getCurrent().asyncExec(runnable);
	}

}

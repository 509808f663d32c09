package com.selnoto.bre.dtverifier;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.FieldFinder;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * {@link DTVerifier} is used to verify the Decision Table.
 */
public class DTVerifier {

    private List<DTError> errors = null;
    private List<DTError> warnings = null;
    private boolean allActionsSet = true; // boolean variable to check if all
    // action cells are set.
    private static final Logger LOGGER = LoggerFactory
            .getLogger("com.selnoto.bpms.designer.bre.dtmodel");

    /**
     * Verifies the {@link DecisionTable} against the fields found for the
     * given project.
     * 
     * @param dt
     *            - The {@link DecisionTable}
     * @param projectName
     *            - Project Location
     * @return {@link DTError} - The Invalid Row , Column and Error Message in
     *         List.
     * @throws DTVerifierException
     */
    public final List<DTError> verifyDT(final DecisionTable dt,
            final String projectName) throws DTVerifierException {
        try {
            String[] fields = FieldFinder.findFields(projectName);
            DTVerifierVisitor visitor = new DTVerifierVisitor(fields);
            dt.handleVisitor(visitor);
            this.errors = visitor.getErrors();
            allActionsSet = visitor.isAllActionsSet();
        } catch (Exception anye) {
            LOGGER.error(anye.getMessage());
            throw new DTVerifierException("Error verifying decision table: "
                    + anye.getMessage(), anye);
        }

        return this.errors;
    }

    /**
     * Checks the {@link DecisionTable} for missing and overlapping
     * assertions.
     * 
     * @param dt
     *            - The {@link DecisionTable}
     * @return {@link DTError} - The Missing and overlapping warnings.
     * @throws DTVerifierException
     */
    public final List<DTError> chkAssertionsOverlap(final DecisionTable dt)
            throws DTVerifierException {
        try {

            DTAssertionOverlapVisitor assertionVisitor = new DTAssertionOverlapVisitor();
            dt.handleVisitor(assertionVisitor);
            this.warnings = assertionVisitor.getWarnings();
            return this.warnings;
        } catch (Exception anye) {
            LOGGER.error(anye);
            throw new DTVerifierException(
                    "Error checking overlapping assertions: "
                            + anye.getMessage(), anye);
        }
    }

    public boolean isAllActionsSet() {
        return allActionsSet;
    }

}

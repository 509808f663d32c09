/*
 * Finds boolean condition cells that repeat the same value: it strips each expression's comparison
 * operator, groups list positions by a true or false value, and returns each group that has two or
 * more positions.
 */
package com.selnoto.bre.dtverifier;

import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BooleanOverlapFinder {

    private BooleanOverlapFinder() {

    }

    public static List<Set<Integer>> getOverlapLines(final List<String> overlapAssertions) {

        Set<Integer> trueAssertions = new HashSet<Integer>();
        Set<Integer> falseAssertions = new HashSet<Integer>();

        // Null or empty input returns null rather than an empty list.
        if (overlapAssertions == null || overlapAssertions.isEmpty()) {
            return null;
        }

        // Segregate "true" and "false" booleans
        for (int iCount = 0; iCount < overlapAssertions.size(); iCount++) {

            String exp = overlapAssertions.get(iCount);

            String op = StringUtil.getCompOperOfExpr(exp);
            String currAssertion = exp.substring(op.length());

            // An expression that is neither true nor false after its operator belongs to no group.
            if (StringUtil.isBooleanExpTrue(currAssertion)) {
                trueAssertions.add(iCount);
            } else if (StringUtil.isBooleanExpFalse(currAssertion)) {
                falseAssertions.add(iCount);
            }
        }

        List<Set<Integer>> lineNos = new ArrayList<Set<Integer>>();

        // If more than one assertion in "true" or "false". Overlap detected
        if (trueAssertions.size() > 1) {
            // E.g. true at positions 0 and 2 and false at position 1 returns [{0, 2}]; the numbers
            // are list positions, not table rows.
            lineNos.add(trueAssertions);
        }
        if (falseAssertions.size() > 1) {
            lineNos.add(falseAssertions);
        }

        // Return line nos of boolean assertions

        return lineNos;
    }

}

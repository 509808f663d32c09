/*
 * Finds conditions that share the exact same string by mapping each distinct value to the set of
 * list positions where it occurs, then returning only the sets with two or more positions.
 */
package com.selnoto.bre.dtverifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the rules whose string conditions are identical, i.e. overlap, in
 * decision tables
 * 
 */
public final class StringOverlapFinder {

	private StringOverlapFinder() {

	}

	public static List<Set<Integer>> getOverlapLines(List<String> overlapAssertions) {

		// A null or empty input gives null, not an empty list.
		if (overlapAssertions == null || overlapAssertions.isEmpty())
			return null;

		List<Set<Integer>> overlappingStrs = new ArrayList<Set<Integer>>();
		Map<String, Set<Integer>> valLineNosSet = new HashMap<String, Set<Integer>>();

		// Group the line numbers by identical condition value

		for (int iCount = 0; iCount < overlapAssertions.size(); iCount++) {
			String currAssertion = overlapAssertions.get(iCount);
			Set<Integer> lineNos = new HashSet<Integer>();
			if (valLineNosSet.containsKey(currAssertion)) {
				lineNos = valLineNosSet.get(currAssertion);
			}
			// Positions are the list indexes, so ["a","b","a"] gives the group {0, 2}.
			lineNos.add(iCount);
			valLineNosSet.put(currAssertion, lineNos);
		}

		// Groups come out in HashMap order, not input order.
		Iterator<Set<Integer>> iter = valLineNosSet.values().iterator();

		while (iter.hasNext()) {
			Set<Integer> currSet = iter.next();
			if (currSet.size() > 1) {
				overlappingStrs.add(currSet);
			}
		}

		return overlappingStrs;

	}

}

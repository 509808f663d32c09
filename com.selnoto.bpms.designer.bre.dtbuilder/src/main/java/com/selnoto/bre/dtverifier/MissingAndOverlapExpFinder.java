/*
 * Finds gaps and overlaps among the value ranges of one decision-table column. The constructor
 * takes each cell as a {min, max} pair of strings mapped to its line number. populateMaps sorts
 * these with a return-type comparator into exact values, finite ranges, less-than cells and
 * greater-than cells, records repeats as overlaps, and then folds the less-than and greater-than
 * groups into keyValuesMap. getMissingValues and getOverlappingValues run that step and then walk
 * keyValuesMap in key order, asking MissingAndOverlapUtil for each gap or overlap. Overlap
 * messages collect in errorLines, and the lines involved collect in overlapLines, which
 * getOverlapLines exposes.
 */
package com.selnoto.bre.dtverifier;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MissingAndOverlapExpFinder {

    /**
     * Lines of cells found to overlap another cell; as a set, it holds a line once however many
     * overlaps that line is in.
     */
    private Set<Integer> overlapLines = null;

    /**
     * Orders bound strings by the column's return type; every TreeMap here uses it, so their key
     * lookups follow its equality, not String.equals.
     */
    Comparator<String> expComp = null;
    /**
     * Less-than cells: upper bound to line number.
     */
    TreeMap<String, Integer> lessThanLineNosMap =  null;
    /**
     * Greater-than cells: lower bound to line number.
     */
    TreeMap<String, Integer> greaterThanLineNosMap = null;
    /**
     * Less-than cells: upper bound to its lower marker, -INF or --INF; when both occur for one
     * bound, --INF is kept.
     */
    TreeMap<String, String> lessThanValsMap = null;
    /**
     * Greater-than cells: lower bound to its upper marker, +INF or ++INF; when both occur for one
     * bound, ++INF is kept.
     */
    TreeMap<String, String> greaterThanValsMap  = null;
    /**
     * Cells whose min equals max, keyed by that value, with the line that last set it.
     */
    Map<String, Integer> equalsSet = null;
    /**
     * Merged ranges, each keyed by its lower bound, holding the largest upper bound seen; both
     * FromMap walks depend on this key order.
     */
    TreeMap<String, String> keyValuesMap = null;

    /**
     * Replaces the range map that populateMaps writes into; the FromMap methods take their
     * comparator from this map, so its ordering governs their walk.
     */
    public void setKeyValuesMap(TreeMap<String, String> keyValuesMap) {
        this.keyValuesMap = keyValuesMap;
    }

    /**
     * Lower bound to the line that owns the range currently held in keyValuesMap.
     */
    TreeMap<String, Integer> keyLineNoMap = null;

    Set<Map.Entry<String[], Integer>> minMaxValuesEntSet = null;
    /**
     * Created once in the constructor and drained by the first populateMaps call; later calls find
     * no cells left to read.
     */
    Iterator<Map.Entry<String[], Integer>> minMaxValuesIter = null;
    Map<String[], Integer> minMaxValuesSet = null;

    String returnType;

    /**
     * Line number to the overlap message found for it; only its values are reported.
     */
    Map<Integer, String> errorLines = new TreeMap<Integer, String>();


    /**
     *
     * @param minMaxValuesSet A Map of String[] and Integer. String[] is used ex <String[] {minVal,maxValue}, dtLineNo >  elements of the String[] indicates
     *                          the range of a cell within the DT
     *                          minVal should be less then maxVal. If minVal is equal to "-INF" or "--INF" then it implies minVal is -INF
     *                          If maxVal is equal to eitherof "+INF" or "++INF" then it implies maxVal is +INF 
     * @param returnType
     */
    public MissingAndOverlapExpFinder(Map<String[], Integer> minMaxValuesSet, String returnType) {

        this.returnType = returnType;
        this.minMaxValuesSet = minMaxValuesSet;

        expComp = new DTExpressionComparator(returnType);

        lessThanLineNosMap = new TreeMap<String, Integer>(expComp);
        greaterThanLineNosMap = new TreeMap<String, Integer>(expComp);

        lessThanValsMap = new TreeMap<String, String>(expComp);

        greaterThanValsMap = new TreeMap<String, String>(expComp);
        equalsSet = new TreeMap<String, Integer>(expComp);

        keyValuesMap = new TreeMap<String, String>(expComp);
        keyLineNoMap = new TreeMap<String, Integer>(expComp);

        // A null set leaves the iterator null; both public entry points check for null before
        // populateMaps reads it.
        if (minMaxValuesSet != null) {
            minMaxValuesEntSet = minMaxValuesSet.entrySet();
            minMaxValuesIter =  minMaxValuesEntSet.iterator();
        }
        errorLines = new TreeMap<Integer, String>();
        overlapLines = new HashSet<Integer>();
    }

   /**
    * Once all the records of DT is supplied as input, this method should be called to populate the maps
    *   i.e lessThanLineNosMap, greaterThanLineNosMap, keyValuesMap,  keyLineNoMap before using these maps for
    *   finding the missing expressions and overlapping expressions
    */
    private void populateMaps() {

        // Each cell falls into one of three groups by its markers: finite at both ends, open above
        // to +INF, or open below to -INF, which also takes a cell open at both ends.
        while (minMaxValuesIter.hasNext()) {
            Map.Entry<String[], Integer> currMinMaxEntry = minMaxValuesIter.next();
            Integer currLineNo = currMinMaxEntry.getValue();
            String []currMinMaxVals = currMinMaxEntry.getKey();

            if (!currMinMaxVals[0].equals("-INF") && !currMinMaxVals[0].equals("--INF")) {
                if (!currMinMaxVals[1].equals("+INF") && !currMinMaxVals[1].equals("++INF")) {

                    // both bounds are finite: a from-to range, kept in keyValuesMap and keyLineNoMap

                    if (currMinMaxVals[1].equals(currMinMaxVals[0])) {
                        // A single value on two lines is an overlap, and both lines get an "==
                        // value" message; the keyValuesMap check below catches the same repeat.
                        if (equalsSet.containsKey(currMinMaxVals[0])) {
                            Integer sameLineNo = equalsSet.get(currMinMaxVals[0]);
                            errorLines.put(sameLineNo, "== " + currMinMaxVals[0]);
                            errorLines.put(currLineNo, "== " + currMinMaxVals[0]);
                            overlapLines.add(sameLineNo);
                            overlapLines.add(currLineNo);

                        }
                        equalsSet.put(currMinMaxVals[0],currLineNo);
                        if (!keyValuesMap.containsKey(currMinMaxVals[0])) {
                            keyValuesMap.put(currMinMaxVals[0], currMinMaxVals[1]);
                            keyLineNoMap.put(currMinMaxVals[0], currLineNo);
                        } else {

                            Integer sameLineNo = keyLineNoMap.get(currMinMaxVals[0]);
                            errorLines.put(sameLineNo, "== " + currMinMaxVals[0]);
                            errorLines.put(currLineNo, "== " + currMinMaxVals[0]);
                            overlapLines.add(sameLineNo);
                            overlapLines.add(currLineNo);

                        }
                    } else {
                        if (!keyValuesMap.containsKey(currMinMaxVals[0])) {
                            keyValuesMap.put(currMinMaxVals[0], currMinMaxVals[1]);
                            keyLineNoMap.put(currMinMaxVals[0], currLineNo);
                        } else {
                            String currVal = keyValuesMap.get(currMinMaxVals[0]);
                            if (expComp.compare(currVal, currMinMaxVals[1]) < 0) {
                                keyValuesMap.put(currMinMaxVals[0], currMinMaxVals[1]);
                                keyLineNoMap.put(currMinMaxVals[0], currLineNo);
                            } else {
                                // the new values min and max of currMinMaxEntry are contained with the existing from-to range
                                // so consider currVal as the bigger value of the mapped values
                                currVal = currMinMaxVals[1];
                            }

                            Integer sameLineNo = keyLineNoMap.get(currMinMaxVals[0]);
                            errorLines.put(sameLineNo, "between " + currMinMaxVals[0] + " and " +  currVal);
                            errorLines.put(currLineNo, "between " + currMinMaxVals[0] + " and " + currVal);
                            overlapLines.add(sameLineNo);
                            overlapLines.add(currLineNo);
                        }
                    }

                } else {
                    // the min, max => compExp, +INF

                    if (!greaterThanValsMap.containsKey(currMinMaxVals[0])) {
                        greaterThanLineNosMap.put(currMinMaxVals[0], currLineNo);
                        greaterThanValsMap.put(currMinMaxVals[0], currMinMaxVals[1]);
                    } else {
                    	// A second greater-than cell on the same bound overlaps the first; a ++INF
                    	// marker replaces +INF together with its line number.
                    	String prevVal = greaterThanValsMap.get(currMinMaxVals[0]);
                    	if (!prevVal.equals("++INF") && currMinMaxVals[1].equals("++INF")) {
                    		greaterThanLineNosMap.put(currMinMaxVals[0], currLineNo);
                            greaterThanValsMap.put(currMinMaxVals[0], currMinMaxVals[1]);
                    	}
                        
                        Integer sameLineNo = greaterThanLineNosMap.get(currMinMaxVals[0]);
                        errorLines.put(sameLineNo, "> " + currMinMaxVals[0]);
                        errorLines.put(currLineNo, ">" + currMinMaxVals[0]);
                        overlapLines.add(sameLineNo);
                        overlapLines.add(currLineNo);
                    }
                }
            } else {

                // the min, max => -INF, compExp
                if (!lessThanValsMap.containsKey(currMinMaxVals[1])) {
                    lessThanLineNosMap.put(currMinMaxVals[1],  currLineNo);
                    lessThanValsMap.put(currMinMaxVals[1], currMinMaxVals[0]);
                } else {
                    // A second less-than cell on the same bound overlaps the first; a --INF marker
                    // replaces -INF together with its line number.
                    String prevVal = lessThanValsMap.get(currMinMaxVals[1]);
                    if (!prevVal.equals("--INF") && currMinMaxVals[0].equals("--INF")) {
                        lessThanLineNosMap.put(currMinMaxVals[1],  currLineNo);
                        lessThanValsMap.put(currMinMaxVals[1], currMinMaxVals[0]);
                    }
                    
                    Integer sameLineNo = lessThanLineNosMap.get(currMinMaxVals[1]);
                    errorLines.put(sameLineNo, "<" + currMinMaxVals[1]);
                    errorLines.put(currLineNo, "<" + currMinMaxVals[1]);
                    overlapLines.add(sameLineNo);
                    overlapLines.add(currLineNo);
                }
            }
        }


        // Move the largest less-than range and the smallest greater-than range into keyValuesMap and keyLineNoMap;
        // more than one entry of either kind means those cells overlap
        if (!lessThanLineNosMap.isEmpty()) {

            // The largest less-than bound stands for the whole group and is entered as one range
            // from its lower marker up to that bound, so cells "< 5" and "< 8" become -INF..8.
            String lastKey = lessThanValsMap.lastKey();
            String lastVal = lessThanValsMap.get(lastKey);
            Integer lastLineNo = lessThanLineNosMap.get(lastKey);

            keyValuesMap.put(lastVal, lastKey);
            keyLineNoMap.put(lastVal, lastLineNo);

            // Several less-than cells always overlap below the smallest bound, so "< 5" and "< 8"
            // give the message "< 5", and the lines of all less-than cells are marked.
            if (lessThanLineNosMap.size() > 1) {
                errorLines.put(10, "< " + lessThanValsMap.firstKey());
                overlapLines.addAll(lessThanLineNosMap.values());
            }

        }

        if (!greaterThanLineNosMap.isEmpty()) {
            // The smallest greater-than bound stands for its group, since every larger bound lies
            // inside it.
            String firstKey = greaterThanValsMap.firstKey();
            String firstVal = greaterThanValsMap.get(firstKey);

            if (!keyValuesMap.containsKey(firstKey)) {
                keyValuesMap.put(firstKey, firstVal);
                keyLineNoMap.put(firstKey, greaterThanLineNosMap.get(firstKey));
            } else {

                // A finite range already starts at this bound, so its entry becomes open to ++INF
                // under the greater-than cell's line. MissingAndOverlapUtil is then asked about
                // the old upper bound against this bound, with includeSecond true only when the
                // marker is ++INF.
                String existingVal = keyValuesMap.get(firstKey);
                boolean includeSecond = false;
                if (firstVal.equals("++INF")) {
                    includeSecond = true;
                }

                Integer currLineNo = keyLineNoMap.get(firstKey);

                keyValuesMap.put(firstKey, "++INF");
                keyLineNoMap.put(firstKey, greaterThanLineNosMap.get(firstKey));

                String overlap = MissingAndOverlapUtil.overlap(existingVal, firstKey, true, includeSecond, returnType);
                if (overlap != null) {

                    errorLines.put(greaterThanLineNosMap.get(firstKey), overlap);
                    errorLines.put(currLineNo, overlap);
                    overlapLines.add(greaterThanLineNosMap.get(firstKey));
                    overlapLines.add(currLineNo);
                }
            }

            // Several greater-than cells overlap above the largest bound, and the lines of all of
            // them are marked.
            if (greaterThanLineNosMap.size() > 1) {
                errorLines.put(11, "  > " + greaterThanValsMap.lastKey());
                overlapLines.addAll(greaterThanLineNosMap.values());
            }
        }
    }



    public Set<String> getMissingValues() {
        // Without cells or a return type, the result is null rather than an empty set.
        if (minMaxValuesSet != null && !minMaxValuesSet.isEmpty() && returnType != null) {

            populateMaps();

            Set<String> missingAssertions = new HashSet<String>();
            // Two or more ranges are walked for the gaps between them.
            if (keyValuesMap.size() > 1) {
                missingAssertions = getMissingValsFromMap();
            } else if (keyValuesMap.size()  == 1 && minMaxValuesSet.size() != 1) {

                // One range built from several cells: for example, cells "< 5" and "< 8" merge
                // into -INF..8 and give " > 8".
                String firstKey = keyValuesMap.firstKey();
                String firstVal = keyValuesMap.values().iterator().next();
                if (greaterThanValsMap.size() != 0) {

                    // With greater-than cells, the single range is the one open to ++INF, so only
                    // the part below its lower bound is missing.
                    missingAssertions.add(" < " + firstKey);
                } else if (lessThanValsMap.size() != 0) {
                    missingAssertions.add(" > " + firstVal);
                } else {

                    if (!firstKey.equals("-INF") && !firstKey.equals("--INF")) {
                        missingAssertions.add("< " + firstKey);
                    }

                    missingAssertions.add(" > " + firstVal);
                }
            }
        //else there is no missing if keyValues Map is empty or keyValuesMap.size is 1 and minMaxValuesSet only has 1 cell

        return missingAssertions;
        }
        return null;
    }


    /**
     * Returns the overlapping values found among the cells of the column.
     * @return Set of strings indicating overlapping values
     */
     public Set<String> getOverlappingValues() {
        // Runs populateMaps again, which can add to errorLines and overlapLines; both are kept
        // across calls.
        if (minMaxValuesSet != null && !minMaxValuesSet.isEmpty() && returnType != null) {

            populateMaps();

            Set<String> overlapAssertions = new HashSet<String>();
            if (keyValuesMap.size() > 1) {
                overlapAssertions = getOverlappingValuesFromMap();
            }

            // Overlaps recorded while populating are added after the walk's own results, and the
            // set drops repeated messages.
            Iterator<Map.Entry<Integer, String>> errorIter = errorLines.entrySet().iterator();
            while (errorIter.hasNext()) {
                overlapAssertions.add(errorIter.next().getValue());
            }

        return overlapAssertions;
        }
        return null;
     }

    /**
     * Walks the ranges in keyValuesMap in order and reports where a range overlaps the previous one.
     * @return Set of strings indicating overlapping values
     */
    public Set<String> getOverlappingValuesFromMap() {
        if (keyValuesMap != null && !keyValuesMap.isEmpty()) {
            if (returnType == null) {
                return null;
            }

            final Comparator comparator = this.keyValuesMap.comparator();

            final Set<Map.Entry<String, String>> entrySet = this.keyValuesMap.entrySet();
            final Iterator<Map.Entry<String, String>> entryIter = entrySet.iterator();
            boolean isFirst = true;
            String lessThan = null;
            String greaterThan = null;

            boolean includeLessThan = true;
            boolean includeGreaterThan = true;
            String maxValue = "-INF";

            Set<String> overlapvals = new HashSet<String>();
            boolean missingAssOver = false;
            // Upper bound of a leading range open to -INF; until a range open to +INF is seen, the
            // reach is raised to at least this value.
            String firstMinValue = "-INF";

            if (keyValuesMap.firstKey().equals("-INF") || keyValuesMap.firstKey().equals("--INF")) {
                firstMinValue = keyValuesMap.get(keyValuesMap.firstKey());
            }


            // Line of the range that set the current reach; each overlap marks it together with
            // the current line.
            Integer prevLineNo = null;
            while(entryIter.hasNext()) {
                Map.Entry<String, String> currEntry = entryIter.next();
                greaterThan = currEntry.getKey(); // lower bound of the range

                Integer currLineNo = keyLineNoMap.get(greaterThan);
                String nextLessThan = currEntry.getValue();
                if (comparator.compare(maxValue, nextLessThan) < 0) {
                    maxValue = nextLessThan;
                }
                if (!isFirst) {

                    String plusInf = currEntry.getValue();
                    // Once a later range ends in +INF, includeGreaterThan stays false for the rest
                    // of the walk.
                    if (plusInf.equals("+INF")) {
                        includeGreaterThan = false;
                    }

                    if (!missingAssOver && comparator.compare(lessThan, firstMinValue) < 0) {
                        lessThan = firstMinValue;
                    }

                    if (plusInf.equals("+INF") || plusInf.equals("++INF")) {
                        missingAssOver = true;
                    }

                    // the previous range is open to +INF, so the whole current range overlaps it
                    if (lessThan.equals("+INF") || lessThan.equals("++INF")) {
                        {
                            // A single-value range is reported as the value alone, otherwise as
                            // its full span.
                            if (greaterThan.equals(nextLessThan)) {
                               overlapvals.add(greaterThan);
                            } else {
                                overlapvals.add("between " + greaterThan + " and " + nextLessThan);
                            }
                        }

                        overlapLines.add(currLineNo);
                        overlapLines.add(prevLineNo);
                    } else {

                        // Otherwise MissingAndOverlapUtil compares the reach with the current
                        // lower bound, and a non-null result marks both lines.
                        String currOverlapVals = MissingAndOverlapUtil.overlap(lessThan, greaterThan, includeLessThan, includeGreaterThan, returnType);
                        if (currOverlapVals != null) {

                            // the current range ends inside the previous one, so the overlap is the current range itself
                            if (!nextLessThan.equals("+INF") && !nextLessThan.equals("++INF") &&  comparator.compare(nextLessThan, lessThan) < 0) {
                                currOverlapVals = " between " + greaterThan + " and " + nextLessThan;
                            }

                            overlapvals.add(currOverlapVals);
                            overlapLines.add(currLineNo);
                            overlapLines.add(prevLineNo);
                        }
                    }

                    // Inclusion of the reach is reset after each later range; only a first range
                    // starting at exactly -INF turns it off.
                    includeLessThan = true;

                } else {
                    isFirst = false;
                    if (nextLessThan.equals("+INF") || nextLessThan.equals("++INF")) {
                        missingAssOver = true;
                    }

                    if (greaterThan.equals("-INF")) {
                        includeLessThan = false;
                    }
                }
                // the ranges so far reach up to the highest upper bound, not only to the previous one
                if (lessThan == null || comparator.compare(nextLessThan, lessThan) > 0) {
                    lessThan = nextLessThan;
                    // prevLineNo follows the range with the highest upper bound, so each overlap
                    // is paired with that range's line.
                    prevLineNo = currLineNo;
                }
            }
            return overlapvals;
        }
        return null;
    }

     /**
     * It returns missing values obtained by diff lessThan and greaterThAN
     * @return Set of strings indicating missing values
     */
    public Set<String> getMissingValsFromMap() {
        if (keyValuesMap != null && !keyValuesMap.isEmpty()) {
            if (returnType == null) {
                return null;
            }

            final Comparator comparator = this.keyValuesMap.comparator();

            final Set<Map.Entry<String, String>> entrySet = this.keyValuesMap.entrySet();
            final Iterator<Map.Entry<String, String>> entryIter = entrySet.iterator();
            boolean isFirst = true;
            String lessThan = null;
            String greaterThan = null;

            boolean includeLessThan = true;
            boolean includeGreaterThan = true;
            String maxValue = "-INF";

            Set<String> missingVals = new HashSet<String>();
            boolean missingAssOver = false;
            String firstMinValue = "-INF";

            // A first range open to -INF covers everything below it, so its upper bound becomes
            // the starting reach.
            if (keyValuesMap.firstKey().equals("-INF") || keyValuesMap.firstKey().equals("--INF")) {
                firstMinValue = keyValuesMap.get(keyValuesMap.firstKey());
            } else {
                // Otherwise the values below the first lower bound are uncovered: ranges 10..20
                // and 30..40 give " < 10".
                missingVals.add(" < " + keyValuesMap.firstKey());
            }

            while(entryIter.hasNext()) {
                Map.Entry<String, String> currEntry = entryIter.next();
                greaterThan = currEntry.getKey(); // lower bound of the range

                String nextLessThan = currEntry.getValue();
                if (comparator.compare(maxValue, nextLessThan) < 0) {
                    maxValue = nextLessThan;
                }
                if (!isFirst) {

                    String plusInf = currEntry.getValue();
                    if (plusInf.equals("+INF")) {
                        includeGreaterThan = false;
                    }


                    // Gaps are sought only until a range open to +INF is seen. The test comes
                    // before this entry's own marker is read, so the gap before an open range is
                    // still asked for: for 10..20 and then 30..++INF, diff gets 20 and 30.
                    if (!missingAssOver) {
                        if (comparator.compare(lessThan, firstMinValue) < 0) {
                            lessThan = firstMinValue;
                        }

                        String currMissingVals = MissingAndOverlapUtil.diff(lessThan, greaterThan, includeLessThan, includeGreaterThan, returnType);
                        if (currMissingVals != null) {
                            missingVals.add(currMissingVals);
                        }
                    }

                    if (plusInf.equals("+INF") || plusInf.equals("++INF")) {
                        missingAssOver = true;
                    }

                    includeLessThan = true;
                } else {
                    isFirst = false;
                    if (nextLessThan.equals("+INF") || nextLessThan.equals("++INF")) {
                        missingAssOver = true;
                    }

                    if (greaterThan.equals("-INF")) {
                        includeLessThan = false;
                    }
                }
                // the ranges so far reach up to the highest upper bound, not only to the previous one
                if (lessThan == null || comparator.compare(nextLessThan, lessThan) > 0) {
                    lessThan = nextLessThan;
                }
            }


            // Values above the ranges are missing only when no range reaches +INF; the gap then
            // starts at the highest upper bound, giving " > 40" for 10..20 and 30..40.
            if (!"+INF".equals(keyValuesMap.get(keyValuesMap.lastKey())) && !"++INF".equals(keyValuesMap.get(keyValuesMap.lastKey())) &&  !missingAssOver) {
                
            	missingVals.add(" > " + maxValue);

            }

            return missingVals;
        }
        return null;
    }

    /**
     * Returns the live set filled by populateMaps and the overlap walk, so read it after
     * getOverlappingValues has run.
     */
    public Set<Integer> getOverlapLines() {
        return overlapLines;
    }

	
}

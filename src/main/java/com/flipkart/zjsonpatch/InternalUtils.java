/*
 * Helpers for comparing JSON arrays: toList copies an ArrayNode's elements into a list in index
 * order, and longestCommonSubsequence finds the longest run of equal elements, kept in order, that
 * two such lists share.
 */
package com.flipkart.zjsonpatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class InternalUtils {
    static List<JsonNode> toList(ArrayNode node) {
        int size = node.size();
        List<JsonNode> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            result.add(node.get(i));
        return result;
    }

    /**
     * Each entry opt[i][j] holds the length of the longest common subsequence of the first i
     * elements of x and the first j of y. Row 0 and column 0 stay at the array default of 0, and
     * elements are compared with JsonNode.equals.
     */
    static List<JsonNode> longestCommonSubsequence(List<JsonNode> x, List<JsonNode> y) {

        if (x == null || y == null) {
            // A null list throws; an empty list gives an empty result.
            throw new NullPointerException("List must not be null for longestCommonSubsequence");
        }

        List<JsonNode> solution = new LinkedList<JsonNode>();
        int m = x.size();
        int n = y.size();
        int[][] opt = new int[m + 1][n + 1];
        for (int i = 1; i <= m; i++) {
            for (int j = 1; j <= n; j++) {
                if (i == 0 || j == 0) {
                    opt[i][j] = 0;
                } else {
                    if (x.get(i - 1).equals(y.get(j - 1))) {
                        opt[i][j] = opt[i - 1][j - 1] + 1;
                    } else {
                        opt[i][j] = Math.max(opt[i - 1][j], opt[i][j - 1]);
                    }
                }
            }
        }
        // Walks back from (m,n), taking each matching element and otherwise moving toward the
        // larger neighbor, with ties moving j. For x=[a,b,c] and y=[b,c,d], it collects c then b,
        // and the reverse gives [b,c].
        int i = m, j = n;
        while (i > 0 && j > 0) {
            if (x.get(i - 1).equals(y.get(j - 1))) {
                solution.add(x.get(i - 1));
                i--;
                j--;
            } else {
                if (opt[i - 1][j] > opt[i][j - 1]) {
                    i--;
                } else {
                    j--;
                }
            }
        }
        Collections.reverse(solution);
        return solution;
    }
}

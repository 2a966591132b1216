package com.gartaria.android.core.util;

public class StringHelper {

    /**
     * Joins all strings separated by a delimiter
     *
     * @param delimiter delimiter between all elements
     * @param elements  list of elements
     * @return a concatanation of all elements, each delimited by the delimiter
     */
    public static String join(String delimiter, String[] elements) {
        StringBuilder result = new StringBuilder();
        for (String element : elements) {
            result.append(element + delimiter);
        }
        // Removes the trailing delimiter, if any element was added.
        result.setLength(Math.max(0, result.length() - delimiter.length()));

        return new String(result);
    }

    /**
     * @param src  string
     * @param size size after each split
     * @return an array containing the string split every size characters
     */
    public static String[] splitAfterNChars(String src, int size) {
        // \G anchors each match at the end of the previous one. Example: "abcde" with size 2 gives
        // ["ab","cd","e"].
        return src.split(String.format("(?<=\\G.{%1$d})", size));
    }
}

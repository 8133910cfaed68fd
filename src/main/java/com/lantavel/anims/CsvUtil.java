/*
 * Returns one field of a delimited string by zero-based index; quotes get no special handling.
 */
package com.lantavel.anims;

public class CsvUtil {
    public static String getCsvField(String text, int index) {
        return getDelimitedField(text, index, ',');
    }

    public static String getDelimitedField(String text, int index,
                                            int separator) {
        int start = 0, length = text.length(), nextSeparator = 0, fieldStart = 0;
        // Runs index+1 times: "a,b,c" with index 1 gives "b", an index past the end gives "", and
        // a negative index gives the whole text.
        while (index-- >= 0) {
            nextSeparator = text.indexOf(separator, start);
            length = nextSeparator < 0 ? text.length() : nextSeparator;
            fieldStart = start;
            start = length + 1;
        }
        return fieldStart > length ? "" : text.substring(fieldStart, length);
    }
}

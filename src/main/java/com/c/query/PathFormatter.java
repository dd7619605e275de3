/*
 * Appends an array index to a path: appendIndex("a", 2) gives "a[2]", an index of -1 gives
 * "a[last()]", and zero or any other negative throws with code 104.
 */
package com.c.query;

public final class PathFormatter {
    public static String appendIndex(String path, int index) throws XPathException {
        if (index > 0) {
            return path + '[' + index + ']';
        } else if (index == -1) {
            return path + "[last()]";
        } else {
            throw new XPathException("Array index must be larger than zero", 104);
        }
    }
}

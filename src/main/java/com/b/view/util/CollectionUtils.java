/*
 * True when the list is null or has no elements.
 */
package com.b.view.util;

import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(List list) {

        return list == null || list.size() == 0;
    }
}

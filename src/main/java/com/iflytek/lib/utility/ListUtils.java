/*
 * Null-tolerant list helpers: a null list has size 0, so it counts as empty and no index is valid.
 */
package com.iflytek.lib.utility;

import java.util.List;

public class ListUtils {
    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(List<?> list) {
        return size(list) == 0;
    }

    public static boolean isIndexValid(List<?> list, int index) {
        return index >= 0 && index < size(list);
    }
}

// 替身：厂商库 bdf-util 的 StringUtil，无仓库提供。
package com.melnelor.bdf.util.base;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}

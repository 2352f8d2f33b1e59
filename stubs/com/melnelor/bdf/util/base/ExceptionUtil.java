// 替身：厂商库 bdf-util 的 ExceptionUtil，无仓库提供。
package com.melnelor.bdf.util.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

package com.ai.aif.log4x.util;

import java.util.Objects;

/**
 * 字符串工具类
 */
public class StringUtils {

    /** null, empty and whitespace-only strings are blank. */
    public static boolean isNotBlank(String str) {
        return str != null && !str.isBlank();
    }

    /** An optional minus sign and digits only. */
    public static boolean isInteger(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /** A plain decimal number such as "0.5" or "1"; "1/3" is not. */
    public static boolean isFloat(String str) {
        return str != null && str.matches("-?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    public static boolean equals(String str1, String str2) {
        return Objects.equals(str1, str2);
    }

    public static String valueOf(Object obj) {
        return obj == null ? null : obj.toString();
    }
}

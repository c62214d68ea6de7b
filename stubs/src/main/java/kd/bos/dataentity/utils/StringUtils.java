/*
 * Stand-in of the host platform for running the plug-ins here: string checks.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

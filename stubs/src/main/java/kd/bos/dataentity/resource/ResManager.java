/*
 * Stand-in of the host platform for running the plug-ins here: texts are given as they are, and
 * %1, %2... of a format are filled with its arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String format, String key, String project, Object... args) {
        String text = format;
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}

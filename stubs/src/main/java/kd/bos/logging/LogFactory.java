/*
 * Stand-in of the host platform for running the plug-ins here: gives the log of a class.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(String name) {
        return new Log(name);
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}

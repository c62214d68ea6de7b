/*
 * Stand-in of the host platform for running the plug-ins here: a business error.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}

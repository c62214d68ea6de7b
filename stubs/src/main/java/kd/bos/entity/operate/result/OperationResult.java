/*
 * Stand-in of the host platform for running the plug-ins here: the outcome of an operation, with
 * each validation error and cancel message.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message = "";
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public OperationResult fail(String message) {
        this.success = false;
        this.message = message;
        return this;
    }
}

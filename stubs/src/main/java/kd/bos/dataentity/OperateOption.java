/*
 * Stand-in of the host platform for running the plug-ins here: named options of an operation.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public OperateOption copy() {
        OperateOption option = new OperateOption();
        option.variables.putAll(variables);
        return option;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}

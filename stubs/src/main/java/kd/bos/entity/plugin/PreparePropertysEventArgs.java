/*
 * Stand-in of the host platform for running the plug-ins here: the fields that plug-ins ask to be
 * loaded. The stand-in loads whole rows.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: an entity's name and the fields
 * known for it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, Collection<String> fields) {
        this.name = name;
        fields.forEach(field -> properties.put(field, field));
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}

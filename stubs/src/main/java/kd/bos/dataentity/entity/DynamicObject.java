/*
 * Stand-in of the host platform for running the plug-ins here: one row of an entity. Dotted
 * paths follow references, "x_id" is the primary key of reference x, and the fields set since
 * the row was loaded are remembered so the host's operation can write them back.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entity, values.keySet());
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Set<String> getChangedFields() {
        return changed;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object ref = dot > 0 ? get(name.substring(0, dot))
                : name.endsWith("_id") ? get(name.substring(0, name.length() - 3)) : null;
        if (!(ref instanceof DynamicObject)) {
            return null;
        }
        return dot > 0 ? ((DynamicObject) ref).get(name.substring(dot + 1)) : ((DynamicObject) ref).getPkValue();
    }

    public void set(String name, Object value) {
        values.put(name, value);
        changed.add(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }
}

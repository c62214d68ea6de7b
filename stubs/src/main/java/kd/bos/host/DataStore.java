/*
 * Stand-in of the host platform for running the plug-ins here: the in-memory store of rows per
 * entity, read from and written as JSON. Stored rows keep references as entity and id; loading
 * gives copies with references resolved, saving gives new rows their ids.
 */
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /** Depth up to which references of a loaded row are resolved. */
    private static final int DEPTH = 3;
    private static final String DATE = "yyyy-MM-dd";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES)
            .enable(SerializationFeature.INDENT_OUTPUT)
            .setDateFormat(new SimpleDateFormat(DATE));

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private static long nextId = 1;

    private DataStore() {
    }

    /** Replaces the store with the rows of a data file: { "entity": [ {"id": 1, ...}, ... ] }. */
    public static void fill(String json) throws java.io.IOException {
        tables = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> entities = MAPPER.readTree(json).fields();
        while (entities.hasNext()) {
            Map.Entry<String, JsonNode> entity = entities.next();
            table(entity.getKey());
            for (JsonNode row : entity.getValue()) {
                save(toRow(entity.getKey(), row));
            }
        }
    }

    private static DynamicObject toRow(String entity, JsonNode node) {
        DynamicObject row = new DynamicObject(entity);
        node.fields().forEachRemaining(field -> row.getValues().put(field.getKey(), toValue(field.getKey(), field.getValue())));
        return row;
    }

    private static Object toValue(String name, JsonNode node) {
        if (node.isArray()) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            node.forEach(entry -> entries.add(toRow(name, entry)));
            return entries;
        }
        if (node.isObject()) {
            DynamicObject ref = new DynamicObject(node.get("entity").asText());
            ref.getValues().put("id", node.get("id").asLong());
            return ref;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isTextual() && node.asText().matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat(DATE).parse(node.asText());
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return node.isNumber() ? node.decimalValue() : node.isBoolean() ? (Object) node.asBoolean() : node.isNull() ? null : node.asText();
    }

    /** The whole store as JSON, in the form that {@link #fill} reads. */
    public static String toJson() throws java.io.IOException {
        Map<String, List<Object>> out = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            List<Object> list = new ArrayList<>();
            rows.values().forEach(row -> list.add(toPlain(row.getValues())));
            out.put(entity, list);
        });
        return MAPPER.writeValueAsString(out);
    }

    private static Map<String, Object> toPlain(Map<String, Object> values) {
        Map<String, Object> plain = new LinkedHashMap<>();
        values.forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                Map<String, Object> ref = new LinkedHashMap<>();
                ref.put("entity", ((DynamicObject) value).getDataEntityType().getName());
                ref.put("id", ((DynamicObject) value).getPkValue());
                value = ref;
            } else if (value instanceof DynamicObjectCollection) {
                List<Object> entries = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(toPlain(entry.getValues())));
                value = entries;
            }
            plain.put(name, value);
        });
        return plain;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    /** Copies of the rows of an entity that pass every filter, with references resolved. */
    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : tables.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            DynamicObject row = copy(stored, DEPTH);
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match = match && filter.test(row);
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    public static DynamicObject get(String entity, Object pk) {
        return get(entity, pk, DEPTH);
    }

    private static DynamicObject get(String entity, Object pk, int depth) {
        DynamicObject stored = pk == null ? null : tables.getOrDefault(entity, new LinkedHashMap<>()).get(Long.valueOf(pk.toString()));
        return stored == null ? null : copy(stored, depth);
    }

    private static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject row = new DynamicObject(source.getDataEntityType().getName());
        source.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                DynamicObject ref = depth > 0 ? get(((DynamicObject) value).getDataEntityType().getName(), pkOf(value), depth - 1) : null;
                value = ref == null ? copy((DynamicObject) value, 0) : ref;
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(copy(entry, depth)));
                value = entries;
            }
            row.getValues().put(name, value);
        });
        return row;
    }

    /** The stored form of a row: references become entity and id, entries are copied. */
    private static DynamicObject toStored(DynamicObject source) {
        DynamicObject row = new DynamicObject(source.getDataEntityType().getName());
        source.getValues().forEach((name, value) -> row.getValues().put(name, toStoredValue(value)));
        return row;
    }

    private static Object toStoredValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = new DynamicObject(((DynamicObject) value).getDataEntityType().getName());
            ref.getValues().put("id", ((DynamicObject) value).getPkValue());
            return ref;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(entry -> entries.add(toStored(entry)));
            return entries;
        }
        return value instanceof Collection ? value.toString() : value;
    }

    private static Long pkOf(Object row) {
        Object pk = ((DynamicObject) row).getPkValue();
        return pk == null ? null : Long.valueOf(pk.toString());
    }

    /** Saves a whole row; a row without an id gets a new one. */
    public static void save(DynamicObject row) {
        Long pk = pkOf(row);
        if (pk == null || pk == 0) {
            pk = nextId;
            row.getValues().put("id", pk);
        }
        nextId = Math.max(nextId, pk + 1);
        table(row.getDataEntityType().getName()).put(pk, toStored(row));
    }

    /** Writes the fields set on a loaded row onto its stored row, leaving its other fields as stored. */
    public static void saveChanged(DynamicObject row) {
        DynamicObject stored = table(row.getDataEntityType().getName()).get(pkOf(row));
        if (stored == null) {
            save(row);
            return;
        }
        DynamicObject updated = toStored(stored);
        row.getChangedFields().forEach(name -> updated.getValues().put(name, toStoredValue(row.get(name))));
        table(updated.getDataEntityType().getName()).put(pkOf(updated), updated);
    }

    public static void delete(String entity, Object pk) {
        table(entity).remove(Long.valueOf(pk.toString()));
    }

    /** The store as it is now; rows are replaced, never changed in place, so tables alone are copied. */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }
}

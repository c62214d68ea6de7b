/*
 * Stand-in of the host platform for running the plug-ins here: loads rows of the in-memory
 * store. Selectors are not needed, as whole rows are loaded.
 */
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters) {
        return DataStore.query(entity, filters).toArray(new DynamicObject[0]);
    }

    /** Ordered by "field" or "field desc", at most top rows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = DataStore.query(entity, filters);
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> (Comparable) row.get(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows.subList(0, Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.get(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return DataStore.get(type.getName(), pk);
    }
}

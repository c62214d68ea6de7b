/*
 * Stand-in of the host platform for running the plug-ins here: flat queries on the in-memory
 * store. A queried row holds the selected fields, references given as their primary key.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entity, String selectors, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entity, filters);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = new DynamicObject(entity);
        for (String selector : selectors.split(",")) {
            Object value = rows.get(0).get(selector.trim());
            row.getValues().put(selector.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return row;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.query(entity, filters).isEmpty();
    }
}

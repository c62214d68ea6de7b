/*
 * Stand-in of the host platform for running the plug-ins here: saves rows into the in-memory
 * store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.save(row);
        }
        return rows;
    }

    public static void update(DynamicObject[] rows) {
        save(rows);
    }
}

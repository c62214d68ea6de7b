/*
 * Stand-in of the host platform for running the plug-ins here: deletes rows of the in-memory
 * store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : DataStore.query(entity, filters)) {
            DataStore.delete(entity, row.getPkValue());
            count++;
        }
        return count;
    }
}

package kd.scm.srm.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Fills the host's store with rows written as JSON (single quotes allowed) and runs an operation
 * through the host's pipeline and the binding file.
 */
public abstract class OperationTestBase {

    protected static void fill(String json) throws Exception {
        DataStore.fill(json);
    }

    /** A reference to a row, as the data file writes it. */
    protected static String r(String entity, long id) {
        return "{'entity':'" + entity + "','id':" + id + "}";
    }

    protected static OperationResult run(String entity, String operation, long... ids) {
        DynamicObject[] bills = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            bills[i] = row(entity, ids[i]);
        }
        return OperationServiceHelper.executeOperate(operation, entity, bills, OperateOption.create());
    }

    protected static DynamicObject row(String entity, long id) {
        return DataStore.get(entity, id);
    }

    protected static String field(String entity, long id, String field) {
        return row(entity, id).getString(field);
    }
}

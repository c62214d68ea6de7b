/*
 * Turns a blacklist bill into rows: each enterprise entry becomes an srm_blackenterprise row and
 * each person entry an srm_blackperson row. All rows are saved in one call and tagged with the
 * bill's id. Removal deletes, from one given entity, the rows whose sourceid matches a bill id.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 黑名单：由黑名单单据的企业、人员分录生成黑名单数据，sourceid 为来源单据ID
 */
public class SrmBlackListUtil {

    public static Map<String, Object> addToBlackList(String entity, long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
        if (bill == null) {
            return SrmCommonUtil.resultMap(false, entity + " " + billId + " not found");
        }
        List<DynamicObject> rows = new ArrayList<>();
        addRows(rows, bill, "entryentity_e", "e", "srm_blackenterprise");
        addRows(rows, bill, "entryentity_p", "p", "srm_blackperson");
        // Both entry kinds are saved together; if both entries are empty, the save gets an empty
        // array.
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return SrmCommonUtil.resultMap(true, "");
    }

    /**
     * Entry fields carry a one-letter prefix, so prefix "e" reads ename and esocietycreditcode,
     * and "p" reads pname and psocietycreditcode.
     */
    private static void addRows(List<DynamicObject> rows, DynamicObject bill, String entry, String prefix, String blackEntity) {
        for (DynamicObject entryRow : bill.getDynamicObjectCollection(entry)) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(blackEntity);
            row.set("name", entryRow.getString(prefix + "name"));
            row.set("societycreditcode", entryRow.getString(prefix + "societycreditcode"));
            row.set("sourceid", SrmCommonUtil.getPkValue(bill));
            // New rows start at "A", so isBlackEnterpirse, which counts only "C" rows, ignores
            // them until they are audited.
            row.set("auditstatus", "A");
            rows.add(row);
        }
    }

    public static void deleteFromBlackList(String entity, long billId) {
        // The given entity must hold a sourceid field; every row created from billId is deleted.
        DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("sourceid", "=", billId)});
    }
}

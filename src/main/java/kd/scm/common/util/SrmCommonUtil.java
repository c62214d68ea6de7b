/*
 * Gathers small helpers that other supplier utilities build on. Most report outcomes through the
 * succed/message map built here, load records by id or filter, and save through the standard save
 * service. The parameter reader turns a missing srm_parameter record into false flags, so callers
 * reading a flag never meet null.
 */
package kd.scm.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 供应商协同公共方法
 */
public class SrmCommonUtil {

    /**
     * 接口返回结果：succed 和 message
     */
    public static Map<String, Object> resultMap(boolean succed, String message) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", succed);
        resultMap.put("message", message);
        return resultMap;
    }

    /**
     * Returns 0 for a null object or a null key; otherwise it parses the key's string form, so a
     * non-numeric key throws NumberFormatException.
     */
    public static long getPkValue(DynamicObject obj) {
        return obj == null || obj.getPkValue() == null ? 0L : Long.parseLong(obj.getPkValue().toString());
    }

    /**
     * 自动审核单据
     */
    public static Map<String, Object> autoAuditOp(String entity, long id) {
        // A missing bill is reported in the result map instead of throwing, e.g. entity
        // "srm_supplier" and id 5 give "srm_supplier 5 not found".
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
        if (bill == null) {
            return resultMap(false, entity + " " + id + " not found");
        }
        // Runs the platform's audit operation on the loaded bill, and copies the operation
        // result's success flag and message into the map.
        OperationResult result = OperationServiceHelper.executeOperate("audit", entity, new DynamicObject[]{bill}, OperateOption.create());
        return resultMap(result.isSuccess(), result.getMessage());
    }

    /**
     * 供应商协同参数：isuseeas 是否对接EAS，enablenewaccessflow 是否启用新准入流程
     */
    public static Map<String, Object> getSrmParameter() {
        // Reads one srm_parameter row with no filter; when none exists, both flags are false.
        DynamicObject parameter = QueryServiceHelper.queryOne("srm_parameter", "isuseeas,enablenewaccessflow", null);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("isuseeas", parameter != null && parameter.getBoolean("isuseeas"));
        parameters.put("enablenewaccessflow", parameter != null && parameter.getBoolean("enablenewaccessflow"));
        return parameters;
    }

    public static boolean enableNewAccessFlow() {
        // The cast cannot meet null, because getSrmParameter always stores a Boolean under this
        // key.
        return (boolean) getSrmParameter().get("enablenewaccessflow");
    }

    /**
     * 名称或信用代码是否在已审核且未解除的黑名单中
     */
    public static boolean isBlackEnterpirse(long excludeId, String creditCode, String name) {
        // Candidates are audited ("C") rows other than excludeId whose blacktype is not "2"; every
        // candidate is loaded on each call.
        QFilter filter = new QFilter("auditstatus", "=", "C").and("id", "!=", excludeId).and("blacktype", "!=", "2");
        for (DynamicObject black : BusinessDataServiceHelper.load("srm_blackenterprise", "id,name,societycreditcode,sourceid", new QFilter[]{filter})) {
            // A row matches on an equal credit code or an equal name; a null argument never
            // matches its field, and with both null nothing matches.
            boolean same = (creditCode != null && creditCode.equals(black.getString("societycreditcode")))
                    || (name != null && name.equals(black.getString("name")));
            // A sourceid of 0 means there is no source bill, so the match counts without the
            // further lookup.
            long sourceId = black.getLong("sourceid");
            // 来源黑名单单据已解除（E）的不再算作黑名单
            if (same && (sourceId == 0 || !QueryServiceHelper.exists("srm_blackenterprise",
                    new QFilter[]{new QFilter("id", "=", sourceId).and("auditstatus", "=", "E")}))) {
                return true;
            }
        }
        return false;
    }

    public static void saveDynamicObject(String entity, DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * 记录审核信息详情
     */
    public static void recordAuditInfo(DynamicObject bill) {
        // The record copies the bill's entity name, primary key, auditstatus and auditopinion,
        // stamped with the current time.
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("srm_auditrecord");
        record.set("billentity", bill.getDataEntityType().getName());
        record.set("billid", getPkValue(bill));
        record.set("auditstatus", bill.getString("auditstatus"));
        record.set("auditopinion", bill.getString("auditopinion"));
        record.set("audittime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}

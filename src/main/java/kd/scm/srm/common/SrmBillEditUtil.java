/*
 * Writes one field on the srm_aptitudeexam record that a bill points to through aptitudeno_id, and
 * reports a missing record through the shared result map.
 */
package kd.scm.srm.common;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 准入单据关联单据的修改
 */
public class SrmBillEditUtil {

    /**
     * 原准入流程：流程走完时资质认证单状态为 "C"，否则为 "B"
     */
    public static Map<String, Object> setAptitudeStatus(String bizType, DynamicObject bill, Boolean finished) {
        // A null finished throws NullPointerException when it is unboxed in the conditional.
        return setAptitudeField(bill, "status", finished ? "C" : "B");
    }

    /**
     * 修改准入单关联的资质认证单（srm_aptitudeexam）的一个字段
     */
    public static Map<String, Object> setAptitudeField(DynamicObject bill, String field, String value) {
        DynamicObject aptitude = BusinessDataServiceHelper.loadSingle(bill.getLong("aptitudeno_id"), "srm_aptitudeexam");
        if (aptitude == null) {
            // The message repeats the id that was looked up, e.g. "srm_aptitudeexam 7 not found".
            return SrmCommonUtil.resultMap(false, "srm_aptitudeexam " + bill.getLong("aptitudeno_id") + " not found");
        }
        aptitude.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{aptitude});
        return SrmCommonUtil.resultMap(true, "");
    }
}

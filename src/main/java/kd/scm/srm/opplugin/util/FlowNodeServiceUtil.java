/*
 * Delegates to SrmBillEditUtil.setAptitudeField, which loads the bill's aptitudeno_id record and
 * reports a missing one; a null finished throws on unboxing.
 */
package kd.scm.srm.opplugin.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.SrmBillEditUtil;

/**
 * 新准入流程的业务节点
 */
public class FlowNodeServiceUtil {

    /**
     * 资质认证单的准入节点状态：流程走完为 "C"，否则为 "B"
     */
    public static Map<String, Object> setAptitudeNodeStatus(DynamicObject bill, Boolean finished) {
        return SrmBillEditUtil.setAptitudeField(bill, "approvenodestatus", finished ? "C" : "B");
    }
}

/*
 * Disables the master suppliers behind a batch of bills by passing the bills' supplier_id values
 * to SrmApproveUtil.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 黑名单审核后更新供应商
 */
public class BlackEnterpriseUtil {

    /**
     * 禁用黑名单供应商对应的主数据供应商
     */
    public static void auditUpdateSup(DynamicObject[] bills) {
        List<Long> srmSupplierIds = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // A supplier_id of 0 marks no supplier and is skipped.
            if (bill.getLong("supplier_id") != 0) {
                srmSupplierIds.add(bill.getLong("supplier_id"));
            }
        }
        SrmApproveUtil.updateSupplierDisableStatus(srmSupplierIds);
    }
}

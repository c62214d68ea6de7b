/*
 * Maintains the supplier category library from admission and exit bills. Admission walks the
 * bill's category entries and upserts one srm_supcategory row per supplier, org and category,
 * marking it in the library. Exit works out a list of org ids from the bill's scope and flips the
 * matching in-library rows to exited. Both methods load the bill by entity and id and report a
 * missing bill through the shared result map.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 供应商品类库（srm_supcategory）：auditstatus "1" 在库，"0" 已退出
 */
public class SrmCategoryLibUtil {

    /**
     * 准入单的每个品类分录，供应商在该组织下加入品类库，已有的不重复新增
     */
    public static Map<String, Object> addToCategoryLib(String entity, long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
        if (bill == null) {
            return SrmCommonUtil.resultMap(false, entity + " " + billId + " not found");
        }
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            DynamicObject category = entry.getDynamicObject("category");
            // Entries without a category are skipped rather than failing the whole bill.
            if (category == null) {
                continue;
            }
            // The lookup has no auditstatus condition, so an exited row for the same supplier, org
            // and category is found and reused instead of adding a duplicate.
            QFilter filter = new QFilter("supplier", "=", bill.getLong("supplier_id"))
                    .and("org", "=", bill.getLong("org_id")).and("category", "=", category.getPkValue());
            DynamicObject[] rows = BusinessDataServiceHelper.load("srm_supcategory", "id", new QFilter[]{filter});
            // Only the first match is reused; its fields are rewritten and auditstatus goes back
            // to "1" even if it was "0".
            DynamicObject row = rows.length > 0 ? rows[0] : BusinessDataServiceHelper.newDynamicObject("srm_supcategory");
            row.set("supplier", bill.getDynamicObject("supplier"));
            row.set("org", bill.getDynamicObject("org"));
            row.set("category", category);
            row.set("auditstatus", "1");
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
        return SrmCommonUtil.resultMap(true, "");
    }

    /**
     * 退出单的退出范围内（范围 "1" 为单据组织及下级组织，否则为勾选退出的组织）供应商的品类退出品类库
     */
    public static Map<String, Object> exitFromCategoryLib(String entity, long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
        if (bill == null) {
            return SrmCommonUtil.resultMap(false, entity + " " + billId + " not found");
        }
        List<Long> orgIds = new ArrayList<>();
        if ("1".equals(bill.getString("scope"))) {
            // Scope "1" expands the bill's org to its subordinate orgs through the org service
            // under view "02".
            orgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("02", Collections.singletonList(bill.getLong("org_id")), true);
        } else {
            // Any other scope uses only entries with isquit ticked; SrmSupQuitAuditValidator
            // requires at least one such entry at audit.
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                if (entry.getBoolean("isquit")) {
                    orgIds.add(entry.getLong("quitorg_id"));
                }
            }
        }
        // Only rows still in the library are touched, so exiting the same scope twice finds
        // nothing the second time and reports failure.
        DynamicObject[] rows = BusinessDataServiceHelper.load("srm_supcategory", "id,auditstatus", new QFilter[]{
                new QFilter("supplier", "=", bill.getLong("supplier_id")).and("org", "in", orgIds).and("auditstatus", "=", "1")});
        if (rows.length == 0) {
            return SrmCommonUtil.resultMap(false, "supplier " + bill.getString("supplier.name") + " has no category in the exit scope");
        }
        for (DynamicObject row : rows) {
            row.set("auditstatus", "0");
        }
        SaveServiceHelper.save(rows);
        return SrmCommonUtil.resultMap(true, "");
    }
}

/*
 * Updates supplier records through admission and exit: each method loads records by id, changes a
 * few fields, and saves them back. Single-supplier methods report a missing srm_supplier through
 * the shared succed/message map. Batch methods take id lists and pass over ids that load nothing.
 * Enabling and disabling both go through one private helper that follows each srm_supplier to its
 * linked bd_supplier. EAS status sync runs only when the srm_parameter switch is on and an EAS
 * interface configuration exists.
 */
package kd.scm.srm.common;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 供应商准入、退出时更新供应商（srm_supplier）、主数据供应商（bd_supplier）及相关数据
 */
public class SrmApproveUtil {

    /** 供应商使用状态：已准入 */
    private static final String STATUS_ADMITTED = "1";
    /** 供应商使用状态：已退出 */
    private static final String STATUS_EXITED = "2";

    /**
     * 按资质认证单的准入协同标识更新主数据供应商
     */
    public static void updateBdSupplierIssuppcolla(long aptitudeId, long bdSupplierId) {
        DynamicObject aptitude = BusinessDataServiceHelper.loadSingle(aptitudeId, "srm_aptitudeexam");
        DynamicObject bdSupplier = BusinessDataServiceHelper.loadSingle(bdSupplierId, "bd_supplier");
        // When either record is missing, nothing is saved and nothing is reported.
        if (aptitude != null && bdSupplier != null) {
            bdSupplier.set("issuppcolla", aptitude.getBoolean("issuppcolla"));
            SaveServiceHelper.save(new DynamicObject[]{bdSupplier});
        }
    }

    /**
     * 修改供应商状态为已准入，记录是否商城准入、准入时间和准入组织
     */
    public static Map<String, Object> updateSupplierStatus(Long supplierId, Boolean isMallIn, Date createTime, String orgnumber) {
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
        if (supplier == null) {
            return SrmCommonUtil.resultMap(false, "srm_supplier " + supplierId + " not found");
        }
        // Status "1" marks the supplier admitted; the list overload of this method later sets the
        // same field to "2" on exit.
        supplier.set("supplierstatus", STATUS_ADMITTED);
        supplier.set("isshopmall", isMallIn);
        supplier.set("admissiontime", createTime);
        supplier.set("admissionorg", orgnumber);
        SaveServiceHelper.save(new DynamicObject[]{supplier});
        return SrmCommonUtil.resultMap(true, "");
    }

    /**
     * 按统一社会信用代码更新供应商用户的准入协同标识
     */
    public static Map<String, Object> updateSupplierUser(Long supplierId, Boolean issuppcolla) {
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
        if (supplier == null) {
            return SrmCommonUtil.resultMap(false, "srm_supplier " + supplierId + " not found");
        }
        // Users are matched by creditno against the supplier's societycreditcode, so every user
        // sharing that code gets the flag; with no match, the save receives an empty array.
        DynamicObject[] users = BusinessDataServiceHelper.load("srm_user", "id,issuppcolla",
                new QFilter[]{new QFilter("creditno", "=", supplier.getString("societycreditcode"))});
        for (DynamicObject user : users) {
            user.set("issuppcolla", issuppcolla);
        }
        SaveServiceHelper.save(users);
        return SrmCommonUtil.resultMap(true, "");
    }

    /**
     * 供应商的业务伙伴（bd_bizpartner）取供应商名称，没有时新建
     */
    public static Map<String, Object> updateBillBizpartner(Long supplierId, String name) {
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
        if (supplier == null) {
            return SrmCommonUtil.resultMap(false, "srm_supplier " + supplierId + " not found");
        }
        DynamicObject bizpartner = supplier.getDynamicObject("bizpartner");
        // With no linked partner a new bd_bizpartner is created. It is saved before the supplier,
        // so the supplier is saved pointing at a stored partner.
        if (bizpartner == null) {
            bizpartner = BusinessDataServiceHelper.newDynamicObject("bd_bizpartner");
        }
        bizpartner.set("name", name);
        SaveServiceHelper.save(new DynamicObject[]{bizpartner});
        supplier.set("bizpartner", bizpartner);
        SaveServiceHelper.save(new DynamicObject[]{supplier});
        return SrmCommonUtil.resultMap(true, "");
    }

    /**
     * 成为正式供应商：没有主数据供应商时由注册供应商生成，并关联到注册供应商
     */
    public static void BecomeFormalSupplier(DynamicObject regSupplier, DynamicObject aptitudeObj, DynamicObject bill) {
        // Returns without change when there is no registered supplier or it already links a master
        // supplier, so repeated calls create only one bd_supplier.
        if (regSupplier == null || regSupplier.getDynamicObject("supplier") != null) {
            return;
        }
        DynamicObject bdSupplier = BusinessDataServiceHelper.newDynamicObject("bd_supplier");
        bdSupplier.set("number", regSupplier.getString("number"));
        bdSupplier.set("name", regSupplier.getString("name"));
        bdSupplier.set("societycreditcode", regSupplier.getString("societycreditcode"));
        bdSupplier.set("createorg", bill.getDynamicObject("org"));
        // The new master supplier starts with enable "0", the value the disable helper writes, so
        // enabling it is a separate step.
        bdSupplier.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{bdSupplier});
        regSupplier.set("supplier", bdSupplier);
        SaveServiceHelper.save(new DynamicObject[]{regSupplier});
    }

    /**
     * 启用注册供应商对应的主数据供应商
     */
    public static void updateSupplierEnableStatus(List<Long> srmSupplierIds) {
        setBdSupplierEnable(srmSupplierIds, "1");
    }

    /**
     * 停用注册供应商对应的主数据供应商
     */
    public static void updateSupplierDisableStatus(List<Long> srmSupplierIds) {
        setBdSupplierEnable(srmSupplierIds, "0");
    }

    /**
     * Loads only the supplier reference of each listed srm_supplier and saves each linked
     * bd_supplier on its own; suppliers without a link are skipped.
     */
    private static void setBdSupplierEnable(List<Long> srmSupplierIds, String enable) {
        for (DynamicObject supplier : BusinessDataServiceHelper.load("srm_supplier", "supplier", new QFilter[]{new QFilter("id", "in", srmSupplierIds)})) {
            DynamicObject bdSupplier = supplier.getDynamicObject("supplier");
            if (bdSupplier != null) {
                bdSupplier.set("enable", enable);
                SaveServiceHelper.save(new DynamicObject[]{bdSupplier});
            }
        }
    }

    /**
     * 供应商退出后，更新供应商使用状态为已退出
     */
    public static void updateSupplierStatus(List<Long> srmSupplierIds) {
        // Overload for exit: sets status "2" on every found supplier and saves them all in one
        // call.
        DynamicObject[] suppliers = BusinessDataServiceHelper.load("srm_supplier", "supplierstatus", new QFilter[]{new QFilter("id", "in", srmSupplierIds)});
        for (DynamicObject supplier : suppliers) {
            supplier.set("supplierstatus", STATUS_EXITED);
        }
        SaveServiceHelper.save(suppliers);
    }

    /**
     * 开启EAS且有EAS接口配置时，同步EAS供应商状态。param：numbers、operate、org、quit
     */
    public static void updateEASSupStatus(Map<String, Object> param) {
        // The EAS configuration is queried only when the switch is on, because && short-circuits;
        // the service reply is not read here.
        if ((boolean) SrmCommonUtil.getSrmParameter().get("isuseeas") && ApiConfigUtil.hasEASConfig()) {
            DispatchServiceHelper.invokeBizService("scm", "pbd", "EasSupplierService", "update", param);
        }
    }
}

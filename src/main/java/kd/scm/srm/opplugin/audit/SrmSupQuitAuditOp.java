/*
 * Runs the supplier exit audit. beforeExecuteOperationTransaction cancels when a bill has no
 * supplier. Inside the transaction, beginOperationTransaction removes each bill's supplier from
 * the category library and marks the bill audited, throwing on the first failure.
 * endOperationTransaction builds, for each bill, a parameter map of supplier numbers, org numbers
 * and a whole-exit flag, and sends it through updateEASSupStatus. It also collects the supplier
 * ids that should be disabled, then updates disable and usage status for that list in two batch
 * calls.
 */
package kd.scm.srm.opplugin.audit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.srm.common.SrmApproveUtil;
import kd.scm.srm.common.SrmCategoryLibUtil;
import kd.scm.srm.opplugin.validator.SrmSupQuitAuditValidator;

/**
 * 描述 : 供应商退出审核插件
 *
 */
public class SrmSupQuitAuditOp extends AbstractOperationServicePlugIn {
    /**
     * Static, so all instances share one logger.
     */
    private static Log log = LogFactory.getLog(SrmSupQuitAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        if (!fieldKeys.contains("auditstatus")) {
            e.getFieldKeys().add("auditstatus");
        }
        if (!fieldKeys.contains("supplier")) {
            e.getFieldKeys().add("supplier");
        }
        if (!fieldKeys.contains("isquit")) {
            e.getFieldKeys().add("isquit");
        }
        if (!fieldKeys.contains("quitorg")) {
            e.getFieldKeys().add("quitorg");
        }
        if (!fieldKeys.contains("scope")) {
            e.getFieldKeys().add("scope");
        }
        if (!fieldKeys.contains("entryentity")) {
            e.getFieldKeys().add("entryentity");
        }
        // supplier.createorg is needed so endOperationTransaction can compare the creating org
        // with the bill org.
        e.getFieldKeys().add("supplier.createorg");//供应商原始建档组织
        fieldKeys.add("supplier.id");
        fieldKeys.add("supplier.name");
        fieldKeys.add("org");
        fieldKeys.add("org.id");
        fieldKeys.add("org.name");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject obj = extendedDataEntity.getDataEntity();
            // A bill without a supplier gets 0, which the check below cancels.
            long supplierId = SrmCommonUtil.getPkValue(obj.getDynamicObject("supplier"));

            // Returns on the first such bill, so the remaining bills are not checked.
            if (supplierId == 0) {
                e.cancel = true;
                e.setCancelMessage(ResManager.loadKDString("供应商为空，不能进行处理。", "SrmSupQuitAuditOp_0", "scm-srm-opplugin", new Object[0]));
                return;
            }

        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Fails by throwing KDBizException rather than setting cancel, so the exception aborts the
        // operation mid-transaction.
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject obj : dataEntities) {
            // 获取单据id
            long billId = (Long) obj.getPkValue();

            // 修改供应商品类库品类数据
            Map<String, Object> resultMap = SrmCategoryLibUtil.exitFromCategoryLib("srm_supquit", billId);
            boolean succed = (boolean) resultMap.get("succed");
            if (!succed) {
                throw new KDBizException(ResManager.loadResFormat(ResManager.loadKDString("审核操作失败，错误原因：%1", "SrmSupQuitAuditOp_1", "scm-srm-opplugin", new Object[0]), "SrmSupQuitAuditOp_1", "scm-srm-opplugin", new Object[]{resultMap.get("message")}));
            }

            obj.set("auditstatus", SrmSupplierStatusEnum.AUDIT.getValue());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> srmSupplierPkIds = new ArrayList<Long>();
        for (DynamicObject bill : dataEntities) {
            // A fresh map and fresh sets per bill, so each bill sends its own external status
            // update.
            Map<String, Object> param = new HashMap<>();
            Set<String> numberSet = new HashSet<String>();
            Set<String> orgNumber = new HashSet<String>();
            Long orgId = bill.getLong("org_id");
            DynamicObject orgObj= bill.getDynamicObject("org");
            // The base supplier's number is added only when the link exists, so numberSet may be
            // empty.
            DynamicObject bdSupplier = bill.getDynamicObject("supplier.supplier");
            Long createOrgId = bill.getLong("supplier.createorg.id");
            if (bdSupplier != null) {
                String bdSupplierNumber = bdSupplier.getString("number");
                numberSet.add(bdSupplierNumber);
            }
            // "0" is the default. It becomes "1" only when scope is "1" and the bill org is the
            // root org.
            param.put("quit", "0");
            // Scope "1" covers an org and its subordinates. Any other scope takes the org numbers
            // from entry rows ticked isquit.
            if ("1".equals(bill.getString("scope"))) {
                QFilter qFilter = new QFilter("supplier", "=", bill.getLong("supplier_id"));
                DynamicObject[] categorys = null;
                if (null != orgId) {
                    // At the root org no category lookup is made, so orgNumber stays empty and the
                    // quit flag signals a whole exit.
                    if (orgId.equals(OrgUnitServiceHelper.getRootOrgId())) {
                        param.put("quit", "1");//整体退出
                    } else {
                        List<Long> curOrgList = new ArrayList<>(10);
                        curOrgList.add(orgId);
                        // 获取选中组织下的所有子组织
                        List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs("02",
                                curOrgList, true);
                        qFilter.and("org.id", "in", allSubordinateOrgs);
                        categorys = BusinessDataServiceHelper.load("srm_supcategory",
                                "org.number", new QFilter[]{qFilter});
                        if (null != categorys) {
                            Arrays.stream(categorys).forEach(info -> orgNumber.add(info.getString("org.number")));
                        }
                        log.info("供应商退出【非顶级组织整体退出】审核根据业务管理视图中采购视图编码02获取到的采购组织及其下级组织id为："+ allSubordinateOrgs+ "@@然后去供应商品类库中根据过滤条件qFilter："+qFilter+"@@去获取组织编码："+orgNumber);
                    }
                    //建档组织是否等于所属组织
                    if (orgId.equals(createOrgId) && orgId.equals(OrgUnitServiceHelper.getRootOrgId())) {
                        srmSupplierPkIds.add(bill.getLong("supplier_id"));
                    } else if (orgId.equals(createOrgId) && !orgId.equals(OrgUnitServiceHelper.getRootOrgId())) {
                        addSrmDisableIds(orgId, bill.getLong("supplier_id"), srmSupplierPkIds);
                    }

                }
            } else {
                DynamicObjectCollection entryCol = bill.getDynamicObjectCollection("entryentity");
                entryCol.stream().forEach(entry -> {
                    if (entry.getBoolean("isquit")) {
                        DynamicObject quitorg = entry.getDynamicObject("quitorg");
                        // One number per ticked row. Duplicate orgs collapse in the set.
                        orgNumber.add(quitorg.getString("number"));
                    }
                });
            }
            param.put("numbers", numberSet);
            param.put("operate", "disable");
            param.put("org", orgNumber);
            SrmApproveUtil.updateEASSupStatus(param);
        }
        //供应商退出时组织创建组织都是最大组织，进行供应商停用
        SrmApproveUtil.updateSupplierDisableStatus(srmSupplierPkIds);
        //更新供应商使用状态
        SrmApproveUtil.updateSupplierStatus(srmSupplierPkIds);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SrmSupQuitAuditValidator());
    }

    /**
     * Adds the supplier only when no audited (auditstatus "1") category-library row exists in any
     * org of the "02" view that is superior to orgId, or at orgId's level. If no such orgs are
     * found at all, nothing is added.
     */
    private void addSrmDisableIds(Long orgId, Long supplierId, List<Long> srmSupplierPkIds) {

        List<Long> allSuperiorOrgs = OrgUnitServiceHelper.getAllSuperiorOrgs("02", orgId);//采购组织
        //供应商管理人员组织下也要考虑
        QFilter qFilter1 = new QFilter("org", "=", orgId)
                .and(new QFilter("view.number", "=", "02"));
        // Looks up orgId's position in the "02" structure. When no row is found, only the superior
        // orgs are checked.
        DynamicObject bos_org_structure = QueryServiceHelper.queryOne("bos_org_structure",
                "id,org,level,view", new QFilter[]{qFilter1});

        if (Objects.nonNull(bos_org_structure)) {
            int level = bos_org_structure.getInt("level");
            log.info("level is " + level);
            List<Long> orgByLevel = OrgUnitServiceHelper.getOrgByLevel("02", level, false, false);//整个采购组织
            allSuperiorOrgs.addAll(orgByLevel);

        }

        if (!CollectionUtils.isEmpty(allSuperiorOrgs)) {
            log.info("allSuperiorOrgs is " + allSuperiorOrgs.toString() + "@@supplierId" + supplierId);
            // orgId is a Long, so remove(Object) applies and drops the first matching element, not
            // an index. This keeps the quitting org's own rows from blocking the disable.
            allSuperiorOrgs.remove(orgId);
            log.info("afterremove allSuperiorOrgs is " + allSuperiorOrgs.toString() + "@@supplierId" + supplierId);
            boolean exists = QueryServiceHelper.exists("srm_supcategory",
                    new QFilter[]{new QFilter("org.id", "in", allSuperiorOrgs).
                            and(new QFilter("supplier", "=", supplierId)).and(new QFilter("auditstatus", "=", "1"))});
            if (!exists) {
                srmSupplierPkIds.add(supplierId);
            } else {
                log.info("exits suberiorg category");
            }

        }
    }



}

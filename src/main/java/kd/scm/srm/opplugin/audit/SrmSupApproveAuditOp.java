/*
 * Runs the supplier admission audit. onPreparePropertys loads the supplier, qualification, org and
 * bill fields that the later steps read. beforeExecuteOperationTransaction checks each valid bill,
 * rejecting bills with empty keys and blacklisted suppliers. It then runs a chain of updates in
 * which each step runs only while the previous one reported "succed" true, and cancels with the
 * failing step's message. For the "audit" key, endOperationTransaction then makes each supplier a
 * formal supplier, records the audit details, and calls the enable-status update once for all
 * suppliers.
 */
package kd.scm.srm.opplugin.audit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.srm.common.SrmApproveUtil;
import kd.scm.srm.common.SrmBillEditUtil;
import kd.scm.srm.common.SrmCategoryLibUtil;
import kd.scm.srm.opplugin.util.FlowNodeServiceUtil;
import kd.scm.srm.opplugin.validator.SrmAptitudeNoValidator;
import kd.scm.srm.service.AbstractSrmIsNodeCompleted;
import kd.scm.srm.service.SrmCategoryConfigService;
import kd.scm.srm.service.SrmSupApproveIsNodeCompleted;

/**
 * 描述 : 供应商准入审核插件，只在审核操作生效
 *
 */
public class SrmSupApproveAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Built from getClass(), so a subclass logs under its own name.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The first six keys are added only when absent. aptitudeno.issuppcolla is requested as a
        // nested path because beforeExecuteOperationTransaction reads it through that path.
        List<String> fieldKeys = e.getFieldKeys();
        if (!fieldKeys.contains("biztype")) {
            e.getFieldKeys().add("biztype");
        }
        if (!fieldKeys.contains("auditstatus")) {
            e.getFieldKeys().add("auditstatus");
        }
        if (!fieldKeys.contains("auditopinion")) {
            e.getFieldKeys().add("auditopinion");
        }
        if (!fieldKeys.contains("supplier")) {
            e.getFieldKeys().add("supplier");
        }
        if (!fieldKeys.contains("aptitudeno")) {
            e.getFieldKeys().add("aptitudeno");
        }
        if (!fieldKeys.contains("org")) {
            e.getFieldKeys().add("org");
        }
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("category");
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("testresult");
        e.getFieldKeys().add("aptitudeno.issuppcolla");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // An empty-key or blacklist check returns from the whole method, so later bills in the
        // batch get no updates. A failure inside the update chain only sets cancel and moves on to
        // the next bill.
        super.beforeExecuteOperationTransaction(e);
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        //判断是否启用新准入流程
        boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject obj = extendedDataEntity.getDataEntity();
            Long supplierId = obj.getLong("supplier_id");
            DynamicObject srmSupplier = obj.getDynamicObject("supplier");
            String name = srmSupplier.getString("name");
            String societyCreditCode = srmSupplier.getString("societycreditcode");
            // 初始化接口返回结果
            Map<String, Object> resultMap = null;
            // 初始化处理结果
            boolean succed = true;
            // 获取单据id 和业务类型
            long billId = SrmCommonUtil.getPkValue(obj);
            String bizType = obj.getString("biztype");
            // billId 0 means the bill has no primary key yet. A biztype of only spaces counts as
            // blank.
            if (billId == 0 || bizType == null || "".equals(bizType.trim()) || supplierId.longValue() == 0) {
                e.setCancelMessage(ResManager.loadKDString("审批操作失败，单据ID、业务类型和供应商不能为空。", "SrmSupApproveAuditOp_0", "scm-srm-opplugin", new Object[0]));
                e.cancel = true;
                return;
            }

            //校验供应商名称或信用代码是否已纳入黑名单
            boolean isBlack = SrmCommonUtil.isBlackEnterpirse(0L, societyCreditCode, name);
            if (isBlack) {
                e.setCancelMessage(ResManager.loadKDString("该供应商名称或信用代码已被纳入黑名单，不允许生效。", "SrmSupApproveAuditOp_2", "scm-srm-opplugin", new Object[0]));
                e.cancel = true;
                return;
            }

            // The qualification bill's primary key, used both for loadSingle of srm_aptitudeexam
            // and for the node-completion check.
            long id = obj.getDynamicObject("aptitudeno").getLong("id");
            Boolean isMallIn = obj.getBoolean("aptitudeno.isshopmall");
            Boolean issuppcolla = obj.getBoolean("aptitudeno.issuppcolla");
            Date createTime = null;
            // createtime is read only when the entity type declares it. For other bill types
            // createTime stays null and is passed on as null.
            if(obj.getDataEntityType().getProperties().get("createtime")!=null){
                createTime = obj.getDate("createtime");
            }
            //更新准入协同状态
            SrmApproveUtil.updateBdSupplierIssuppcolla(obj.getLong("aptitudeno_id"), srmSupplier.getLong("supplier_id"));
            String orgnumber = obj.getString("org.number");
            // 修改供应商状态
            resultMap = SrmApproveUtil.updateSupplierStatus(supplierId, isMallIn, createTime, orgnumber);
            succed = (boolean) resultMap.get("succed");
            log.info("SrmApproveUtil.updateSupplierStatus resultMap:" + resultMap);
            // 修改供应商用户
            if (succed) {
                resultMap = SrmApproveUtil.updateSupplierUser(supplierId, issuppcolla);
                succed = (boolean) resultMap.get("succed");
            }

            log.info("SrmApproveUtil.updateSupplierUser resultMap:" + resultMap);

            // 修改供应商品类库品类数据
            if (succed) {
                resultMap = SrmCategoryLibUtil.addToCategoryLib("srm_supapprove", billId);
                succed = (boolean) resultMap.get("succed");
            }
            // 修改供应商单据业务伙伴
            if (succed) {
                resultMap = SrmApproveUtil.updateBillBizpartner(supplierId, name);
                succed = (boolean) resultMap.get("succed");
            }

            log.info("SrmCategoryLibUtil.addToCategoryLib resultMap:" + resultMap);
            // 判断是否流程走完最后一个节点，流程走完，才能去改准入业务节点
            // 判断品类库的配置是否为品类维护，不是的话走原来的逻辑
            SrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
            DynamicObject org = obj.getDynamicObject("org");
            Boolean finished = true;
            // finished stays true unless the org's category configuration is category maintenance.
            // In that case it reflects whether the step for this bill number is complete on the
            // qualification.
            if(iSrmCategoryConfigService.isCategory(org)) {
                String billNo = obj.getString("billno");
                AbstractSrmIsNodeCompleted isNodeCompleted = new SrmSupApproveIsNodeCompleted();
                finished = isNodeCompleted.isStepCompleted(id, new String[]{billNo});
            }
            log.info("SrmSupApproveAuditOp:succed=" + succed + ",finished=" + finished);
            // 修改准入申请单业务节点状态
            if (succed) {
                //新准入流程，修改准入申请单节点状态
                if (enableNewAccessFlow) {
                    // Under the new flow, succed afterwards comes from this node-status result.
                    // The auditstatus save that follows does not feed into it.
                    resultMap = FlowNodeServiceUtil.setAptitudeNodeStatus(obj, finished);

                    //流程结束时修改准入申请单的审核状态
                    if (finished){
                        DynamicObject aptitudeObj = BusinessDataServiceHelper.loadSingle(id, "srm_aptitudeexam");
                        // The qualification bill is marked "E" only when the flow has finished.
                        aptitudeObj.set("auditstatus", "E");
                        SrmCommonUtil.saveDynamicObject("srm_aptitudeexam", aptitudeObj);
                    }
                } else {
                    // The old flow chooses its status change by biztype.
                    resultMap = SrmBillEditUtil.setAptitudeStatus(bizType, obj, finished);
                }
                succed = (boolean) resultMap.get("succed");
            }

            if (succed) {
                //最后将供应商审核状态改为审核通过
                DynamicObject supplierObj = QueryRecordUtil.queryRecordSet(
                        "srm_supplier", "auditstatus",
                        "id", supplierId, null, null, null, null, null, null, null, "loadBill", null);
                // The supplier is saved only when it exists and is not already at SUCCESS, which
                // avoids a redundant save.
                if (supplierObj != null && !supplierObj.getString("auditstatus").equals(SrmSupplierStatusEnum.SUCCESS.getValue())) {
                    supplierObj.set("auditstatus", SrmSupplierStatusEnum.SUCCESS.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{supplierObj});
                }

                // Sets the status on the bill held in memory, so the operation's own save persists
                // it.
                obj.set("auditstatus", SrmSupplierStatusEnum.AUDIT.getValue());

            } else {
                // %1 is filled with the failing step's "message" entry.
                e.setCancelMessage(ResManager.loadResFormat(ResManager.loadKDString("审核操作失败，错误原因：%1", "SrmSupApproveAuditOp_1", "scm-srm-opplugin", new Object[0]), "SrmSupApproveAuditOp_1", "scm-srm-opplugin", new Object[]{resultMap.get("message")}));
                e.cancel = true;
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        // Only the "audit" operation key triggers the formal-supplier conversion.
        if (StringUtils.equals(operationKey, "audit")) {
            DynamicObject[] Objs = e.getDataEntities();
            List<Long> srmSupplierPkIds = new ArrayList<>(Objs.length);

            for (DynamicObject obj : Objs) {
                Long supplierId = obj.getLong("supplier_id");
                DynamicObject aptitudeObj = obj.getDynamicObject("aptitudeno");
                // The registered supplier is reloaded from the database, so it reflects the status
                // changes saved in beforeExecuteOperationTransaction.
                DynamicObject regSupplier = BusinessDataServiceHelper.loadSingle(supplierId, "srm_supplier");
                //成为正式供应商
                SrmApproveUtil.BecomeFormalSupplier(regSupplier, aptitudeObj, obj);
                //记录审核信息详情
                SrmCommonUtil.recordAuditInfo(obj);

                srmSupplierPkIds.add(obj.getLong("supplier_id"));
            }
            //供应商管理创建组织审核通过，则启用
            SrmApproveUtil.updateSupplierEnableStatus(srmSupplierPkIds);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject obj : dataEntities) {
            if (Objects.isNull(obj.getDynamicObject("aptitudeno"))) continue;
        }

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //许可证存在重复校验
        e.addValidator(new SrmAptitudeNoValidator());
    }

}

/*
 * Handles deletion of a supplier registration bill, one bill per call. The prepare hook loads the
 * fields the later steps read. The validator hook adds a validator and lets references from the
 * aptitude entity be ignored. Before the transaction, the bill is rejected if it is in a running
 * workflow. Otherwise, srm_user rows that share its credit code are removed when its status is A
 * or B, and the adm_supplierreg records with the same primary keys are deleted with checks
 * switched off.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.srm.opplugin.validator.SrmSupplierRegDeleteValidator;

/**
 * 功能：供应商注册类型单据，删除业务校验
 */
public class SrmSupplierRegDeleteOp extends AbstractOperationServicePlugIn {


    private Log log = LogFactory.getLog(this.getClass().getName());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // status and societycreditcode are read in beforeExecuteOperationTransaction, so they must
        // be loaded here or the reads there find no value.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("name");
        fieldKeys.add("status");// 状态
        fieldKeys.add("auditstatus");
        fieldKeys.add("societycreditcode");// 统一社会信用代码
        fieldKeys.add("executeresult");// 执行结果
        fieldKeys.add("billno");// 编号
        fieldKeys.add("enable");// 有效性
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);


        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();

        // Only more than one record cancels. With zero records the loop does nothing, pkList stays
        // empty and deleteAdmSupplierReg returns early.
        if (validExtDataEntities.size() > 1) {
            e.setCancelMessage(ResManager.loadKDString("有且只能删除一条数据", "SrmSupplierRegDeleteOp_0", "scm-srm-opplugin", new Object[0]));
            e.cancel = true;
            return;
        }

        List<Object> pkList = new ArrayList<Object>(10);
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {

            DynamicObject supplierregObj = extendedDataEntity.getDataEntity();
            // Because at most one entity reaches this loop, the return on a running workflow never
            // leaves earlier entities half processed.
            boolean inProcess = WorkflowServiceHelper.inProcess(supplierregObj.getString("id"));// 启用校验单据流程进行中（流程执行中禁止改动）
            if (inProcess) {
                e.setCancelMessage(ResManager.loadKDString("不允许删除处于流程中的数据", "SrmSupplierRegDeleteOp_1", "scm-srm-opplugin", new Object[0]));
                e.cancel = true;
                return;
            }

            // 状态为A或B时，按统一社会信用代码删除srm_user
            Object status = supplierregObj.get("status");
            // Other statuses keep their srm_user rows.
            if (status.toString().equals("A") || status.toString().equals("B")) {
                String Credit = supplierregObj.getString("societycreditcode");
                // Every srm_user whose creditno equals the code is deleted, so one bill can remove
                // several users. An empty code matches no user of this bill and deletes none.
                if (StringUtils.isNotBlank(Credit)) {
                    DeleteServiceHelper.delete("srm_user", new QFilter[]{new QFilter("creditno", "=", Credit)});
                }
            }

            // 获取主键Id
            Object pkValue = supplierregObj.getPkValue();
            // The same key values are later used as adm_supplierreg ids, which assumes both
            // entities share primary keys.
            pkList.add(pkValue);
        }

        deleteAdmSupplierReg(pkList);
    }

    /**
     * 删除对应的填写注册资料单据
     *
     * @param pkList
     */
    private void deleteAdmSupplierReg(List<Object> pkList) {
        // Guards against the case where no valid entity was collected.
        if (pkList == null || pkList.isEmpty()) {
            return;
        }

        // All three flags skip validators and permission checks on the secondary delete, so only
        // the checks of this operation apply.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE)); // 忽略校验
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE)); // 取消权限校验
        option.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE)); // 跳过数据权限校验

        // Only ids present in pkList are loaded, so records of adm_supplierreg without a matching
        // key are untouched.
        DynamicObject[] adm_supplierregs = BusinessDataServiceHelper.load("adm_supplierreg", "id,billno,status,enable", new QFilter[]{new QFilter("id", "in", pkList)});
        OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "adm_supplierreg", adm_supplierregs, option.copy());

        // A failed secondary delete is only logged. It does not cancel the current delete.
        if (!operationResult.isSuccess()) {
            log.info("调用填写注册资料的删除失败" + operationResult.getAllErrorOrValidateInfo() + operationResult.getMessage());
        }
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The option is set on this operation's own option object, so it affects only the current
        // delete.
        e.addValidator(new SrmSupplierRegDeleteValidator());

        // 设置忽略 供应商资质认证有资质资源不允许删除
        getOption().setVariableValue("ignorerefentityids", "pds_sup_aptitude");
    }
}

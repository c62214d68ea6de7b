/*
 * Controls unaudit of a user record identified by its social credit code (creditno). Before the
 * transaction, the whole operation is cancelled if a supplier registration with that code has an
 * auditstatus other than "A". After the transaction, the supplier registrations with that code are
 * deleted. Both steps rely on the creditno field loaded in onPreparePropertys.
 */
package kd.scm.srm.opplugin.unaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class SrmUserUnAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("creditno");

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // Only entities that passed validation are checked here.
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject userObj = extendedDataEntity.getDataEntity();
            String creditno = userObj.getString("creditno");
            // Matches the same credit code with any audit status other than "A". queryOne returns
            // a single row, so the message names one registration number even if several match.
            DynamicObject regsupObj = QueryServiceHelper.queryOne("srm_supplierreg", "id,number,auditstatus", new QFilter[]{new QFilter("societycreditcode", "=", creditno).and(new QFilter("auditstatus", "!=", "A"))});
            if (regsupObj != null) {
                e.setCancelMessage(ResManager.loadResFormat(ResManager.loadKDString("该用户已有提交的注册资料审批流程：%1，不允许反审核，请先删除下游单据。", "SrmUserUnAuditOp_1", "scm-srm-opplugin", new Object[0]), "SrmUserUnAuditOp_0", "scm-srm-opplugin", new Object[]{regsupObj.get("number").toString()}));
                // One blocking registration cancels the entire batch, not just this user, and the
                // return skips checking the remaining users.
                e.cancel = true;
                return;
            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] Objs = e.getDataEntities();

        for (DynamicObject obj : Objs) {
            String creditno = obj.getString("creditno");
            // Deletion is not limited by audit status. The before step allowed the operation to
            // proceed only when no match for a valid entity had a status other than "A".
            DeleteServiceHelper.delete("srm_supplierreg", new QFilter[]{new QFilter("societycreditcode", "=", creditno)});
        }

    }
}

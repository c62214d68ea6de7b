/*
 * After an unaudit commits, finds the mobile inspection bills for each scene exam bill, meaning
 * those whose sceneno points at the bill's id. It sets their billstatus back to "A" and sets the
 * bill's auditstatus to "E" when at least one inspection bill was found. onPreparePropertys
 * requests fields including auditstatus, so that field is loaded when the bill is saved again.
 */
package kd.scm.srm.opplugin.unaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description 反审后，手机巡检单打回
 */
public class SrmSceneExamUnAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("biztype");
        fieldKeys.add("auditopinion");
        fieldKeys.add("auditstatus");
        fieldKeys.add("supplier");
        fieldKeys.add("aptitudeno");
        fieldKeys.add("org");
        fieldKeys.add("material");
        fieldKeys.add("inspectstaff");
        fieldKeys.add("entryentity.category");
        fieldKeys.add("inspectentryentity.isleader");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 处理反审核
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            setMobileInspectStatus(data);
        }

    }

    // 反审核时，重置关联的手机巡检单状态
    private void setMobileInspectStatus(DynamicObject data) {
        Object pkValue = data.getPkValue();
        // Skips entities with no stored key (null or "0"), since no inspection bill can reference
        // them.
        if (pkValue == null || pkValue.toString().equals("0")) {
            return;
        }
        // Loads only id and billstatus, because billstatus is the only field changed before
        // saving.
        DynamicObject[] mobileinspects = BusinessDataServiceHelper.load("srm_mobileinspect",
                "id,billstatus",
                new QFilter[]{new QFilter("sceneno.id", "=", pkValue)});
        for (DynamicObject mobileinspect : mobileinspects) {
            mobileinspect.set("billstatus", "A");
        }
        SaveServiceHelper.save(mobileinspects);
        // auditstatus becomes "E" only when one or more inspection bills were reset. With none
        // found, the bill keeps its value but is still saved below.
        if (mobileinspects.length > 0) {
            data.set("auditstatus", "E");
        }
        // Saves each bill on its own, so there is one save call per entity in the loop.
        SaveServiceHelper.save(new DynamicObject[]{data});
    }
}

/*
 * After an unaudit operation commits, resets status fields on each bill, using different values
 * depending on whether the operation runs on a complaint handling bill or a complaint management
 * bill. onPreparePropertys loads the four status fields so that afterExecuteOperationTransaction
 * can set them, and the whole batch is then written back in one update call.
 */
package kd.scm.srm.opplugin.unaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description 反审核后处理
 */

public class SrmComplaintUnAudit extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();

        // Registers the status fields so they are loaded onto the entities that the
        // after-transaction step changes and saves.
        fieldKeys.add("complaintstatus");
        fieldKeys.add("managebillstatus");
        fieldKeys.add("handlecomplaintstatus");
        fieldKeys.add("managecomplaintstatus");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The same plugin serves both bill kinds; for any other entity key the loop changes
        // nothing, but the entities are still passed to update.
        String extendName = billEntityType.getExtendName();
        for (DynamicObject dy : dataEntities) {
            // 是投诉处理单还是投诉管理单
            if ("srm_complainthandle".equals(extendName)) {
                // 处理单：重置投诉单、管理单及处理状态
                dy.set("complaintstatus", "B");
                dy.set("managebillstatus", "D");
                dy.set("managecomplaintstatus", "B");
                dy.set("handlecomplaintstatus", "A");
            } else if ("srm_complaintmanage".equals(extendName)) {
                // 管理单：重置升级状态及投诉单状态
                dy.set("managecomplaintstatus", "A");
                dy.set("complaintstatus", "B");
            }
        }
        // Runs after the unaudit transaction, with one update call for the whole batch.
        SaveServiceHelper.update(dataEntities);
    }
}

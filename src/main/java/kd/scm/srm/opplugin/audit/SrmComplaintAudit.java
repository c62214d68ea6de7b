/*
 * After the audit transaction, marks each bill's complaint status fields as C and writes them with
 * SaveServiceHelper.update. For the srm_complainthandle extension, the handle and manage bill
 * statuses are set as well.
 */
package kd.scm.srm.opplugin.audit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description 投诉单据审核操作
 */
public class SrmComplaintAudit extends AbstractOperationServicePlugIn {
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    // These four fields are loaded so the later set calls find them on the data entities before
    // update writes them.
    List<String> fieldKeys = e.getFieldKeys();
    fieldKeys.add("complaintstatus");
    fieldKeys.add("managebillstatus");
    fieldKeys.add("handlecomplaintstatus");
    fieldKeys.add("managecomplaintstatus");
  }

  @Override
  public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    // 获取单据数据
    DynamicObject[] dataEntities = e.getDataEntities();
    // 获取单据实体的扩展名
    String extendName = this.billEntityType.getExtendName();
    // 更新业务字段
    for (DynamicObject dataEntity : dataEntities) {
      // The extend name comes from the bill type, so the extra fields are set for every bill in
      // the batch or for none.
      if ("srm_complainthandle".equals(extendName)) {
        dataEntity.set("managebillstatus", "C");
        dataEntity.set("handlecomplaintstatus", "C");
      }
      dataEntity.set("complaintstatus", "C");
      dataEntity.set("managecomplaintstatus", "C");
    }
    // 更新数据库
    SaveServiceHelper.update(dataEntities);
  }
}

/*
 * Audits blacklist enterprise bills in the pre-transaction hook, splitting the work by blacktype.
 * A type "2" bill releases an earlier blacklist bill: it marks itself E and queues its source bill
 * id. Any other bill is added to the blacklist, its generated rows are auto-audited, and the
 * supplier may be disabled in EAS. The bill is then either marked audited with supplier data
 * updated, or its blacklist rows are removed and the operation is cancelled. After the loop, unless
 * the operation was cancelled, every queued source bill is set to E and saved.
 */
package kd.scm.srm.opplugin.audit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierUtil;
import kd.scm.srm.common.BlackEnterpriseUtil;
import kd.scm.srm.common.SrmBlackListUtil;

/**
 * @Description 黑名单审核操作
 */
public class SrmBlackEnterpriseAuditOp extends AbstractOperationServicePlugIn {
  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    List<String> fieldKeys = e.getFieldKeys();
    // Only the first three keys are checked for presence. The later keys are appended
    // unconditionally.
    if (!fieldKeys.contains("id")) {
      e.getFieldKeys().add("id");
    }
    if (!fieldKeys.contains("auditstatus")) {
      e.getFieldKeys().add("auditstatus");
    }
    if (!fieldKeys.contains("supplier")) {
      e.getFieldKeys().add("supplier");
    }
    e.getFieldKeys().add("entryentity_e");
    e.getFieldKeys().add("entryentity_e.enumber");
    e.getFieldKeys().add("blacktype");
    e.getFieldKeys().add("status");
    e.getFieldKeys().add("sourceblackbillid");
    e.getFieldKeys().add("auditstatus");
  }

  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    super.beforeExecuteOperationTransaction(e);
    List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
    List<Long> releaseBillIds = new ArrayList<>(10); // 待解除的黑名单ID
    for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
      DynamicObject obj = extendedDataEntity.getDataEntity();
      String blacktype = obj.getString("blacktype");

      // Blacktype "2" takes the release path. It does not call the blacklist utilities at all.
      if ("2".equals(blacktype)) {
        String sourceblackbillid = obj.getString("sourceblackbillid");
        // Blank and "0" both mean no source bill. For example, "10086" becomes 10086L in
        // releaseBillIds, while a non-numeric value would make parseLong throw.
        if (StringUtils.isNotBlank(sourceblackbillid) && !"0".equals(sourceblackbillid)) {
          releaseBillIds.add(Long.parseLong(sourceblackbillid));
        }
        //设置审核状态为E
        obj.set("auditstatus", "E");
      } else {
        long billId = SrmCommonUtil.getPkValue(obj);
        long supplierid = SrmCommonUtil.getPkValue(obj.getDynamicObject("supplier"));
        // The returned map carries "succed" and "message". Both keys are read again below to
        // decide between audit and rollback.
        Map<String, Object> resultMap = SrmBlackListUtil.addToBlackList("srm_blackenterprise", SrmCommonUtil.getPkValue(obj));
        // 加入黑名单成功后，自动审核由本单生成的黑名单数据
        if ((boolean) resultMap.get("succed")) {
          // Rows whose sourceid equals this bill's id are the entries that addToBlackList
          // generated from it, in both the enterprise and the person entity.
          QFilter[] filters = {new QFilter("sourceid", "=", billId)};
          DynamicObject[] rows = BusinessDataServiceHelper.load("srm_blackenterprise", "id", filters);
          if (rows != null && rows.length > 0) {
            for (DynamicObject row : rows) {
              // Once an auto-audit fails, its result is kept and reaches the check at the end of
              // this branch.
              if ((boolean) resultMap.get("succed")) {
                resultMap = SrmCommonUtil.autoAuditOp("srm_blackenterprise", row.getLong("id"));
              }
            }
          }
          rows = BusinessDataServiceHelper.load("srm_blackperson", "id", filters);
          if (rows != null && rows.length > 0) {
            for (DynamicObject row : rows) {
              if ((boolean) resultMap.get("succed")) {
                resultMap = SrmCommonUtil.autoAuditOp("srm_blackperson", row.getLong("id"));
              }
            }
          }
        }
        // 开启EAS，禁用供应商时对接
        if (obj.getDynamicObject("supplier") != null && obj.getDynamicObject("supplier").getLong("supplier.id") != 0) {
          // The parameter value is cast directly, so isuseeas must be present and boolean.
          boolean isEAS = (boolean) SrmCommonUtil.getSrmParameter().get("isuseeas");
          if (isEAS && ApiConfigUtil.hasEASConfig()) {
            List<DynamicObject> datas = new ArrayList<DynamicObject>();
            datas.add(BusinessDataServiceHelper.loadSingle(obj.getDynamicObject("supplier").getString("supplier.id"), EntityMetadataCache.getDataEntityType("bd_supplier")));
            Map<String, Object> disableEasSupplier = SupplierUtil.synDisableEasSupplier(datas);
            // An EAS result reported as "false" turns the whole result into a failure and carries
            // the EAS message into the cancel text.
            if ("false".equals(disableEasSupplier.get("succed"))) {
              resultMap.put("succed", false);
              resultMap.put("message", disableEasSupplier.get("message"));
            }
          }
        }
        // This branch runs per bill. A failure here cancels the operation, but the loop still goes
        // on to the remaining bills.
        if ((boolean) resultMap.get("succed")) { // 如果审核成功，更新供应商表
          obj.set("auditstatus", SrmSupplierStatusEnum.AUDIT.getValue());
          BlackEnterpriseUtil.auditUpdateSup(new DynamicObject[]{obj});
        } else { // 如果审核失败，删除已加入黑名单的数据
          // Rollback removes the blacklist entries of both entities by this bill's id before the
          // cancel message is built, with %1 replaced by the result message.
          SrmBlackListUtil.deleteFromBlackList("srm_blackenterprise", billId);
          SrmBlackListUtil.deleteFromBlackList("srm_blackperson", billId);
          e.setCancelMessage(ResManager.loadResFormat(ResManager.loadKDString("审核处理失败，错误原因：%1", "SrmBlackEnterpriseAuditOp_0", "scm-srm-opplugin", new Object[0]), "SrmBlackEnterpriseAuditOp_0", "scm-srm-opplugin", new Object[]{resultMap.get("message")}));
          e.cancel = true;
        }
      }
    }

    // 把待解除的黑名单单据的审核状态更改为E
    DynamicObject[] srm_blackenterprises = BusinessDataServiceHelper.load("srm_blackenterprise", "id,auditstatus", new QFilter[]{new QFilter("id", "in", releaseBillIds)});
    if (!e.cancel && srm_blackenterprises.length > 0) {
      for (DynamicObject srm_blackenterprise : srm_blackenterprises) {
        srm_blackenterprise.set("auditstatus", "E");
      }
      SaveServiceHelper.save(srm_blackenterprises);
    }
  }
}

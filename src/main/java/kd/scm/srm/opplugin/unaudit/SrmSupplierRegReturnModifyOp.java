/*
 * Handles returning a supplier registration for modification. Before the transaction it looks up
 * the data-handling task config numbered "srmregsupreturnmodification"; when that config is
 * absent, no bill is touched. Bills whose auditstatus is not "C" are reset to "A" in place. Bills
 * with "C" are sent as serialized PurDataHandleArgs to the pbd PurDataHandleService. If that
 * remote call throws, the newest handling-result record for the bill is loaded, and one of its
 * subtask entries gets substatus "3" and a retry message. The validator added in onAddValidators
 * is registered alongside these steps.
 */
package kd.scm.srm.opplugin.unaudit;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.datahandle.PurDataHandleArgs;
import kd.scm.common.helper.datahandle.TaskStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.srm.opplugin.validator.SrmSupplierRegReturnModifyValidator;

public class SrmSupplierRegReturnModifyOp extends AbstractOperationServicePlugIn {

    private static final Log LOG = LogFactory.getLog(SrmSupplierRegReturnModifyOp.class);

    /**
     * 添加字段
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("name");
        fieldKeys.add("org");
        fieldKeys.add("auditstatus");
        fieldKeys.add("supplier");
        fieldKeys.add("email");
        fieldKeys.add("phone");
        fieldKeys.add("bizpartner");
        fieldKeys.add("biztype");
        fieldKeys.add("auditopinion");
        fieldKeys.add("executeresult");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // queryOne gives null when no config row matches; the loop is then skipped entirely.
        DynamicObject config = QueryServiceHelper.queryOne("pbd_srmdatasetting", "id", new QFilter[]{new QFilter("number", "=", "srmregsupreturnmodification")});
        if (config != null) {
            Long configId = config.getLong("id");
            for (DynamicObject data : dataEntities) {
                // 审核状态不为C时直接重置状态，否则派发数据处理任务
                if (!"C".equals(data.getString("auditstatus"))) {
                    // Bills that are not yet audited are reset here without any remote task;
                    // recordAuditInfo is called on the same entity afterwards.
                    data.set("auditstatus", "A");
                    data.set("status", "A");
                    SrmCommonUtil.recordAuditInfo(data);
                } else {
                    PurDataHandleArgs purDataHandleArgs = new PurDataHandleArgs();
                    purDataHandleArgs.setTaskConfigId(configId);
                    // Both supId and sourceBillId come from the primary key; parseLong throws
                    // NumberFormatException if the key is not numeric.
                    purDataHandleArgs.setSupId(Long.parseLong(data.getPkValue().toString()));
                    purDataHandleArgs.setSourceBillId(data.getPkValue().toString());
                    purDataHandleArgs.setSourceBillType("srmsupplierregreturnmodify");
                    // Names executeresult as the result field on the source bill, which is why
                    // onPreparePropertys loads it.
                    purDataHandleArgs.setSourceBillResultFiled("executeresult");
                    purDataHandleArgs.setSourceBillkey("srm_supplierreg");
                    doDispatchService(purDataHandleArgs);
                }
            }
        }
    }

    /**
     * Serializes the args to JSON and invokes the remote service. Any exception, timeouts
     * included, is caught and logged, so the loop in the caller goes on to the next bill instead
     * of failing the operation.
     */
    private void doDispatchService(PurDataHandleArgs purDataHandleArgs) {
        try {
            LOG.info("QWBLOG task doDispatch running");
            String args = SerializationUtils.toJsonString(purDataHandleArgs);
            DispatchServiceHelper.invokeBizService("scm", "pbd", "PurDataHandleService", "doPurDataHandle", new Object[]{args});
            LOG.info("QWBLOG task doDispatch succ");
        } catch (Exception e) {
            LOG.error("QWBLOG task timeout qwb" + e.getMessage());
            LOG.error("QWBLOG task timeout qwb" + Arrays.toString(e.getStackTrace()));
            // Recovers the task's result record, keyed by the source bill id and type taken from
            // the same args.
            DynamicObject[] resultObjs = getResultObj(purDataHandleArgs);

            if (resultObjs != null && resultObjs.length > 0) {
                LOG.error("task timeout2");
                DynamicObject result = resultObjs[0];
                DynamicObjectCollection entrys = result.getDynamicObjectCollection("entryentity");
                DynamicObject doingEntry = null;
                // The first entry whose substatus is doing or fail wins and ends the loop;
                // otherwise the first not-started entry is kept. For example, substatuses
                // [not-started, doing] pick the second entry, and [not-started, not-started] pick
                // the first.
                for (DynamicObject entry : entrys) {
                    String status = entry.getString("substatus");
                    if (TaskStatusEnum.TASK_DOING.getValue().equals(status) || TaskStatusEnum.TASK_FAIL.getValue().equals(status)) {
                        doingEntry = entry;
                        break;
                    } else if (doingEntry == null && TaskStatusEnum.TASK_NOSTART.getValue().equals(status)) {
                        doingEntry = entry;
                    }
                }
                // If no entry matched any of those statuses, the last entry is used. An empty
                // collection leaves doingEntry null, and the record is saved unchanged.
                if (doingEntry == null && !entrys.isEmpty()) {
                    doingEntry = entrys.get(entrys.size() - 1);
                }
                if (doingEntry != null) {
                    // Marks the chosen entry as failed, with a localized message asking the user to
                    // retry.
                    doingEntry.set("substatus", TaskStatusEnum.TASK_FAIL.getValue());
                    doingEntry.set("detail", ResManager.loadKDString("任务执行超时，请点击重试。", "SrmSupplierRegReturnModifyOp_1", "scm-srm-opplugin", new Object[0]));

                }
                SaveServiceHelper.save(new DynamicObject[]{result});
            }
        }


    }

    /**
     * Loads at most one pbd_schandleresult record, the newest by createtime, matching the bill id
     * and also the bill type when that is not blank. It returns null for a blank id, which the
     * caller checks before use.
     */
    private DynamicObject[] getResultObj(PurDataHandleArgs args) {
        String sourceBillId = args.getSourceBillId();
        String sourceBillType = args.getSourceBillType();
        QFilter qf = new QFilter("sourcebillid", "=", sourceBillId);
        if (StringUtils.isNotBlank(sourceBillType)) {
            qf.and("sourcebilltype", "=", sourceBillType);
        }
        if (StringUtils.isNotBlank(sourceBillId)) {

            return BusinessDataServiceHelper.load("pbd_schandleresult", "id,status,context,entryentity.subtask,entryentity.substatus,entryentity.detail", new QFilter[]{qf}, "createtime desc", 1);
        }
        return null;
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registers the validator for this operation.
        e.addValidator(new SrmSupplierRegReturnModifyValidator());
    }
}

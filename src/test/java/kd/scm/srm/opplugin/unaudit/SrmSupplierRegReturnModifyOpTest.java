/*
 * Unaudits supplier registrations to return them for changes. With the data setting present, a
 * registration at B is reset directly and logged in an audit record. One at C goes through a data
 * handling task whose subtask status is checked, and one at A is rejected. Without the setting,
 * statuses stay as they were and no handling result is made.
 */
package kd.scm.srm.opplugin.unaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.srm.opplugin.OperationTestBase;

public class SrmSupplierRegReturnModifyOpTest extends OperationTestBase {

    private static final String REGISTRATIONS = "'srm_supplierreg':[{'id':1,'auditstatus':'B','status':'B'},"
            + "{'id':2,'auditstatus':'C','status':'C'},{'id':3,'auditstatus':'A','status':'A'}]";
    /**
     * Without this setting row, the status field of a registration is not returned to A.
     */
    private static final String CONFIG = ",'pbd_srmdatasetting':[{'id':9,'number':'srmregsupreturnmodification'}]";

    private static DynamicObject[] results() {
        return BusinessDataServiceHelper.load("pbd_schandleresult", "id", null);
    }

    @Test
    public void returnsBillsDirectlyOrThroughTheDataHandlingService() throws Exception {
        fill("{" + REGISTRATIONS + CONFIG + "}");
        assertTrue(run("srm_supplierreg", "unaudit", 1, 2).isSuccess());
        assertEquals("A", field("srm_supplierreg", 1, "status"));
        assertEquals("1", BusinessDataServiceHelper.load("srm_auditrecord", "billid", null)[0].getString("billid"));
        assertEquals("A", field("srm_supplierreg", 2, "status"));
        assertEquals("success", field("srm_supplierreg", 2, "executeresult"));
        // The first subtask of the handling result ends at substatus 2, alongside executeresult
        // success on registration 2.
        assertEquals("2", results()[0].getDynamicObjectCollection("entryentity").get(0).getString("substatus"));
        assertEquals("注册资料尚未提交，不能打回修改。", run("srm_supplierreg", "unaudit", 3).getAllErrorOrValidateInfo().get(0));
    }

    @Test
    public void withoutTheConfigOnlyTheAuditStatusIsReset() throws Exception {
        fill("{" + REGISTRATIONS + "}");
        run("srm_supplierreg", "unaudit", 1, 2);
        assertEquals("B", field("srm_supplierreg", 1, "status"));
        assertEquals("C", field("srm_supplierreg", 2, "status"));
        assertEquals(0, results().length);
    }

    @Test
    public void failedServiceLeavesTheRunningSubtaskFailed() throws Exception {
        fill("{" + REGISTRATIONS + CONFIG + "}");
        DynamicObject unsaved = row("srm_supplierreg", 2);
        // Writing through getValues skips set, so the new id is not recorded as a changed field.
        // No row 7 is stored, the service fails, and the subtask is left at 3 with the timeout
        // text.
        unsaved.getValues().put("id", 7L);
        OperationServiceHelper.executeOperate("unaudit", "srm_supplierreg", new DynamicObject[]{unsaved}, OperateOption.create());
        DynamicObject subtask = results()[0].getDynamicObjectCollection("entryentity").get(0);
        assertEquals("3", subtask.getString("substatus"));
        assertEquals("任务执行超时，请点击重试。", subtask.getString("detail"));
    }
}

/*
 * Audits supplier admission bills and checks what a pass changes. The supplier becomes formal (S)
 * and enabled with a business partner, and the matching portal user gets the collaboration flag. A
 * category row and an audit record appear, and the qualification closes by the access-flow
 * parameter. Blocked or failing admissions are checked to leave bill 5 at B or the supplier at A.
 */
package kd.scm.srm.opplugin.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.srm.opplugin.OperationTestBase;

public class SrmSupApproveAuditOpTest extends OperationTestBase {

    /** Admission 5 of supplier 2 on qualification 4, with the given parameter and more rows. */
    private static void fill(boolean newFlow, long supplierId, String more) throws Exception {
        // The more text goes after bill 5 inside the srm_supapprove list. It can add bills, or
        // close that list with ] and open another entity whose list the trailing ] closes.
        fill("{'bos_org':[{'id':1,'number':'ORG-1'}],'srm_supplier':[{'id':2,'number':'SUP-2','name':'Bolt','societycreditcode':'CC2','auditstatus':'A'}],"
                + "'srm_user':[{'id':3,'creditno':'CC2'}],'srm_aptitudeexam':[{'id':4,'number':'APT-001','issuppcolla':true}],"
                + "'srm_supapprove':[{'id':5,'billno':'ADM-1','biztype':'1','auditstatus':'B','supplier':" + r("srm_supplier", supplierId)
                + ",'aptitudeno':" + r("srm_aptitudeexam", 4) + ",'org':" + r("bos_org", 1) + ",'entryentity':[{'category':" + r("bd_materialgroup", 6) + "}]}"
                + more + "],'srm_parameter':[{'id':7,'enablenewaccessflow':" + newFlow + "}]}");
    }

    @Test
    public void admitsTheSupplierAsAFormalOne() throws Exception {
        fill(true, 2, "");
        assertTrue(run("srm_supapprove", "audit", 5).isSuccess());
        assertEquals("C", field("srm_supapprove", 5, "auditstatus"));
        assertEquals("S", field("srm_supplier", 2, "auditstatus"));
        // User 3 is found through creditno CC2, the supplier's societycreditcode, and
        // qualification 4 carries issuppcolla true.
        assertEquals("true", field("srm_user", 3, "issuppcolla"));
        DynamicObject[] categories = BusinessDataServiceHelper.load("srm_supcategory", "id", null);
        assertEquals(1, categories.length);
        assertEquals("1", categories[0].getString("auditstatus"));
        // Supplier 2 is seeded without supplier or bizpartner, so these paths resolve only if the
        // audit links them.
        assertEquals("1", field("srm_supplier", 2, "supplier.enable"));
        assertEquals("Bolt", field("srm_supplier", 2, "bizpartner.name"));
        assertEquals("E", field("srm_aptitudeexam", 4, "auditstatus"));
        assertEquals("C", field("srm_aptitudeexam", 4, "approvenodestatus"));
        assertEquals(1, BusinessDataServiceHelper.load("srm_auditrecord", "id", null).length);
    }

    @Test
    public void oldFlowSetsQualificationStatusAndOpenStepKeepsItOpen() throws Exception {
        fill(false, 2, "");
        assertTrue(run("srm_supapprove", "audit", 5).isSuccess());
        // With the old flow the qualification's status field is set and its auditstatus is left
        // untouched.
        assertEquals("C", field("srm_aptitudeexam", 4, "status"));
        assertNull(field("srm_aptitudeexam", 4, "auditstatus"));

        fill(true, 2, ",{'id':8,'billno':'ADM-2','auditstatus':'B','aptitudeno':" + r("srm_aptitudeexam", 4) + "}],"
                + "'srm_categoryconfig':[{'id':9,'org':" + r("bos_org", 1) + ",'iscategory':true}");
        // Admission 8 on the same qualification is still at B, so the node status stays B rather
        // than C and auditstatus stays unset.
        assertTrue(run("srm_supapprove", "audit", 5).isSuccess());
        assertEquals("B", field("srm_aptitudeexam", 4, "approvenodestatus"));
        assertNull(field("srm_aptitudeexam", 4, "auditstatus"));
    }

    @Test
    public void refusesABlacklistedSupplierUntilItsBlacklistIsReleased() throws Exception {
        String blacklist = "],'srm_blackenterprise':[{'id':9,'auditstatus':'C','name':'Bolt','sourceid':10},{'id':10,'blacktype':'1','auditstatus':";
        // Row 9 matches by name Bolt and was generated from bill 10. While bill 10 is at C the
        // admission is refused, and once bill 10 is at E the same admission passes.
        fill(true, 2, blacklist + "'C'}");
        assertEquals("该供应商名称或信用代码已被纳入黑名单，不允许生效。", run("srm_supapprove", "audit", 5).getMessage());
        assertEquals("B", field("srm_supapprove", 5, "auditstatus"));
        fill(true, 2, blacklist + "'E'}");
        assertTrue(run("srm_supapprove", "audit", 5).isSuccess());
    }

    @Test
    public void failingStepOrSecondAdmissionCancels() throws Exception {
        // Supplier 99 is not seeded, so a step fails and the operation is cancelled with that
        // reason in its message.
        fill(true, 99, "");
        OperationResult result = run("srm_supapprove", "audit", 5);
        assertEquals("审核操作失败，错误原因：srm_supplier 99 not found", result.getMessage());
        assertEquals("B", field("srm_supapprove", 5, "auditstatus"));

        fill(true, 2, ",{'id':8,'billno':'ADM-2','auditstatus':'C','aptitudeno':" + r("srm_aptitudeexam", 4) + "}");
        result = run("srm_supapprove", "audit", 5);
        // Admission 8 already passed on qualification 4, so a validator rejects bill 5 and the
        // supplier stays at A.
        assertEquals("该资质认证已有审核通过的准入单，不允许重复准入。", result.getAllErrorOrValidateInfo().get(0));
        assertEquals("A", field("srm_supplier", 2, "auditstatus"));
    }
}

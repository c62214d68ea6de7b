/*
 * Audits blacklist bills against seeded rows and checks both outcomes. A passing type 1 bill
 * yields audited enterprise and person rows with sourceid 3 and disables the supplier here and in
 * EAS. Any failure leaves the bill at B with no generated rows. A release bill moves itself and
 * its source bill to E only when its batch succeeds.
 */
package kd.scm.srm.opplugin.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.srm.opplugin.OperationTestBase;

public class SrmBlackEnterpriseAuditOpTest extends OperationTestBase {

    private String data;

    @Before
    public void setUp() {
        // Left without outer braces so each test can wrap it and append entities. eas_supplier is
        // absent, so the EAS step fails unless a test adds it.
        data = "'bd_supplier':[{'id':1,'number':'SUP-1','enable':'1'}],'srm_supplier':[{'id':2,'supplier':" + r("bd_supplier", 1) + "}],"
                + "'srm_blackenterprise':[{'id':3,'blacktype':'1','auditstatus':'B','supplier':" + r("srm_supplier", 2) + ","
                + "'entryentity_e':[{'ename':'Acme','esocietycreditcode':'CC1'}],'entryentity_p':[{'pname':'Ann','psocietycreditcode':'P1'}]},"
                + "{'id':4,'blacktype':'2','sourceblackbillid':'3','auditstatus':'B'}],"
                + "'srm_parameter':[{'id':5,'isuseeas':true}],'pbd_apiconfig':[{'id':6,'number':'EAS'}]";
    }

    private static int generated(String entity) {
        // Counts only rows made from bill 3 that reached C, so a generated row at another status
        // does not count.
        return BusinessDataServiceHelper.load(entity, "id", new QFilter[]{new QFilter("sourceid", "=", 3L).and("auditstatus", "=", "C")}).length;
    }

    @Test
    public void blacklistsEntriesAndDisablesTheSupplier() throws Exception {
        fill("{" + data + ",'eas_supplier':[{'id':7,'number':'SUP-1','status':'enable'}]}");
        assertTrue(run("srm_blackenterprise", "audit", 3).isSuccess());
        assertEquals("C", field("srm_blackenterprise", 3, "auditstatus"));
        assertEquals(1, generated("srm_blackenterprise"));
        assertEquals(1, generated("srm_blackperson"));
        assertEquals("0", field("bd_supplier", 1, "enable"));
        assertEquals("disable", field("eas_supplier", 7, "status"));
    }

    @Test
    public void failedEasDisableRemovesGeneratedRowsAndCancels() throws Exception {
        fill("{" + data + "}");
        assertEquals("审核处理失败，错误原因：EAS supplier SUP-1 not found", run("srm_blackenterprise", "audit", 3).getMessage());
        // No status filter here, so the generated rows must be deleted, not just left unaudited.
        assertEquals(0, BusinessDataServiceHelper.load("srm_blackenterprise", "id", new QFilter[]{new QFilter("sourceid", "=", 3L)}).length);
        assertEquals(0, BusinessDataServiceHelper.load("srm_blackperson", "id", null).length);
        assertEquals("B", field("srm_blackenterprise", 3, "auditstatus"));
        assertEquals("1", field("bd_supplier", 1, "enable"));
    }

    @Test
    public void failedAutoAuditOfAnEarlierRowIsNotOverwrittenByALaterOne() throws Exception {
        // row 8, generated from bill 3 before, belongs to a supplier that EAS does not know
        fill("{" + data.replace("'bd_supplier':[", "'bd_supplier':[{'id':9,'number':'SUP-9'},")
                .replace("'srm_supplier':[", "'srm_supplier':[{'id':10,'supplier':" + r("bd_supplier", 9) + "},")
                .replace("'srm_blackenterprise':[", "'srm_blackenterprise':[{'id':8,'sourceid':3,'auditstatus':'A','supplier':" + r("srm_supplier", 10) + "},")
                + ",'eas_supplier':[{'id':7,'number':'SUP-1','status':'enable'}]}");
        // The replaces put rows 8, 9 and 10 first in their lists. Row 8 fails its EAS step for
        // SUP-9, and that failure must stand even though SUP-1 is known to EAS.
        assertFalse(run("srm_blackenterprise", "audit", 3).isSuccess());
        assertEquals("B", field("srm_blackenterprise", 3, "auditstatus"));
        assertEquals(0, BusinessDataServiceHelper.load("srm_blackperson", "id", null).length);
    }

    @Test
    public void cancelledBatchLeavesTheSourceBillOfARelease() throws Exception {
        fill("{" + data + "}");
        // Bill 3 fails its EAS step and cancels the batch, so release bill 4 must not move bill 3
        // to E.
        assertFalse(run("srm_blackenterprise", "audit", 3, 4).isSuccess());
        assertEquals("B", field("srm_blackenterprise", 3, "auditstatus"));
    }

    @Test
    public void releaseSetsItselfAndItsSourceBillToE() throws Exception {
        fill("{" + data + "}");
        // Audited alone, the release succeeds without any EAS row.
        assertTrue(run("srm_blackenterprise", "audit", 4).isSuccess());
        assertEquals("E", field("srm_blackenterprise", 4, "auditstatus"));
        assertEquals("E", field("srm_blackenterprise", 3, "auditstatus"));
    }
}

/*
 * Audits supplier exit bills over a two-level org tree. An exit sets the supplier's categories in
 * the exited org to 0. Once no category keeps the supplier active, the exit also disables it, sets
 * supplierstatus to 2 and updates its EAS record. A failure of any bill in a batch rolls every
 * bill back.
 */
package kd.scm.srm.opplugin.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.scm.srm.opplugin.OperationTestBase;

public class SrmSupQuitAuditOpTest extends OperationTestBase {

    /**
     * Org 10 is the root of view "02" and org 11 is below it. Supplier 31 (created by createOrg)
     * is in the category library of org 11; exit bill 50 of it at billOrg with scope 1.
     */
    private static void fill(long createOrg, long billOrg, String more) throws Exception {
        // The more text continues the srm_supcategory list after row 40, so it can add categories
        // or close the list with ] and start srm_supquit. Supplier 32 has no category and no
        // bd_supplier.
        fill("{'bos_org_view':[{'id':1,'number':'02'}],'bos_org':[{'id':10,'number':'ROOT'},{'id':11,'number':'ORG-A'}],"
                + "'bos_org_structure':[{'id':20,'org':" + r("bos_org", 10) + ",'level':1,'view':" + r("bos_org_view", 1) + "},"
                + "{'id':21,'org':" + r("bos_org", 11) + ",'parent':" + r("bos_org", 10) + ",'level':2,'view':" + r("bos_org_view", 1) + "}],"
                + "'bd_supplier':[{'id':30,'number':'SUP-1','enable':'1'}],'eas_supplier':[{'id':35,'number':'SUP-1'}],"
                + "'srm_parameter':[{'id':36,'isuseeas':true}],'pbd_apiconfig':[{'id':37,'number':'EAS'}],"
                + "'srm_supplier':[{'id':31,'name':'Acme','supplier':" + r("bd_supplier", 30) + ",'createorg':" + r("bos_org", createOrg) + "},{'id':32,'name':'Bolt'}],"
                + "'srm_supcategory':[{'id':40,'supplier':" + r("srm_supplier", 31) + ",'org':" + r("bos_org", 11) + ",'auditstatus':'1'}" + more + "]}");
    }

    private static String bill(long id, long supplier, String scope, String entries) {
        // Every bill sits at org 11 and starts at B. With scope 2, its entries name the exit orgs
        // and whether each is ticked.
        return "{'id':" + id + ",'supplier':" + r("srm_supplier", supplier) + ",'org':" + r("bos_org", 11)
                + ",'scope':'" + scope + "','auditstatus':'B','entryentity':[" + entries + "]}";
    }

    @Test
    public void exitsTheCategoryLibraryAndDisablesTheSupplier() throws Exception {
        fill(11, 11, "],'srm_supquit':[" + bill(50, 31, "1", ""));
        assertTrue(run("srm_supquit", "audit", 50).isSuccess());
        assertEquals("C", field("srm_supquit", 50, "auditstatus"));
        assertEquals("0", field("srm_supcategory", 40, "auditstatus"));
        assertEquals("0", field("bd_supplier", 30, "enable"));
        assertEquals("2", field("srm_supplier", 31, "supplierstatus"));
        // The EAS record gets the numbers of the exited orgs, here only ORG-A.
        assertEquals("[ORG-A]", field("eas_supplier", 35, "org"));
    }

    @Test
    public void failedCategoryExitRollsTheTransactionBack() throws Exception {
        fill(11, 11, "],'srm_supquit':[" + bill(50, 31, "1", "") + "," + bill(51, 32, "1", ""));
        // Bill 51's supplier Bolt has no category, which fails the transaction, so the changes for
        // bill 50 are undone as well.
        assertEquals("审核操作失败，错误原因：supplier Bolt has no category in the exit scope", run("srm_supquit", "audit", 50, 51).getMessage());
        assertEquals("1", field("srm_supcategory", 40, "auditstatus"));
        assertEquals("B", field("srm_supquit", 50, "auditstatus"));
    }

    @Test
    public void orgRulesDecideWhetherTheSupplierIsDisabled() throws Exception {
        // The replace moves the bill's org reference from 11 to root org 10, for a supplier
        // created at org 10. Only the disabling and the EAS quit flag are checked, not the result.
        fill(10, 10, "],'srm_supquit':[" + bill(50, 31, "1", "").replace("'id':11}", "'id':10}"));
        run("srm_supquit", "audit", 50);
        assertEquals("0", field("bd_supplier", 30, "enable"));
        assertEquals("1", field("eas_supplier", 35, "quit"));

        // Category 41 at root org 10 lies outside an exit at org 11, so it stays 1 and keeps the
        // supplier enabled.
        fill(11, 11, ",{'id':41,'supplier':" + r("srm_supplier", 31) + ",'org':" + r("bos_org", 10) + ",'auditstatus':'1'}],'srm_supquit':[" + bill(50, 31, "1", ""));
        assertTrue(run("srm_supquit", "audit", 50).isSuccess());
        assertEquals("1", field("bd_supplier", 30, "enable"));
        assertEquals("1", field("srm_supcategory", 41, "auditstatus"));
    }

    @Test
    public void otherScopeNeedsATickedOrgAndExitsIt() throws Exception {
        String entry = "{'quitorg':" + r("bos_org", 11) + ",'isquit':";
        fill(11, 11, "],'srm_supquit':[" + bill(52, 31, "2", entry + "false}") + "," + bill(53, 31, "2", entry + "true}"));
        // With scope 2, a validator rejects bill 52, whose entries tick no exit org, while bill 53
        // with org 11 ticked exits category 40.
        assertEquals("请至少勾选一个退出组织。", run("srm_supquit", "audit", 52).getAllErrorOrValidateInfo().get(0));
        assertEquals("1", field("srm_supcategory", 40, "auditstatus"));
        assertTrue(run("srm_supquit", "audit", 53).isSuccess());
        assertEquals("0", field("srm_supcategory", 40, "auditstatus"));
    }
}

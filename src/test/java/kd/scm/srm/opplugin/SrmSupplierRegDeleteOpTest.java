/*
 * Runs the delete operation on seeded registrations and checks which rows remain. Deleting status
 * "A" registration 1 also removes the srm_user sharing its credit code and adm_supplierreg 1.
 * Registrations in other statuses leave their users alone. The last test covers the refusals: a
 * two-bill delete, an audited bill, and a bill with a process instance.
 */
package kd.scm.srm.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.operate.result.OperationResult;

public class SrmSupplierRegDeleteOpTest extends OperationTestBase {

    @Before
    public void setUp() throws Exception {
        // Registration 3 is the only audited one; 1 and 2 differ in status and each has a credit
        // code matching one user.
        fill("{'srm_supplierreg':[{'id':1,'status':'A','auditstatus':'B','societycreditcode':'CC1'},"
                + "{'id':2,'status':'D','auditstatus':'B','societycreditcode':'CC2'},{'id':3,'status':'A','auditstatus':'C'}],"
                + "'srm_user':[{'id':10,'creditno':'CC1'},{'id':11,'creditno':'CC2'}],'adm_supplierreg':[{'id':1},{'id':2}]}");
    }

    @Test
    public void deletesRegistrationItsUsersAndItsFilledRegistration() {
        assertTrue(run("srm_supplierreg", "delete", 1).isSuccess());
        assertNull(row("srm_supplierreg", 1));
        assertNull(row("srm_user", 10));
        assertNull(row("adm_supplierreg", 1));
        assertNotNull(row("srm_user", 11));
    }

    @Test
    public void keepsUsersOfOtherStatus() throws Exception {
        assertTrue(run("srm_supplierreg", "delete", 2).isSuccess());
        assertNull(row("srm_supplierreg", 2));
        assertNotNull(row("srm_user", 11));
        // Seeds more rows in mid-test; user 12 has no creditno, so it matches no registration.
        fill("{'srm_supplierreg':[{'id':4,'status':'B','auditstatus':'B'}],'srm_user':[{'id':12}]}");
        assertTrue(run("srm_supplierreg", "delete", 4).isSuccess());
        assertNotNull(row("srm_user", 12));
    }

    @Test
    public void refusesMoreThanOneBillABillInWorkflowAndAnAuditedOne() throws Exception {
        // Deleting two bills at once fails, and user 10 survives, so bill 1's user cleanup did not
        // run.
        assertFalse(run("srm_supplierreg", "delete", 1, 2).isSuccess());
        assertNotNull(row("srm_user", 10));
        OperationResult audited = run("srm_supplierreg", "delete", 3);
        // The audited bill is stopped at validation, and this is the first error message.
        assertEquals("已审核的注册资料不允许删除。", audited.getAllErrorOrValidateInfo().get(0));
        assertNotNull(row("srm_supplierreg", 3));
        // A wf_processinstance whose businesskey is "1" marks bill 1 as in a workflow, so the
        // delete fails with that message and the bill remains.
        fill("{'srm_supplierreg':[{'id':1,'status':'A','auditstatus':'B'}],'wf_processinstance':[{'id':5,'businesskey':'1'}]}");
        assertEquals("不允许删除处于流程中的数据", run("srm_supplierreg", "delete", 1).getMessage());
        assertNotNull(row("srm_supplierreg", 1));
    }
}

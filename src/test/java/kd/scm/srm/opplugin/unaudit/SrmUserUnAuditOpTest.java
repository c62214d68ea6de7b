/*
 * Unaudits portal users, whose registrations are found by creditno equal to societycreditcode. A
 * registration at A is deleted and the user returns to A. One at B refuses the unaudit with its
 * number in the message, and both rows stay as they were.
 */
package kd.scm.srm.opplugin.unaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.scm.srm.opplugin.OperationTestBase;

public class SrmUserUnAuditOpTest extends OperationTestBase {

    @Test
    public void deletesTheRegistrationsOfTheUserUnlessOneIsPastA() throws Exception {
        fill("{'srm_user':[{'id':1,'creditno':'CC1','auditstatus':'C'},{'id':2,'creditno':'CC2','auditstatus':'C'}],"
                + "'srm_supplierreg':[{'id':3,'number':'REG-3','societycreditcode':'CC1','auditstatus':'A'},"
                + "{'id':4,'number':'REG-4','societycreditcode':'CC2','auditstatus':'B'}]}");
        assertEquals("该用户已有提交的注册资料审批流程：REG-4，不允许反审核，请先删除下游单据。", run("srm_user", "unaudit", 2).getMessage());
        assertNotNull(row("srm_supplierreg", 4));
        assertEquals("C", field("srm_user", 2, "auditstatus"));

        run("srm_user", "unaudit", 1);
        assertNull(row("srm_supplierreg", 3));
        assertEquals("A", field("srm_user", 1, "auditstatus"));
    }
}

/*
 * Seeds one bill of each complaint entity with auditstatus "B". Each test runs audit or unaudit
 * through the operation pipeline and compares five status fields joined into one string.
 */
package kd.scm.srm.opplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Audit and unaudit of both complaint bill kinds.
 */
public class SrmComplaintTest extends OperationTestBase {

    @Before
    public void setUp() throws Exception {
        fill("{'srm_complainthandle':[{'id':1,'auditstatus':'B'}],'srm_complaintmanage':[{'id':2,'auditstatus':'B'}]}");
    }

    /**
     * Concatenation prints a null field as "null", so "CCnullnullC" reads: auditstatus C,
     * complaintstatus C, no managebillstatus or handlecomplaintstatus, and managecomplaintstatus
     * C.
     */
    private static String statuses(String entity, long id) {
        return field(entity, id, "auditstatus") + field(entity, id, "complaintstatus") + field(entity, id, "managebillstatus")
                + field(entity, id, "handlecomplaintstatus") + field(entity, id, "managecomplaintstatus");
    }

    @Test
    public void auditSetsTheStatusFieldsOfEachKind() {
        run("srm_complainthandle", "audit", 1);
        run("srm_complaintmanage", "audit", 2);
        assertEquals("CCCCC", statuses("srm_complainthandle", 1));
        assertEquals("CCnullnullC", statuses("srm_complaintmanage", 2));
    }

    @Test
    public void unauditResetsTheStatusFieldsOfEachKind() {
        // Unaudit runs straight from the seeded "B" state with no prior audit.
        run("srm_complainthandle", "unaudit", 1);
        run("srm_complaintmanage", "unaudit", 2);
        assertEquals("ABDAB", statuses("srm_complainthandle", 1));
        assertEquals("ABnullnullA", statuses("srm_complaintmanage", 2));
    }
}

/*
 * Unaudits two scene exams. Exam 1, which inspection 3 points at, returns that inspection to A and
 * ends at E. Exam 2 has no inspection and ends at A. Inspection 4 points at unseeded exam 9 and
 * stays at C.
 */
package kd.scm.srm.opplugin.unaudit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.scm.srm.opplugin.OperationTestBase;

public class SrmSceneExamUnAuditOpTest extends OperationTestBase {

    @Test
    public void returnsTheMobileInspectionsOfTheExam() throws Exception {
        fill("{'srm_sceneexam':[{'id':1,'auditstatus':'C'},{'id':2,'auditstatus':'C'}],'srm_mobileinspect':[{'id':3,'billstatus':'C','sceneno':"
                + r("srm_sceneexam", 1) + "},{'id':4,'billstatus':'C','sceneno':" + r("srm_sceneexam", 9) + "}]}");
        run("srm_sceneexam", "unaudit", 1, 2);
        assertEquals("A", field("srm_mobileinspect", 3, "billstatus"));
        assertEquals("E", field("srm_sceneexam", 1, "auditstatus"));
        assertEquals("C", field("srm_mobileinspect", 4, "billstatus"));
        assertEquals("A", field("srm_sceneexam", 2, "auditstatus"));
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: a bill is in a running workflow
 * when a wf_processinstance row has its id as businesskey.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WorkflowServiceHelper {

    public static boolean inProcess(String businessKey) {
        return QueryServiceHelper.exists("wf_processinstance", new QFilter[]{new QFilter("businesskey", "=", businessKey)});
    }
}

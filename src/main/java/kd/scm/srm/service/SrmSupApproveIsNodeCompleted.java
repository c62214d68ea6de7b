/*
 * Points the inherited completion check at the srm_supapprove entity.
 */
package kd.scm.srm.service;

/**
 * 准入环节是否完成
 */
public class SrmSupApproveIsNodeCompleted extends AbstractSrmIsNodeCompleted {

    @Override
    protected String getEntity() {
        return "srm_supapprove";
    }
}

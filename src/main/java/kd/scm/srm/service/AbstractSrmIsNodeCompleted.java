/*
 * Subclasses name the entity; isStepCompleted returns true only when no bill of that entity for
 * the aptitude, outside billNos, has a status other than "C".
 */
package kd.scm.srm.service;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资质认证的某一环节是否完成：该环节单据中，除给定编号外再无未审核的单据
 */
public abstract class AbstractSrmIsNodeCompleted {

    /**
     * 环节单据的实体
     */
    protected abstract String getEntity();

    public Boolean isStepCompleted(long aptitudeId, String[] billNos) {
        return !QueryServiceHelper.exists(getEntity(), new QFilter[]{new QFilter("aptitudeno", "=", aptitudeId)
                .and("billno", "not in", billNos).and("auditstatus", "!=", "C")});
    }
}

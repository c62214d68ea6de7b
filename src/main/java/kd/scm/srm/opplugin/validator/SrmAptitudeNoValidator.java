/*
 * For each bill in the operation, queries the bill's own entity for another audited bill with the
 * same aptitudeno, and adds an error to that bill when one exists.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 功能：同一资质认证单已有其他审核通过的准入单时不允许审核
 */
public class SrmAptitudeNoValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Excluding the bill's own id means an already audited bill does not block itself;
            // only status "C" counts, so unaudited bills elsewhere do not block.
            QFilter filter = new QFilter("aptitudeno", "=", bill.getLong("aptitudeno_id"))
                    .and("id", "!=", bill.getPkValue()).and("auditstatus", "=", "C");
            if (QueryServiceHelper.exists(bill.getDataEntityType().getName(), new QFilter[]{filter})) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该资质认证已有审核通过的准入单，不允许重复准入。", "SrmAptitudeNoValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}

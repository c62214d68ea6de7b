/*
 * Flags each bill whose scope is not "1" and that has no ticked isquit entry; exitFromCategoryLib
 * would otherwise build an empty org list.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 功能：退出范围不是组织及下级（"1"）时，至少要勾选一个退出组织
 */
public class SrmSupQuitAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            if (!"1".equals(bill.getString("scope"))
                    && bill.getDynamicObjectCollection("entryentity").stream().noneMatch(entry -> entry.getBoolean("isquit"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少勾选一个退出组织。", "SrmSupQuitAuditValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}

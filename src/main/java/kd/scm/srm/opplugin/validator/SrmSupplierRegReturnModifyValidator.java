/*
 * Adds an error to each bill whose auditstatus is exactly "A", so a bill still in that state
 * cannot be sent back.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 功能：暂存（A）的注册资料无需打回修改
 */
public class SrmSupplierRegReturnModifyValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // Any other status, null included, passes.
            if ("A".equals(dataEntity.getDataEntity().getString("auditstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("注册资料尚未提交，不能打回修改。", "SrmSupplierRegReturnModifyValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}

/*
 * Adds an error to each bill in the operation whose auditstatus is exactly "C"; the delete test
 * expects this message.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 功能：已审核的供应商注册单据不允许删除
 */
public class SrmSupplierRegDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // Calling equals on the literal lets a null status through without error.
            if ("C".equals(dataEntity.getDataEntity().getString("auditstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已审核的注册资料不允许删除。", "SrmSupplierRegDeleteValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}

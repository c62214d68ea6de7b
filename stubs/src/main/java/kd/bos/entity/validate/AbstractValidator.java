/*
 * Stand-in of the host platform for running the plug-ins here: a check of the bills of an
 * operation; a bill with an error is left out of it.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, String> errors = new LinkedHashMap<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.put(dataEntity, message);
    }

    /** Runs the check on the bills and gives the error of each bill that fails it. */
    public Map<ExtendedDataEntity, String> run(List<ExtendedDataEntity> bills) {
        dataEntities = new ArrayList<>(bills).toArray(new ExtendedDataEntity[0]);
        validate();
        return errors;
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: the arguments of one hook.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeginOperationTransactionArgs extends OperationArgs {

    public BeginOperationTransactionArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
        super(operationKey, validExtDataEntities);
    }
}

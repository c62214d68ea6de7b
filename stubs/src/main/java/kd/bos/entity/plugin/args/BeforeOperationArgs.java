/*
 * Stand-in of the host platform for running the plug-ins here: the arguments of the hook before
 * the transaction, which may cancel the operation.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs extends OperationArgs {

    public boolean cancel;
    private String cancelMessage;

    public BeforeOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
        super(operationKey, validExtDataEntities);
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: the base of an operation plug-in,
 * whose hooks the host calls in the order of its pipeline.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    protected DynamicObjectType billEntityType;
    private OperateOption option;

    /** Called by the host before any hook. */
    public void initialize(DynamicObjectType billEntityType, OperateOption option) {
        this.billEntityType = billEntityType;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: runs an operation on bills. The
 * plug-ins bound to "entity.operation" in operations.properties are called at the points of the
 * pipeline, their validators run, and the host's own action (delete, or writing back what the
 * plug-ins set) takes place in a transaction that an exception rolls back.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.DataStore;

public class OperationServiceHelper {

    private static final Properties BINDINGS = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            BINDINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static OperationResult executeOperate(String key, String entity, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        // Only one plug-in class is read for each entity.operation key here, whereas the platform
        // can bind several plug-ins to one operation.
        String plugInClass = BINDINGS.getProperty(entity + "." + key);
        if (plugInClass != null) {
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(plugInClass).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.initialize(type, option);
            // Field keys that plug-ins add to prepare have no effect in this stub, because bills
            // arrive as whole rows from the store. On the platform, these keys decide which fields
            // are loaded for the operation.
            plugIn.onPreparePropertys(prepare);
            plugIn.onAddValidators(validators);
        }
        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject bill : bills) {
            valid.add(new ExtendedDataEntity(bill));
        }
        if (!"true".equals(option.getVariableValue("ignoreValidation"))) {
            for (AbstractValidator validator : validators.getValidators()) {
                for (Map.Entry<ExtendedDataEntity, String> error : validator.run(valid).entrySet()) {
                    valid.remove(error.getKey());
                    result.getAllErrorOrValidateInfo().add(error.getValue());
                }
            }
        }
        if (valid.isEmpty()) {
            return result.fail("no bill left to " + key + ": " + String.join("; ", result.getAllErrorOrValidateInfo()));
        }

        BeforeOperationArgs before = new BeforeOperationArgs(key, valid);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beforeExecuteOperationTransaction(before);
        }
        if (before.cancel) {
            result.getAllErrorOrValidateInfo().add(before.getCancelMessage());
            return result.fail(before.getCancelMessage());
        }

        Map<String, Map<Long, DynamicObject>> snapshot = DataStore.snapshot();
        try {
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(key, valid));
            }
            for (ExtendedDataEntity extended : valid) {
                DynamicObject bill = extended.getDataEntity();
                if ("delete".equals(key)) {
                    DataStore.delete(entity, bill.getPkValue());
                    continue;
                }
                // like the platform's status field, audit and unaudit set the status that no plug-in set
                if (("audit".equals(key) || "unaudit".equals(key)) && !bill.getChangedFields().contains("auditstatus")) {
                    bill.set("auditstatus", "audit".equals(key) ? "C" : "A");
                }
                DataStore.saveChanged(bill);
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(key, valid));
            }
        } catch (RuntimeException e) {
            DataStore.restore(snapshot);
            result.getAllErrorOrValidateInfo().add(e.getMessage());
            return result.fail(e.getMessage());
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(key, valid));
        }
        return result;
    }
}

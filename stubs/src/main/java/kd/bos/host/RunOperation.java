/*
 * Stand-in of the host platform's command line for running the plug-ins here:
 * RunOperation <data.json> <entity> <operation> <id>...
 * It fills the in-memory store from the data file, runs the operation on the bills with those
 * ids, prints the operation result and then the store, in the form of the data file.
 */
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class RunOperation {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            exit("usage: RunOperation <data.json> <entity> <operation> <id>...");
        }
        try {
            DataStore.fill(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        } catch (Exception e) {
            exit("cannot read data file " + args[0] + ": " + e);
        }
        DynamicObject[] bills = new DynamicObject[args.length - 3];
        for (int i = 3; i < args.length; i++) {
            if (!args[i].matches("\\d+") || (bills[i - 3] = BusinessDataServiceHelper.loadSingle(args[i], args[1])) == null) {
                exit("no " + args[1] + " row with id " + args[i]);
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate(args[2], args[1], bills, OperateOption.create());
        System.out.println("success: " + result.isSuccess());
        System.out.println("message: " + result.getMessage());
        for (String error : result.getAllErrorOrValidateInfo()) {
            System.out.println("error: " + error);
        }
        System.out.println(DataStore.toJson());
    }

    private static void exit(String message) {
        System.err.println(message);
        System.exit(1);
    }
}

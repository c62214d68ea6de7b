/*
 * Stand-in of the data-handling service of the purchase app for running the plug-ins here. It
 * records a pbd_schandleresult row with one subtask, resets the source bill to "A" and writes the
 * outcome into its result field. When the source bill cannot be loaded it throws, after the
 * result row with the running subtask was saved.
 */
package kd.bos.host.service;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;

public class PurDataHandleService {

    public void doPurDataHandle(String json) {
        Map<?, ?> args = SerializationUtils.fromJsonString(json, Map.class);
        DynamicObject result = new DynamicObject("pbd_schandleresult");
        result.set("sourcebillid", args.get("sourceBillId"));
        result.set("sourcebilltype", args.get("sourceBillType"));
        result.set("createtime", new Date());
        result.set("context", json);
        DynamicObject subtask = new DynamicObject("entryentity");
        subtask.set("subtask", args.get("sourceBillType"));
        subtask.set("substatus", "0");
        result.getDynamicObjectCollection("entryentity").add(subtask);
        DataStore.save(result);

        subtask.set("substatus", "1");
        DataStore.save(result);
        DynamicObject source = DataStore.get(String.valueOf(args.get("sourceBillkey")), args.get("sourceBillId"));
        if (source == null) {
            throw new KDBizException("source bill " + args.get("sourceBillkey") + " " + args.get("sourceBillId") + " not found");
        }
        source.set("auditstatus", "A");
        source.set("status", "A");
        source.set(String.valueOf(args.get("sourceBillResultFiled")), "success");
        DataStore.save(source);
        subtask.set("substatus", "2");
        subtask.set("detail", "success");
        DataStore.save(result);
    }
}

/*
 * Stand-in of the EAS supplier service for running the plug-ins here. It keeps eas_supplier rows
 * {number, status} and sets the status of the numbered suppliers to the given operation; an
 * unknown number answers succed false with a message.
 */
package kd.bos.host.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class EasSupplierService {

    /** param: numbers, operate ("disable", ...), and optionally org (org numbers) and quit. */
    public Map<String, Object> update(Map<String, Object> param) {
        Map<String, Object> result = new HashMap<>();
        List<DynamicObject> rows = new ArrayList<>();
        for (Object number : (Collection<?>) param.get("numbers")) {
            List<DynamicObject> found = DataStore.query("eas_supplier", new QFilter[]{new QFilter("number", "=", number)});
            if (found.isEmpty()) {
                result.put("succed", false);
                result.put("message", "EAS supplier " + number + " not found");
                return result;
            }
            rows.addAll(found);
        }
        for (DynamicObject row : rows) {
            row.set("status", param.get("operate"));
            if (param.containsKey("org")) {
                row.set("org", param.get("org"));
                row.set("quit", param.get("quit"));
            }
            DataStore.save(row);
        }
        result.put("succed", true);
        result.put("message", "");
        return result;
    }
}

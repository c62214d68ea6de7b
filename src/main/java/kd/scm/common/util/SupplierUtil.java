/*
 * Collects supplier numbers into a set and asks the EasSupplierService update business service to
 * disable them. Its reply is turned into a new map whose succed is a string.
 */
package kd.scm.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 供应商与EAS对接
 */
public class SupplierUtil {

    /**
     * 在EAS中禁用供应商，succed 为 "true" 或 "false"
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> synDisableEasSupplier(List<DynamicObject> suppliers) {
        // The HashSet drops duplicate numbers and does not keep the list order.
        Set<String> numbers = new HashSet<>();
        for (DynamicObject supplier : suppliers) {
            numbers.add(supplier.getString("number"));
        }
        Map<String, Object> param = new HashMap<>();
        param.put("numbers", numbers);
        param.put("operate", "disable");
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "pbd", "EasSupplierService", "update", param);
        Map<String, Object> resultMap = new HashMap<>();
        // String.valueOf turns a Boolean into "true" or "false" and a missing succed into "null",
        // so callers compare strings.
        resultMap.put("succed", String.valueOf(result.get("succed")));
        resultMap.put("message", result.get("message"));
        return resultMap;
    }
}

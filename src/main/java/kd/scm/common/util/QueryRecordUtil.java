/*
 * Builds equality conditions from up to four optional key/value pairs, adds one optional extra
 * filter, and fetches a single matching record. The record comes either as a query result row or
 * as a fully loaded bill.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按字段值查询单条记录
 */
public class QueryRecordUtil {

    /**
     * 按各组非空的字段与值过滤，取第一条记录；queryType 为 "loadBill" 时取可保存的单据，否则取查询结果。无记录时返回 null。
     */
    public static DynamicObject queryRecordSet(String entity, String selectors, String key1, Object value1, String key2, Object value2,
            String key3, Object value3, String key4, Object value4, QFilter filter, String queryType, String orderBy) {
        List<QFilter> filters = new ArrayList<>();
        String[] keys = {key1, key2, key3, key4};
        Object[] values = {value1, value2, value3, value4};
        for (int i = 0; i < keys.length; i++) {
            // A pair is kept whenever its key is non-null, even when its value is null.
            if (keys[i] != null) {
                filters.add(new QFilter(keys[i], "=", values[i]));
            }
        }
        if (filter != null) {
            filters.add(filter);
        }
        QFilter[] qFilters = filters.toArray(new QFilter[0]);
        // Any queryType other than exactly "loadBill", null included, takes the query path, where
        // orderBy is not used.
        if (!"loadBill".equals(queryType)) {
            return QueryServiceHelper.queryOne(entity, selectors, qFilters);
        }
        // Loads at most one bill after sorting by orderBy, so the first in that order is returned;
        // an empty array gives null.
        DynamicObject[] bills = BusinessDataServiceHelper.load(entity, selectors, qFilters, orderBy, 1);
        return bills.length == 0 ? null : bills[0];
    }
}

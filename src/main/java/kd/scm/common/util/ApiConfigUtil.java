/*
 * Answers with one existence query, without loading the record, whether a pbd_apiconfig record
 * numbered EAS is present.
 */
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 接口配置
 */
public class ApiConfigUtil {

    /**
     * 是否存在EAS接口配置
     */
    public static boolean hasEASConfig() {
        return QueryServiceHelper.exists("pbd_apiconfig", new QFilter[]{new QFilter("number", "=", "EAS")});
    }
}

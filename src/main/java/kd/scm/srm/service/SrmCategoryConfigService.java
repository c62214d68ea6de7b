/*
 * Answers with one existence query whether an org has an srm_categoryconfig row with iscategory
 * true; a null org returns false without querying.
 */
package kd.scm.srm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 品类库配置
 */
public class SrmCategoryConfigService {

    /**
     * 组织的品类库配置是否为品类维护
     */
    public boolean isCategory(DynamicObject org) {
        return org != null && QueryServiceHelper.exists("srm_categoryconfig",
                new QFilter[]{new QFilter("org", "=", org.getPkValue()).and("iscategory", "=", true)});
    }
}

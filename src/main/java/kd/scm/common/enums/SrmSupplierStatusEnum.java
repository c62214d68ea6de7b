/*
 * Pairs two status constants with one-letter code strings, which getValue returns for comparison
 * or assignment.
 */
package kd.scm.common.enums;

/**
 * 供应商及单据审核状态
 */
public enum SrmSupplierStatusEnum {
    AUDIT("C"), // 已审核
    SUCCESS("S"); // 准入成功

    private final String value;

    SrmSupplierStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

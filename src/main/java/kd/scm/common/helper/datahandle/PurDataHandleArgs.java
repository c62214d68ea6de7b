/*
 * Holds the identifiers a data-handling task carries: a task configuration id, a supplier id, and
 * the source bill's id, type, result field and key. Each sits behind a plain getter and setter.
 * Nothing is checked or defaulted, so a field left unset reads back as null.
 */
package kd.scm.common.helper.datahandle;

/**
 * 数据处理任务参数，序列化为JSON后派发给数据处理服务
 */
public class PurDataHandleArgs {

    /**
     * The ids are boxed Long, so an unset id is null rather than 0 and must be checked before
     * unboxing.
     */
    private Long taskConfigId;
    private Long supId;
    private String sourceBillId;
    private String sourceBillType;
    private String sourceBillResultFiled;
    private String sourceBillkey;

    public Long getTaskConfigId() {
        return taskConfigId;
    }

    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    public Long getSupId() {
        return supId;
    }

    public void setSupId(Long supId) {
        this.supId = supId;
    }

    public String getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(String sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public String getSourceBillResultFiled() {
        return sourceBillResultFiled;
    }

    public void setSourceBillResultFiled(String sourceBillResultFiled) {
        this.sourceBillResultFiled = sourceBillResultFiled;
    }

    public String getSourceBillkey() {
        return sourceBillkey;
    }

    public void setSourceBillkey(String sourceBillkey) {
        this.sourceBillkey = sourceBillkey;
    }
}

/*
 * Pairs three sub-task states with string codes that do not follow declaration order: the third
 * constant's code is "3".
 */
package kd.scm.common.helper.datahandle;

/**
 * 数据处理子任务状态
 */
public enum TaskStatusEnum {
    TASK_NOSTART("0"), // 未开始
    TASK_DOING("1"), // 执行中
    TASK_FAIL("3"); // 失败

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Stand-in of the host platform for running the plug-ins here: a bill handed to validators and
 * plug-ins.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}

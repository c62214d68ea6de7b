/*
 * Stand-in of the host platform for running the plug-ins here: the type of an entity, with the
 * fields that its stored rows hold.
 */
package kd.bos.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entity) {
        Set<String> fields = new LinkedHashSet<>();
        DataStore.query(entity, null).forEach(row -> fields.addAll(row.getValues().keySet()));
        return new DynamicObjectType(entity, fields);
    }
}

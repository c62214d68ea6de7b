/*
 * Stand-in of the host platform for running the plug-ins here: the org structure, read from
 * bos_org_structure rows {org, parent, level, view}, where view refers to a bos_org_view row with
 * its number.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    private static List<DynamicObject> structure(String view) {
        return DataStore.query("bos_org_structure", new QFilter[]{new QFilter("view.number", "=", view)});
    }

    /** The org that has no parent. */
    public static long getRootOrgId() {
        for (DynamicObject row : DataStore.query("bos_org_structure", null)) {
            if (row.getLong("parent_id") == 0) {
                return row.getLong("org_id");
            }
        }
        return 0L;
    }

    public static List<Long> getAllSubordinateOrgs(String view, List<Long> orgIds, boolean includeSelf) {
        List<Long> found = new ArrayList<>();
        if (includeSelf) {
            found.addAll(orgIds);
        }
        List<Long> parents = new ArrayList<>(orgIds);
        while (!parents.isEmpty()) {
            List<Long> children = new ArrayList<>();
            for (DynamicObject row : structure(view)) {
                if (parents.contains(row.getLong("parent_id")) && !found.contains(row.getLong("org_id"))) {
                    children.add(row.getLong("org_id"));
                }
            }
            found.addAll(children);
            parents = children;
        }
        return found;
    }

    public static List<Long> getAllSuperiorOrgs(String view, long orgId) {
        List<Long> found = new ArrayList<>();
        List<DynamicObject> rows = structure(view);
        for (long org = orgId, parent = -1; parent != 0; org = parent) {
            parent = 0;
            for (DynamicObject row : rows) {
                if (row.getLong("org_id") == org && row.getLong("parent_id") != 0 && !found.contains(row.getLong("parent_id"))) {
                    parent = row.getLong("parent_id");
                    found.add(parent);
                }
            }
        }
        return found;
    }

    /** The orgs of the view that stand at the given level. */
    public static List<Long> getOrgByLevel(String view, int level, boolean includeDisabled, boolean includeVirtual) {
        List<Long> found = new ArrayList<>();
        for (DynamicObject row : structure(view)) {
            if (row.getInt("level") == level) {
                found.add(row.getLong("org_id"));
            }
        }
        return found;
    }
}

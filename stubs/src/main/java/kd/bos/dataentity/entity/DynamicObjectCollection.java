/*
 * Stand-in of the host platform for running the plug-ins here: the rows of an entry of a bill.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}

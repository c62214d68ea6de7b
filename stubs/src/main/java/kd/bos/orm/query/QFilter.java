/*
 * Stand-in of the host platform for running the plug-ins here: a filter on rows with "=", "!=",
 * "in" and "not in", joined by and. Paths may be dotted; references compare by their primary key
 * and values by their string form.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject row) {
        String actual = text(row.get(property));
        boolean match;
        switch (cp) {
            case "=":
                match = actual.equals(text(value));
                break;
            case "!=":
                match = !actual.equals(text(value));
                break;
            case "in":
            case "not in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                match = values.stream().anyMatch(v -> actual.equals(text(v))) == "in".equals(cp);
                break;
            // Only "=", "!=", "in" and "not in" are handled here, and any other compare throws;
            // the platform's QFilter also takes comparisons such as ">" and "like".
            default:
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.test(row));
    }

    private static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}

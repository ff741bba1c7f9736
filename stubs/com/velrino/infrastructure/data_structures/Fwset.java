// Stand-in for the larger management server's set structure, which is not here: a named set of
// keyed members, read and written by FwsetIo.
package com.velrino.infrastructure.data_structures;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fwset {
    private final String name;
    final List<Map.Entry<String, Fwset>> members = new ArrayList<>();

    public Fwset() {
        this(null);
    }

    public Fwset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first member under the key, or null.
     */
    public Fwset get(String key) {
        for (Map.Entry<String, Fwset> member : members) {
            if (member.getKey().equals(key)) {
                return member.getValue();
            }
        }
        return null;
    }

    /**
     * Returns all members under the key, in order.
     */
    public List<Fwset> getMultiple(String key) {
        List<Fwset> values = new ArrayList<>();
        for (Map.Entry<String, Fwset> member : members) {
            if (member.getKey().equals(key)) {
                values.add(member.getValue());
            }
        }
        return values;
    }

    /**
     * Replaces the first member under the key, or appends one.
     */
    public void set(String key, Fwset value) {
        for (Map.Entry<String, Fwset> member : members) {
            if (member.getKey().equals(key)) {
                member.setValue(value);
                return;
            }
        }
        members.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    @Override
    public String toString() {
        return FwsetIo.toString(this);
    }
}

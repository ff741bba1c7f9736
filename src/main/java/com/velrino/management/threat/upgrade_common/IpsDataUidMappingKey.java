/*
 * An immutable name-and-class pair that compares and hashes by value, so a separately built key
 * with the same strings finds the same entry in a hash set or map, as IpsDataUidMappingTest relies
 * on.
 */
package com.velrino.management.threat.upgrade_common;

/**
 * Name and class of an IPS object: the key of IpsDataUidMapping.
 */
public class IpsDataUidMappingKey {
    private final String name;
    private final String objClass;

    public IpsDataUidMappingKey(String name, String objClass) {
        this.name = name;
        this.objClass = objClass;
    }

    public String getName() {
        return name;
    }

    public String getObjClass() {
        return objClass;
    }

    /**
     * Equality covers both fields, with nulls comparing equal to nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IpsDataUidMappingKey that = (IpsDataUidMappingKey) o;

        // Nulls are compared safely: (null, "c") equals (null, "c") but not ("", "c").
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return objClass != null ? objClass.equals(that.objClass) : that.objClass == null;
    }

    @Override
    public int hashCode() {
        // The hash agrees with equals: a null field counts as 0, and the result is 31 * hash(name)
        // + hash(objClass).
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (objClass != null ? objClass.hashCode() : 0);
        return result;
    }
}

/*
 * Builds a name-and-class to uid lookup of the default database's IPS objects once, at
 * construction, through IpsDataUidMappingHandler, and answers lookups from it. Separately, it
 * keeps a map from package uids to default uids that updateUidMap fills.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.types.CPUUID;
import com.velrino.objects.DleObjectDeref;

import java.util.HashMap;
import java.util.Map;

/**
 * The IPS objects of the default database, which the caller reads and hands in.
 */
public class IpsDefaultObjectsUtil {
    private final IpsDataUidMapping defaultObjects = new IpsDataUidMapping();

    /**
     * Default uid of each package uid that stands for it.
     */
    private final Map<CPUUID, CPUUID> packageUidToDefaultUid = new HashMap<>();

    public IpsDefaultObjectsUtil(Iterable<DleObjectDeref> defaultDatabaseObjects) {
        // The handler's row rules apply here. Per its test, a null iterable leaves the lookup
        // empty, while a null row throws RuntimeException and so fails construction.
        new IpsDataUidMappingHandler().fillIpsDataMapping(defaultObjects, defaultDatabaseObjects);
    }

    /**
     * Returns the uid of the default object with this name and class, or null.
     */
    public CPUUID getUidOfIpsDefaultObjectByNameAndClassName(String name, String className) {
        return defaultObjects.get(name, className);
    }

    /**
     * Records that the package's uid stands for the default one.
     */
    public void updateUidMap(CPUUID packageUid, CPUUID defaultUid) {
        // A second call with the same package uid replaces the default uid recorded earlier.
        packageUidToDefaultUid.put(packageUid, defaultUid);
    }
}

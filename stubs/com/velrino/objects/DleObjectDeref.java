// Stand-in for the larger management server's database row, which is not here: one object's name,
// class and id.
package com.velrino.objects;

import com.velrino.infrastructure.types.CPUUID;

public class DleObjectDeref {
    private final String name;
    private final String objClass;
    private final CPUUID objId;

    public DleObjectDeref(String name, String objClass, CPUUID objId) {
        this.name = name;
        this.objClass = objClass;
        this.objId = objId;
    }

    public String getName() {
        return name;
    }

    public String getObjClass() {
        return objClass;
    }

    public CPUUID getObjId() {
        return objId;
    }
}

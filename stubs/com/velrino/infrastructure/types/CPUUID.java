// Stand-in for the larger management server's object id, which is not here: wraps a UUID, and JSON
// reads and writes it as its string.
package com.velrino.infrastructure.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

public class CPUUID {
    private final UUID uuid;

    @JsonCreator
    public CPUUID(String uid) {
        this.uuid = UUID.fromString(uid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CPUUID && uuid.equals(((CPUUID) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @JsonValue
    @Override
    public String toString() {
        return uuid.toString();
    }
}

/*
 * Checks how IpsDataUidMappingHandler.fillIpsDataMapping turns rows into entries. Each row's uid
 * is stored under its name and class, a null row list adds nothing, and a null row fails with a
 * plain RuntimeException.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.types.CPUUID;
import com.velrino.objects.DleObjectDeref;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class IpsDataUidMappingHandlerTest {
    /**
     * JUnit 4 makes a new test instance per method, so each test starts with a fresh handler and
     * an empty mapping.
     */
    private final IpsDataUidMappingHandler handler = new IpsDataUidMappingHandler();
    private final IpsDataUidMapping mapping = new IpsDataUidMapping();

    @Test
    public void rowsFillTheMapping() {
        CPUUID tagsUid = new CPUUID("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
        CPUUID tcpUid = new CPUUID("11111111-2222-3333-4444-555555555555");

        // The two rows have different classes, so each must land under its own name-and-class
        // pair.
        handler.fillIpsDataMapping(mapping, Arrays.asList(
                new DleObjectDeref("tags", IpsDataUidMapping.IPS_TAGS_CLASS, tagsUid),
                new DleObjectDeref("tcp", IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS, tcpUid)));

        assertEquals(tagsUid, mapping.get("tags", IpsDataUidMapping.IPS_TAGS_CLASS));
        assertEquals(tcpUid, mapping.get("tcp", IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS));
    }

    @Test
    public void noRowsLeaveTheMappingEmpty() {
        // The list itself is null here, and fill is expected to return without throwing and
        // without entries.
        handler.fillIpsDataMapping(mapping, null);

        assertTrue(mapping.isEmpty());
    }

    @Test
    public void nullRowThrows() {
        // assertThrows also passes for subclasses of RuntimeException, which is why the exact
        // class is compared next.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> handler.fillIpsDataMapping(mapping, Arrays.asList((DleObjectDeref) null)));

        // the handler's own error, not a NullPointerException from reading the row
        assertEquals(RuntimeException.class, thrown.getClass());
    }
}

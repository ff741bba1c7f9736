/*
 * Checks IpsDataUidMapping in several ways. A write to a folder followed by a read into another
 * instance returns the same uids and clears that instance's set of missing name-and-class pairs. A
 * read from a folder without the file changes nothing. put takes its own pair out of the missing
 * set. The class tables hold no null and agree with each other.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.is.collections.KeyValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class IpsDataUidMappingTest {
    /**
     * These are fixed, valid UUID strings, so expected and read-back uids can be compared with
     * equals.
     */
    private static final CPUUID TAGS_UID = new CPUUID("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
    private static final CPUUID TCP_UID = new CPUUID("11111111-2222-3333-4444-555555555555");

    /**
     * TemporaryFolder creates a fresh empty folder before each test and deletes it after, so no
     * test sees another test's file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readGivesBackWhatWriteWroteAndClearsTheMissingSet() throws IOException {
        IpsDataUidMapping written = new IpsDataUidMapping();
        written.put("tags", IpsDataUidMapping.IPS_TAGS_CLASS, TAGS_UID);
        written.put("tcp", IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS, TCP_UID);
        written.write(folder.getRoot().getPath());

        IpsDataUidMapping read = new IpsDataUidMapping();
        // The "other" pair is seeded but never written, yet the set is empty after read. So a read
        // that finds the file empties the whole set rather than removing only the pairs it loads.
        read.getMissingUidsNamesClasses().add(new IpsDataUidMappingKey("other", IpsDataUidMapping.IPS_TAGS_CLASS));
        read.read(folder.getRoot().getPath());

        assertEquals(TAGS_UID, read.get("tags", IpsDataUidMapping.IPS_TAGS_CLASS));
        assertEquals(TCP_UID, read.get("tcp", IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS));
        assertTrue(read.getMissingUidsNamesClasses().isEmpty());
    }

    @Test
    public void readWithoutFileKeepsTheMissingSet() {
        IpsDataUidMapping mapping = new IpsDataUidMapping();
        mapping.getMissingUidsNamesClasses().add(new IpsDataUidMappingKey("tags", IpsDataUidMapping.IPS_TAGS_CLASS));

        // The folder is empty, so there is no file. read throws no checked exception here and
        // leaves both the entries and the missing set as they were.
        mapping.read(folder.getRoot().getPath());

        assertEquals(1, mapping.getMissingUidsNamesClasses().size());
        assertTrue(mapping.isEmpty());
    }

    @Test
    public void putTakesItsPairOutOfTheMissingSet() {
        IpsDataUidMapping mapping = new IpsDataUidMapping();
        mapping.getMissingUidsNamesClasses().add(new IpsDataUidMappingKey("tags", IpsDataUidMapping.IPS_TAGS_CLASS));
        mapping.getMissingUidsNamesClasses().add(new IpsDataUidMappingKey("tcp", IpsDataUidMapping.IPS_TCP_PROTOCOL_CLASS));

        // Only the put pair leaves the set; the tcp pair stays missing, which keeps the size at 1.
        mapping.put("tags", IpsDataUidMapping.IPS_TAGS_CLASS, TAGS_UID);

        assertTrue(mapping.containsKey("tags", IpsDataUidMapping.IPS_TAGS_CLASS));
        // The check uses a newly built key with equal strings, which works because
        // IpsDataUidMappingKey compares by value.
        assertFalse(mapping.getMissingUidsNamesClasses().contains(new IpsDataUidMappingKey("tags", IpsDataUidMapping.IPS_TAGS_CLASS)));
        assertEquals(1, mapping.getMissingUidsNamesClasses().size());
    }

    @Test
    public void tablesHoldEveryClassName() {
        assertFalse(IpsDataUidMapping.CPMI_TYPE_TO_CPM_CLASS.containsValue(null));
        assertFalse(IpsDataUidMapping.SUPPORTED_CLASS_NAMES.contains(null));
        assertFalse(IpsDataUidMapping.HYBRID_SUPPORTED_CLASS_NAMES.contains(null));

        // The udp_protocol type must map to one and the same class whether it comes from the
        // services file or the protocols file. Lookup works because KeyValuePair compares by
        // value.
        String fromServices = IpsDataUidMapping.CPMI_TYPE_TO_CPM_CLASS.get(
                new KeyValuePair<>("udp_protocol", IpsDataUidMapping.IPS_SERVICES_FILE));
        assertNotNull(fromServices);
        assertEquals(fromServices, IpsDataUidMapping.CPMI_TYPE_TO_CPM_CLASS.get(
                new KeyValuePair<>("udp_protocol", IpsDataUidMapping.IPS_PROTOCOLS_FILE)));

        // Every class supported in the plain case must also be supported in the hybrid case.
        assertTrue(IpsDataUidMapping.HYBRID_SUPPORTED_CLASS_NAMES.containsAll(IpsDataUidMapping.SUPPORTED_CLASS_NAMES));
    }
}

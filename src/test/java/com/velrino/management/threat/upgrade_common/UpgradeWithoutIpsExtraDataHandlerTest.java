/*
 * Checks that UpgradeWithoutIpsExtraDataHandler's import reports false on a path export never
 * touched, and true once export has run on that path. Both calls get null for the database id and
 * the input.
 */
package com.velrino.management.threat.upgrade_common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpgradeWithoutIpsExtraDataHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importReportsWhetherExportLeftTheMarker() {
        UpgradeWithoutIpsExtraDataHandler handler = new UpgradeWithoutIpsExtraDataHandler();
        // The path lies in a fresh temporary folder, so nothing exists there before the export.
        String marker = new File(folder.getRoot(), "upgrade_without_ips").getPath();

        assertFalse(handler.importHandler(marker, null).getUpgradeWithoutIps());
        handler.exportHandler(marker, null, null);
        assertTrue(handler.importHandler(marker, null).getUpgradeWithoutIps());
    }
}

// Stand-in for the server's upgrade framework, which is not here: does the host's part of an
// export and an import of a folder, through the package's own classes.
package com.velrino.management.threat.upgrade_common.example;

import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.threat.upgrade_common.CrcMarkerDbExtraDataHandler;
import com.velrino.management.threat.upgrade_common.IpsDataUidMapping;
import com.velrino.management.threat.upgrade_common.IpsDataUidMappingHandler;
import com.velrino.management.threat.upgrade_common.UpgradeWithoutIpsExtraDataHandler;
import com.velrino.objects.DleObjectDeref;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one side of the upgrade per invocation. Export writes two handler outputs and the
 * name-and-class to uid mapping into DIR. Import, run later on the same DIR, reads them back and
 * prints what it finds.
 */
public class UpgradeHostExample {
    /**
     * Export takes NAME:CLASS:UID rows and import takes NAME:CLASS keys, all after DIR.
     */
    private static final String USAGE = "usage: export DIR [NAME:CLASS:UID ...] | import DIR [NAME:CLASS ...]";

    public static void main(String[] args) throws IOException {
        // exitWithUsage ends the process, so the lines below never run without a mode and a DIR.
        if (args.length < 2 || !(args[0].equals("export") || args[0].equals("import"))) {
            exitWithUsage();
        }
        String dir = args[1];
        // Export and import build the same fixed file names, so import finds exactly what export
        // wrote.
        File upgradeWithoutIpsPath = new File(dir, "upgrade_without_ips");
        File crcMarkerDbPath = new File(dir, "crc_marker_db");
        if (args[0].equals("export")) {
            List<DleObjectDeref> rows = new ArrayList<>();
            for (int i = 2; i < args.length; i++) {
                String[] row = split(args[i], 3);
                rows.add(new DleObjectDeref(row[0], row[1], new CPUUID(row[2])));
            }
            // DIR and any missing parents are created first, so every writer below has a folder.
            // The false result when DIR already exists is ignored.
            new File(dir).mkdirs();
            new UpgradeWithoutIpsExtraDataHandler().exportHandler(upgradeWithoutIpsPath.getPath(), null, null);
            new CrcMarkerDbExtraDataHandler().exportHandler(crcMarkerDbPath.getPath(), null, null);
            IpsDataUidMapping mapping = new IpsDataUidMapping();
            // With no row arguments, rows is empty and an empty mapping is written.
            new IpsDataUidMappingHandler().fillIpsDataMapping(mapping, rows);
            // The mapping goes into DIR itself, where read on import looks for it.
            mapping.write(dir);
        } else {
            // Prints true after an export into DIR, and false for a folder no export touched.
            System.out.println(new UpgradeWithoutIpsExtraDataHandler()
                    .importHandler(upgradeWithoutIpsPath.getPath(), null).getUpgradeWithoutIps());
            new CrcMarkerDbExtraDataHandler().importHandler(crcMarkerDbPath.getPath(), null);
            IpsDataUidMapping mapping = new IpsDataUidMapping();
            mapping.read(dir);
            for (int i = 2; i < args.length; i++) {
                // A full NAME:CLASS:UID given to import has three parts and exits with usage.
                String[] key = split(args[i], 2);
                // String concatenation prints "null" when get gives null.
                System.out.println(args[i] + " " + mapping.get(key[0], key[1]));
            }
        }
    }

    /**
     * String.split drops trailing empty strings. So "tags:c:" yields 2 parts and fails a 3-part
     * check, while ":c" yields ["", "c"]. A name holding ':' gives too many parts.
     */
    private static String[] split(String argument, int parts) {
        String[] split = argument.split(":");
        if (split.length != parts) {
            exitWithUsage();
        }
        return split;
    }

    private static void exitWithUsage() {
        System.err.println(USAGE);
        // Exit code 2 marks bad arguments, with the usage line on stderr.
        System.exit(2);
    }
}

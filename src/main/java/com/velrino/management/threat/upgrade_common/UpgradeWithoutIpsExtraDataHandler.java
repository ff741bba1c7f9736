/*
 * Implements an upgrade extra-data handler that carries one yes/no flag as the presence of a file.
 * Export creates an empty file at the target path. Import returns a new
 * UpgradeWithoutIpsExtraDataObject whose flag is true only if the file at the source path exists.
 * Log texts come from a static array built when the class loads.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.logging.CPLogger;
import com.velrino.infrastructure.logging.TdLog;
import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.upgrade.itf.ExtraDataCustomHandler;
import com.velrino.management.upgrade.objects.ExtraDataInputObject;

import java.io.File;

public class UpgradeWithoutIpsExtraDataHandler implements ExtraDataCustomHandler {
    private static final CPLogger logger = new CPLogger(UpgradeWithoutIpsExtraDataHandler.class);

    private static final String[] messages = {
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

    public <T extends ExtraDataInputObject> void exportHandler(String toFilePath, CPUUID tempDB_id, T input) {
        try {
            TdLog.info(logger, messages[1]);
            // If the file already exists, createNewFile leaves it untouched and returns false; the
            // result is ignored because presence alone carries the flag.
            new File(toFilePath).createNewFile();
        } catch (Exception e) {
            TdLog.error(messages[0]);
        }
    }


    @Override
    public UpgradeWithoutIpsExtraDataObject importHandler(String fromFilePath, CPUUID DBS_id) {
        UpgradeWithoutIpsExtraDataObject upgradeWithoutIpsExtraDataObject = new UpgradeWithoutIpsExtraDataObject();
        File f = new File(fromFilePath);
        // A missing file leaves the flag at its default of false.
        if (f.exists()) {
            upgradeWithoutIpsExtraDataObject.setUpgradeWithoutIps(true);
        }
        return upgradeWithoutIpsExtraDataObject;

    }

    private static char[] toXorChars(String msg) {
        char[] msgChars = msg.toCharArray();
        // Only one-character input is XORed with 'w'; empty or longer input reaches decode
        // unchanged.
        if (msgChars.length == 1) {
            msgChars[0] = (char) ('w' ^ (int) msgChars[0]);
        }
        return msgChars;
    }

    // XOR-decodes the characters in place with a repeating five-character key.
    private static String decode(char[] chars) {
        int j = chars.length;
        int k = 0;
        while (k < j) {
            chars[k] = (char) (chars[k] ^ (k % 5 == 0 ? '{' : k % 5 == 1 ? 'a' : k % 5 == 2 ? 'K' :
                    k % 5 == 3 ? '\035' : 'w'));
            k++;
        }
        return new String(chars).intern();
    }
}

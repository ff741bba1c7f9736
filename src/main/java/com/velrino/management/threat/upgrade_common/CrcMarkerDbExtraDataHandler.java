/*
 * Moves a single file between a path built from environment variables and the upgrade extra-data
 * folder, in either direction. exportHandler moves the file out to the folder and importHandler
 * moves it back, and both find the fixed end through getCrcPath. Log text, environment variable
 * names and path suffixes all come from the messages table, which is built once at class load.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.infrastructure.logging.CPLogger;
import com.velrino.infrastructure.logging.TdLog;
import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.upgrade.itf.ExtraDataCustomHandler;
import com.velrino.management.upgrade.objects.ExtraDataInputObject;
import com.velrino.management.upgrade.objects.ExtraDataObject;
import com.google.common.base.Strings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CrcMarkerDbExtraDataHandler implements ExtraDataCustomHandler {
    private static final String decodedValue = xorCharsToString(toXorChars(""));
    private static final String[] messages;
    private static final CPLogger logger = new CPLogger(CrcMarkerDbExtraDataHandler.class);
    
    public CrcMarkerDbExtraDataHandler() {
    }

    /**
     * This is a move, not a copy, so after a successful export the file is gone from its original
     * path. Any failure is only logged, and the caller is not told.
     */
    public <T extends ExtraDataInputObject> void exportHandler(String extraDataFolder, CPUUID cpuuid, T t) {
        TdLog.info(logger, messages[5]);
        try {
            TdLog.info(logger, messages[3], extraDataFolder);
            Files.move(Paths.get(getCrcPath()), Paths.get(extraDataFolder), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TdLog.error(logger, e, messages[4]);
        }
    }

    @Override
    public ExtraDataObject importHandler(String extraDataFolder, CPUUID cpuuid) {
        TdLog.info(logger, messages[1]);
        try {
            TdLog.info(logger, messages[0], extraDataFolder);
            // REPLACE_EXISTING overwrites any file already at the resolved path.
            Files.move(Paths.get(extraDataFolder), Paths.get(getCrcPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TdLog.error(logger, e, messages[2]);
        }
        // Returns null whether or not the move succeeded.
        return null;
    }

    private String getCrcPath() {
        // An unset variable and one set to an empty string both select the first branch.
        if (Strings.isNullOrEmpty(System.getenv(messages[9]))) {
            return System.getenv(messages[8]) + messages[10];
        } else {
            return System.getenv(messages[7]) + messages[6];
        }
    }

    static {
        messages = new String[]{xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars(""))};
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed with 0x7c here and again by xorCharsToString, which XORs
        // index 0 with 0x52.
        if(chars.length == 1) chars[0] ^= 0x7c;
        return chars;
    }

    private static String xorCharsToString(char[] chars) {
        for(int i = 0, charsLength = chars.length; charsLength > i; ++i) {
            // The key depends on the position modulo five. For example, index 7 gives 7 % 5 = 2
            // and uses 0x32, while index 4 falls to the default and uses 0x7c.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x52;
                    break;
                case 1:
                    chars[i] ^= 0x4a;
                    break;
                case 2:
                    chars[i] ^= 0x32;
                    break;
                case 3:
                    chars[i] ^= 0x3f;
                    break;
                default:
                    chars[i] ^= 0x7c;
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}

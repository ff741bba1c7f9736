// Stand-in for the larger management server's file helpers, which are not here.
package com.velrino.infrastructure.utils;

import java.io.File;

public class FileUtils {
    public static String joinPath(String... parts) {
        return String.join(File.separator, parts);
    }
}

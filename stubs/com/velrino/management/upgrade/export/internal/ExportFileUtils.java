// Stand-in for the larger management server's upgrade framework, which is not here: writes a list
// of objects as the JSON array that JsonUtils reads, to outputDir/fileName.
package com.velrino.management.upgrade.export.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExportFileUtils {
    private final File file;

    public ExportFileUtils(String fileName, String outputDir) {
        this.file = new File(outputDir, fileName);
    }

    /**
     * Creates the output folder.
     */
    public ExportFileUtils init() {
        file.getParentFile().mkdirs();
        return this;
    }

    /**
     * Writes each object as the given type. This stand-in writes JSON text whatever isBlob and
     * checkClass say.
     */
    public <T> void writeExportObjects(List<T> objects, boolean isBlob, Class<T> type, boolean checkClass)
            throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.writerFor(mapper.getTypeFactory().constructCollectionType(List.class, type)).writeValue(file, objects);
    }
}

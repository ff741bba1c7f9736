// Stand-in for the larger management server's upgrade framework, which is not here: reads the JSON
// arrays that ExportFileUtils writes, with Jackson.
package com.velrino.management.upgrade.objects;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public class JsonUtils {
    public static <T> List<T> deserializeJsonFile(File file, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

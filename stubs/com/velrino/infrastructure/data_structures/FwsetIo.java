// Stand-in for the larger management server's set reader and writer, which is not here. A set is
// "(", an optional name, any number of members ":key (set)", then ")"; a name is a bare token or
// a double-quoted string.
package com.velrino.infrastructure.data_structures;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Map;

public class FwsetIo {
    private final String text;
    private int position;

    private FwsetIo(String text) {
        this.text = text;
    }

    /**
     * Returns the set in the file, or null when the file holds none.
     */
    public static Fwset readFile(String path) throws IOException {
        FwsetIo reader = new FwsetIo(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        if (reader.skipSpaces() == -1) {
            return null;
        }
        return reader.readSet();
    }

    public static String toString(Fwset fwset) {
        StringBuilder out = new StringBuilder();
        write(out, fwset, 0);
        return out.append('\n').toString();
    }

    private int skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
        return position < text.length() ? text.charAt(position) : -1;
    }

    private Fwset readSet() throws IOException {
        expect('(');
        int next = skipSpaces();
        Fwset fwset = new Fwset(next == ':' || next == ')' ? null : readToken());
        while (skipSpaces() == ':') {
            position++;
            String key = skipSpaces() == '(' ? "" : readToken();
            skipSpaces();
            fwset.members.add(new AbstractMap.SimpleEntry<>(key, readSet()));
        }
        expect(')');
        return fwset;
    }

    private String readToken() throws IOException {
        StringBuilder token = new StringBuilder();
        if (skipSpaces() == '"') {
            position++;
            while (position < text.length() && text.charAt(position) != '"') {
                char next = text.charAt(position++);
                if (next == '\\' && position < text.length()) {
                    next = text.charAt(position++);
                }
                token.append(next);
            }
            expect('"');
            return token.toString();
        }
        while (position < text.length() && "()\" \t\r\n".indexOf(text.charAt(position)) == -1) {
            token.append(text.charAt(position++));
        }
        if (token.length() == 0) {
            throw new IOException("no name at position " + position);
        }
        return token.toString();
    }

    private void expect(char expected) throws IOException {
        if (position >= text.length() || text.charAt(position) != expected) {
            throw new IOException("expected '" + expected + "' at position " + position);
        }
        position++;
    }

    private static void write(StringBuilder out, Fwset fwset, int depth) {
        out.append('(');
        if (fwset.getName() != null) {
            out.append(quote(fwset.getName()));
        }
        if (fwset.members.isEmpty()) {
            out.append(')');
            return;
        }
        out.append('\n');
        for (Map.Entry<String, Fwset> member : fwset.members) {
            indent(out, depth + 1).append(':').append(member.getKey()).append(' ');
            write(out, member.getValue(), depth + 1);
            out.append('\n');
        }
        indent(out, depth).append(')');
    }

    private static String quote(String name) {
        if (!name.isEmpty() && !name.startsWith(":") && name.matches("[^()\"\\s]+")) {
            return name;
        }
        return '"' + name.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static StringBuilder indent(StringBuilder out, int depth) {
        for (int i = 0; i < depth; i++) {
            out.append('\t');
        }
        return out;
    }
}

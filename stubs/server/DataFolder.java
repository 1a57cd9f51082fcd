/*
 * Part of the content-server stand-in (see ContentServer): reads its data folder, stubs/server-data.
 * Every data file there is SQL text (CREATE TABLE and INSERT statements, as the bundled databases
 * are written); this class reads the INSERT rows of a file back as rows of text, and builds a
 * Bible version's .blb download by running a file through Python's sqlite3.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Parses each named file once and caches its tables in a concurrent map: read splits the text with
 * statements, breaks each statement into tokens, records column names from CREATE TABLE, and maps
 * each INSERT tuple onto those columns (or onto the statement's own column list) through value,
 * which strips quotes and turns NULL into null. database is synchronized and reuses a built file
 * while it still exists; otherwise it runs python3 on the script into a fresh temp file, giving
 * null when the process exits nonzero, runs past 60 seconds or is interrupted.
 */
final class DataFolder {
    final File root;
    private final Map<String, Map<String, List<Map<String, String>>>> files = new ConcurrentHashMap<>();
    private final Map<String, File> downloads = new ConcurrentHashMap<>();

    DataFolder(File root) {
        this.root = root;
    }

    boolean has(String name) {
        return new File(root, name).isFile();
    }

    /** The rows inserted into table in the file name (relative to the folder), in file order. */
    List<Map<String, String>> rows(String name, String table) {
        Map<String, List<Map<String, String>>> tables = files.computeIfAbsent(name, this::read);
        return tables.getOrDefault(table.toLowerCase(), Collections.emptyList());
    }

    /** The first row of table whose column equals value, or null. */
    Map<String, String> find(String name, String table, String column, String value) {
        for (Map<String, String> row : rows(name, table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, List<Map<String, String>>> read(String name) {
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        File file = new File(root, name);
        if (!file.isFile()) {
            return tables;
        }
        String sql;
        try {
            sql = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return tables;
        }
        Map<String, List<String>> schema = new LinkedHashMap<>();
        for (String statement : statements(sql)) {
            List<String> tokens = tokens(statement);
            if (tokens.size() > 3 && "CREATE".equalsIgnoreCase(tokens.get(0))) {
                // CREATE [VIRTUAL] TABLE name (column type ..., ...) or ... USING module (column, ...)
                int t = 1;
                while (t < tokens.size() && !tokens.get(t).matches("(?i)TABLE|INDEX|VIEW|TRIGGER")) {
                    t++;
                }
                int i = tokens.indexOf("(");
                if (t >= tokens.size() - 1 || !"TABLE".equalsIgnoreCase(tokens.get(t)) || i < 0) {
                    continue;
                }
                String table = unquote(tokens.get("IF".equalsIgnoreCase(tokens.get(t + 1)) ? t + 4 : t + 1));
                List<String> columns = new ArrayList<>();
                int depth = 0;
                boolean first = true;
                for (i++; i < tokens.size() && depth >= 0; i++) {
                    String token = tokens.get(i);
                    if ("(".equals(token) || ")".equals(token)) {
                        depth += "(".equals(token) ? 1 : -1;
                    } else if (",".equals(token) && depth == 0) {
                        first = true;
                    } else if (first && depth == 0) {
                        if (!token.matches("(?i)PRIMARY|UNIQUE|CHECK|FOREIGN|CONSTRAINT")) {
                            columns.add(unquote(token));
                        }
                        first = false;
                    }
                }
                schema.put(table.toLowerCase(), columns);
                continue;
            }
            // INSERT [OR REPLACE] INTO table [(columns)] VALUES (values)[, (values)]...
            if (tokens.isEmpty() || !"INSERT".equalsIgnoreCase(tokens.get(0))) {
                continue;
            }
            int i = 1;
            while (!"INTO".equalsIgnoreCase(tokens.get(i))) {
                i++;
            }
            String table = unquote(tokens.get(i + 1)).toLowerCase();
            List<String> columns = schema.getOrDefault(table, Collections.emptyList());
            i += 2;
            if ("(".equals(tokens.get(i))) {
                columns = new ArrayList<>();
                for (i++; !")".equals(tokens.get(i)); i++) {
                    if (!",".equals(tokens.get(i))) {
                        columns.add(unquote(tokens.get(i)));
                    }
                }
                i++;
            }
            if (!"VALUES".equalsIgnoreCase(tokens.get(i))) {
                continue;
            }
            List<Map<String, String>> rows = tables.computeIfAbsent(table, t -> new ArrayList<>());
            Map<String, String> row = null;
            int column = 0;
            for (i++; i < tokens.size(); i++) {
                String token = tokens.get(i);
                if ("(".equals(token)) {
                    row = new LinkedHashMap<>();
                    column = 0;
                } else if (")".equals(token)) {
                    rows.add(row);
                } else if (!",".equals(token)) {
                    row.put(columns.get(column++), value(token));
                }
            }
        }
        return tables;
    }

    /** The statements of a script, split at semicolons outside quotes; -- comments dropped. */
    private static List<String> statements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (!quoted && c == '-' && sql.startsWith("--", i)) {
                while (i < sql.length() && sql.charAt(i) != '\n') {
                    i++;
                }
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                statements.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        statements.add(current.toString());
        return statements;
    }

    /** Words, numbers, 'strings' (kept with their quotes), and the marks ( ) , as tokens. */
    private static List<String> tokens(String statement) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < statement.length()) {
            char c = statement.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')' || c == ',') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '\'') {
                int end = i + 1;
                while (end < statement.length()) {
                    if (statement.charAt(end) == '\'') {
                        if (end + 1 < statement.length() && statement.charAt(end + 1) == '\'') {
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    end++;
                }
                tokens.add(statement.substring(i, end + 1));
                i = end + 1;
            } else {
                int end = i;
                while (end < statement.length() && !Character.isWhitespace(statement.charAt(end))
                        && "(),'".indexOf(statement.charAt(end)) < 0) {
                    end++;
                }
                tokens.add(statement.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    private static String value(String token) {
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        return "NULL".equalsIgnoreCase(token) ? null : token;
    }

    private static String unquote(String name) {
        return name.replaceAll("[\\[\\]\"`]", "");
    }

    /**
     * The SQLite file that the script name builds (built once, then kept in the temp folder), or
     * null when the folder has no such script or the build fails.
     */
    synchronized File database(String name) throws IOException {
        File built = downloads.get(name);
        if (built != null && built.isFile()) {
            return built;
        }
        File script = new File(root, name);
        if (!script.isFile()) {
            return null;
        }
        built = File.createTempFile("server-", ".blb");
        built.delete();
        built.deleteOnExit();
        Process python = new ProcessBuilder("python3", "-c",
                "import sqlite3, sys\n"
                        + "db = sqlite3.connect(sys.argv[1])\n"
                        + "db.executescript(open(sys.argv[2], encoding='utf-8').read())\n"
                        + "db.commit()\n", built.getPath(), script.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (!python.waitFor(60, TimeUnit.SECONDS) || python.exitValue() != 0) {
                python.destroy();
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        downloads.put(name, built);
        return built;
    }
}

/*
 * Stand-in for the host content server: the developer-tools import, applying a data store of plain SQL
 * files to the database. The store's files are under <dataStoreBaseDir>/envision/<dataStoreName>/src/_metadata/.
 * Each item of the query, "TYPE:NAMES;" (TYPE may start with "@", NAMES is "*" or a comma list), names the
 * folder TYPE of the store and in it the files NAMES.sql, or every .sql file in name order for "*".
 * A file holds SQL statements, each ending with ";" at a line end; lines starting with "--" are comments.
 * The statements run in order through ics.SQL; the first that fails stops the import, leaving ics.GetErrno()
 * below 0 (0 on success). A folder or file the query names that is not in the store throws. The sites of
 * the query play no part: the store's rows are not shared to a site.
 */
package com.ralbevex.csdt.service;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSDTImportService implements CSDTService {

    @Override
    public List<String> execute(ICS ics, ServiceQueryValueObject query) {
        File metadata = new File(query.getDataStoreBaseDir(), "envision/" + query.getDataStoreName() + "/src/_metadata");
        List<String> applied = new ArrayList<String>();
        ics.ClearErrno();
        for (String item : query.getIds().split(";")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            int colon = item.indexOf(':');
            String type = (colon < 0 ? item : item.substring(0, colon)).trim();
            String names = colon < 0 ? "*" : item.substring(colon + 1).trim();
            File folder = new File(metadata, type.startsWith("@") ? type.substring(1) : type);
            for (File file : files(folder, names)) {
                if (!apply(ics, type, file)) {
                    return applied;
                }
                applied.add(type + ":" + file.getName());
            }
        }
        return applied;
    }

    private static List<File> files(File folder, String names) {
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("The data store has no folder " + folder);
        }
        List<File> files = new ArrayList<File>();
        if ("*".equals(names)) {
            File[] all = folder.listFiles((dir, name) -> name.endsWith(".sql"));
            Arrays.sort(all);
            files.addAll(Arrays.asList(all));
        } else {
            for (String name : names.split(",")) {
                File file = new File(folder, name.trim() + ".sql");
                if (!file.isFile()) {
                    throw new IllegalArgumentException("The data store has no file " + file);
                }
                files.add(file);
            }
        }
        return files;
    }

    /** Runs the statements of one file; false when one failed (errno is then below 0). */
    private static boolean apply(ICS ics, String type, File file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        StringBuilder statement = new StringBuilder();
        for (String line : lines) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                String sql = statement.toString().trim();
                statement.setLength(0);
                ics.SQL(type, sql.substring(0, sql.length() - 1), null, -1, false, new StringBuffer());
                if (ics.GetErrno() < 0) {
                    return false;
                }
            }
        }
        return true;
    }
}

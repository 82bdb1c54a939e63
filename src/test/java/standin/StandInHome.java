package standin;

import COM.FutureTense.Common.CS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test support: the stand-in host on a fresh home with the sample export, a selected site and the job calls. */
public class StandInHome implements AutoCloseable {

    public final Path home;
    public final CS ics;
    public final Console console;

    public StandInHome(Path home, String site) throws Exception {
        this.home = home;
        Host.start(home);
        // The relative path stubs/sample resolves against the working directory, so tests must run
        // from the project folder.
        Sample.copy(Paths.get("stubs/sample"), home.resolve("shared"));
        ics = Host.newCS();
        console = new Console(ics);
        console.selectSite(site);
    }

    /** Creates a job over the export folder (relative to the shared folder), waits for it and reads it. */
    public MigrationJobBean migrate(String folder) throws Exception {
        // folder is spliced into the JSON text unescaped, so it must hold no quote or backslash.
        MigrationJobBean request = new ObjectMapper().readValue("{\"name\":\"" + folder + "\",\"source\":{\"provider\":"
                + "\"localarchive\",\"localarchive\":{\"folderPath\":\"" + folder + "\"}}}", MigrationJobBean.class);
        String id = MigrationFactory.getMigrationService().createMigrationJob(ics, request);
        console.waitForJobs();
        return MigrationFactory.getMigrationService().readMigrationJob(ics, id);
    }

    /** The rows of a query, each a map of lower-case column names to values (blobs as bytes). */
    public List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        Connection connection = Host.connection();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        Object value = rs.getObject(c);
                        if (value instanceof Blob) {
                            // Blob positions start at 1, and the int cast limits a blob to
                            // Integer.MAX_VALUE bytes.
                            value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
                        }
                        // Labels are lower-cased so callers can write row.get("id") whatever case
                        // the database reports.
                        row.put(meta.getColumnLabel(c).toLowerCase(), value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Override
    public void close() {
        Host.stop();
    }
}

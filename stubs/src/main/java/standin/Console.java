/*
 * Stand-in for the host content server: the console start. It opens the stand-in host on a home
 * folder and does the host's part of the plug-in's jobs, one command a line from standard input,
 * each answer printed as one line of JSON:
 *   site NAME | validate FILE | create FILE | list | show ID | cancel ID | retry ID | log ID [LEVEL]
 *   wait | quit
 *   add TYPE[:SUBTYPE] NAME [attr=value|attr=@file]... | save TYPE ID | delete TYPE ID
 * The last three add, save (unchanged) or delete an asset through the asset API, as a user does in the
 * host, so the registered listeners run; each prints the asset: type, id, fw_uid, name and attributes
 * (a file as its name and size).
 */
package standin;

import COM.FutureTense.Common.CS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.JobInternalState;
import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.Dimension;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Console {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final CS ics;

    public Console(CS ics) {
        this.ics = ics;
    }

    public static void main(String[] args) throws Exception {
        Host.start(Paths.get(args.length > 0 ? args[0] : "home"));
        Console console = new Console(Host.newCS());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if ("quit".equals(line)) {
                break;
            }
            System.out.println(console.run(line));
        }
        Host.stop();
        System.exit(0);
    }

    /** Runs one command line and returns its JSON answer. */
    public String run(String line) {
        String[] words = line.split("\\s+");
        try {
            return MAPPER.writeValueAsString(execute(words));
        } catch (MigrationServiceException e) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("error", e.getMessage());
            error.put("errorKey", e.getErrorKey() == null ? null : e.getErrorKey().getKey());
            return json(error);
        } catch (Exception e) {
            return json(Collections.singletonMap("error", String.valueOf(e.getMessage())));
        }
    }

    private Object execute(String[] w) throws Exception {
        switch (w[0]) {
            case "site":
                return selectSite(w[1]);
            case "validate":
                MigrationFactory.getMigrationService().validateMigrationJob(ics, readRequest(w[1]));
                return Collections.singletonMap("valid", true);
            case "create":
                return Collections.singletonMap("id", MigrationFactory.getMigrationService().createMigrationJob(ics, readRequest(w[1])));
            case "list":
                return MigrationFactory.getMigrationService().listMigrationJobs(ics);
            case "show":
                return MigrationFactory.getMigrationService().readMigrationJob(ics, w[1]);
            case "cancel":
                MigrationFactory.getMigrationService().cancelMigrationJob(ics, w[1]);
                return MigrationFactory.getMigrationService().readMigrationJob(ics, w[1]);
            case "retry":
                MigrationFactory.getMigrationService().retryPostMigrationJob(ics, w[1]);
                return MigrationFactory.getMigrationService().readMigrationJob(ics, w[1]);
            case "log":
                return w.length > 2 ? MigrationFactory.getEntityLogService().viewLog(ics, w[1], w[2])
                        : MigrationFactory.getEntityLogService().viewLog(ics, w[1]);
            case "wait":
                waitForJobs();
                return MigrationFactory.getMigrationService().listMigrationJobs(ics);
            case "add":
                return addAsset(w);
            case "save": {
                AssetDataManager assets = new AssetDataManagerImpl(ics);
                AssetData asset = readAsset(w[1], w[2]);
                assets.update(Collections.singletonList(asset));
                return describe(readAsset(w[1], w[2]));
            }
            case "delete":
                new AssetDataManagerImpl(ics).delete(Collections.<AssetId>singletonList(new AssetIdImpl(w[1], Long.parseLong(w[2]))));
                return describe(readAsset(w[1], w[2]));
            default:
                throw new IllegalArgumentException("unknown command: " + w[0]);
        }
    }

    /** add TYPE[:SUBTYPE] NAME [attr=value|attr=@file]...: a file value is read into a blob named like the file. */
    private Map<String, Object> addAsset(String[] w) throws Exception {
        String[] type = w[1].split(":", 2);
        AssetDataManager assets = new AssetDataManagerImpl(ics);
        MutableAssetData asset = assets.newAssetData(type[0], type.length > 1 ? type[1] : "");
        asset.getAttributeData("name").setData(w[2]);
        for (int i = 3; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("not attr=value: " + w[i]);
            }
            String value = w[i].substring(eq + 1);
            Object data = value;
            if (value.startsWith("@")) {
                Path file = Paths.get(value.substring(1));
                data = new BlobObjectImpl(file.getFileName().toString(), null, Files.readAllBytes(file));
            }
            asset.getAttributeData(w[i].substring(0, eq)).setData(data);
        }
        assets.insert(Collections.<AssetData>singletonList(asset));
        AssetId id = asset.getAssetId();
        return describe(readAsset(id.getType(), String.valueOf(id.getId())));
    }

    private AssetData readAsset(String type, String id) {
        AssetId assetId = new AssetIdImpl(type, Long.parseLong(id));
        AssetData asset = new AssetDataManagerImpl(ics).read(Collections.singletonList(assetId)).iterator().next();
        if (asset == null) {
            throw new IllegalArgumentException("No asset " + assetId);
        }
        return asset;
    }

    private static Map<String, Object> describe(AssetData asset) throws Exception {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("type", asset.getAssetId().getType());
        out.put("id", String.valueOf(asset.getAssetId().getId()));
        out.put("fw_uid", asset.getAttributeData("fw_uid").getData());
        out.put("name", asset.getAttributeData("name").getData());
        Map<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        for (AttributeData attribute : asset.getAttributeData()) {
            String name = attribute.getAttributeName();
            if (!"fw_uid".equalsIgnoreCase(name) && !"name".equalsIgnoreCase(name)) {
                attributes.put(name, printable(attribute.getData()));
            }
        }
        out.put("attributes", attributes);
        return out;
    }

    private static Object printable(Object value) throws Exception {
        if (value instanceof BlobObject) {
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            String name = String.valueOf(value);
            file.put("file", name.substring(name.lastIndexOf('/') + 1));
            try (InputStream in = ((BlobObject) value).getBinaryStream()) {
                file.put("size", in == null ? null : in.readAllBytes().length);
            }
            return file;
        }
        if (value instanceof Dimension) {
            return ((Dimension) value).getGroup() + ":" + ((Dimension) value).getName();
        }
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<Object>();
            for (Object v : (Collection<?>) value) {
                values.add(printable(v));
            }
            return values;
        }
        return value;
    }

    private MigrationJobBean readRequest(String file) throws Exception {
        return MAPPER.readValue(new File(file), MigrationJobBean.class);
    }

    /** Blocks until no job is pending, processing or post-migrating. */
    public void waitForJobs() throws Exception {
        while (true) {
            boolean busy = false;
            for (Job job : MigrationFactory.getOCMSiteMigrationJobManager().listJobs(ics)) {
                busy |= JobStatus.PENDING.name().equals(job.getStatus())
                        || JobStatus.PROCESSING.name().equals(job.getStatus())
                        || JobInternalState.POST_MIGRATION_PENDING.name().equals(job.getInternalState())
                        || JobInternalState.POST_MIGRATION_PROCESSING.name().equals(job.getInternalState());
            }
            if (!busy) {
                return;
            }
            Thread.sleep(200);
        }
    }

    /**
     * Selects a site for the session; a site that does not exist yet is made as the host makes one:
     * its Publication row, its default SiteNavigation and that navigation's SitePlanTree node.
     */
    public Map<String, String> selectSite(String name) throws Exception {
        String pubid = lookup("SELECT id FROM Publication WHERE name=?", "Publication", name);
        if (pubid == null) {
            pubid = ics.genID(true);
            update("INSERT INTO Publication (id, name, description) VALUES (?,?,?)", "Publication", pubid, name, name);
            String navid = ics.genID(true);
            update("INSERT INTO SiteNavigation (id, name, status, fw_uid) VALUES (?,?,?,?)", "SiteNavigation",
                    navid, "Default", "PL", "Default:SiteNavigation:" + name);
            update("INSERT INTO SitePlanTree (nid, nparentid, nrank, otype, oid, ncode) VALUES (?,?,?,?,?,?)", "SitePlanTree",
                    ics.genID(true), "0", "1", "SiteNavigation", navid, "Placed");
            update("INSERT INTO AssetPublication (id, pubid, assettype, assetid) VALUES (?,?,?,?)", "AssetPublication",
                    ics.genID(true), pubid, "SiteNavigation", navid);
        }
        ics.SetSSVar("pubid", pubid);
        ics.SetSSVar("PubName", name);
        ics.SetSSVar("username", Host.setting("xcelerate.batchuser"));
        Map<String, String> site = new LinkedHashMap<String, String>();
        site.put("pubid", pubid);
        site.put("PubName", name);
        return site;
    }

    private String lookup(String sql, String table, String value) throws NoSuchFieldException {
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(table));
        StatementParam param = stmt.newParam();
        param.setString(0, value);
        IList list = ics.SQL(stmt, param, false);
        if (list == null || !list.hasData()) {
            return null;
        }
        list.moveTo(1);
        return list.getValue("id");
    }

    private void update(String sql, String table, String... values) {
        ics.ClearErrno();
        PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(table));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++) {
            param.setString(i, values[i]);
        }
        ics.SQL(stmt, param, false);
        if (ics.GetErrno() < 0) {
            throw new IllegalStateException("could not write " + table + ": errno " + ics.GetErrno());
        }
    }

    private static String json(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            return "{\"error\":\"" + e.getMessage() + "\"}";
        }
    }
}

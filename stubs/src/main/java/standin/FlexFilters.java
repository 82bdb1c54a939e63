/*
 * Stand-in for the host content server: runs the filters of a flex asset's definition when the asset
 * is saved (the asset API calls run after writing the asset). The definition is the asset's
 * flextemplateid; its <DefType>_TFilter rows (by ordinal) name filter assets (<FilterType>), whose
 * filtername is a Filters row giving the class and whose <FilterType>_Args rows are the arguments.
 * Each filter is made with its arguments and filterAsset is called with an instance over the asset's
 * current values (Page for Page assets). What it adds with addDerivedDataValue replaces the asset's
 * values of those attributes, written by the asset API's writer (AssetDataManagerImpl.writeAttribute).
 * Fields a filter sets (Page.set) are written to the asset row.
 * A filter that fails makes run throw.
 */
package standin;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.openmarket.basic.interfaces.AssetException;
import com.openmarket.basic.interfaces.IListBasic;
import com.openmarket.gator.interfaces.IFilter;
import com.openmarket.gator.interfaces.IFilterEnvironment;
import com.openmarket.gator.interfaces.IFilterableAssetInstance;
import com.openmarket.gator.page.Page;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.BlobObjectImpl;

import java.io.IOException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FlexFilters {

    /** Flex asset types: their definition type, filter type and attribute type. */
    private static final Map<String, String[]> FAMILIES = Map.of(
            "ContentItem", new String[] {"ContentType", "OcmFilter", "Field"},
            "DigitalAsset", new String[] {"DigitalAssetType", "OcmFilter", "Field"},
            "Page", new String[] {"PageDefinition", "PageFilter", "PageAttribute"});

    private FlexFilters() {
    }

    /** Runs the filters of the asset's definition; other asset types and assets without one are left alone. */
    public static void run(ICS ics, String assetType, long assetId) {
        String[] family = FAMILIES.get(assetType);
        if (family == null) {
            return;
        }
        try {
            List<Map<String, Object>> asset = rows("SELECT flextemplateid FROM " + assetType + " WHERE id=?", assetId);
            if (asset.isEmpty() || asset.get(0).get("flextemplateid") == null) {
                return;
            }
            for (Map<String, Object> link : rows("SELECT filterid FROM " + family[0] + "_TFilter WHERE ownerid=? ORDER BY ordinal, id",
                    asset.get(0).get("flextemplateid"))) {
                runFilter(ics, assetType, assetId, family, ((Number) link.get("filterid")).longValue());
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Could not run the filters of " + assetType + ":" + assetId + ": " + e.getMessage(), e);
        }
    }

    private static void runFilter(ICS ics, String assetType, long assetId, String[] family, long filterId)
            throws SQLException, IOException {
        List<Map<String, Object>> filter = rows("SELECT f.name, c.classname FROM " + family[1] + " f LEFT JOIN Filters c"
                + " ON c.name=f.filtername WHERE f.id=? AND f.status<>'VO'", filterId);
        if (filter.isEmpty()) {
            return;
        }
        String name = (String) filter.get(0).get("name");
        String className = (String) filter.get(0).get("classname");
        if (className == null) {
            throw new IllegalStateException("Filter " + name + " names no Filters row");
        }
        FTValList args = new FTValList();
        for (Map<String, Object> arg : rows("SELECT argname, argvalue FROM " + family[1] + "_Args WHERE ownerid=? ORDER BY id", filterId)) {
            args.setValString((String) arg.get("argname"), (String) arg.get("argvalue"));
        }
        Instance instance = "Page".equals(assetType) ? new Page(ics, assetId) : new Instance(ics, assetType, assetId, family[2]);
        try {
            IFilter f = (IFilter) Class.forName(className.trim()).getConstructor(FTValList.class).newInstance(args);
            f.filterAsset(environment(ics, family[2]), String.valueOf(filterId), args, instance);
        } catch (AssetException e) {
            throw new IllegalStateException("Filter " + name + " failed on " + assetType + ":" + assetId + ": " + e.getMessage(), e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make filter " + name + " (" + className + "): " + e, e);
        }
        instance.store();
    }

    private static IFilterEnvironment environment(ICS ics, String attributeType) {
        return new IFilterEnvironment() {
            @Override
            public ICS getICS() {
                return ics;
            }

            @Override
            public String getAttributeIdentifier(String attributeName) {
                try {
                    List<Map<String, Object>> found = rows("SELECT id FROM " + attributeType + " WHERE name=? AND status<>'VO'",
                            attributeName);
                    return found.isEmpty() ? null : RowList.text(found.get(0).get("id"));
                } catch (SQLException e) {
                    throw new IllegalStateException("Could not look attribute " + attributeName + " up", e);
                }
            }

            @Override
            public String getAttributeType() {
                return attributeType;
            }
        };
    }

    /** The rows of a query, each a map of lower-case column names to JDBC values (blobs as bytes). */
    static List<Map<String, Object>> rows(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (PreparedStatement ps = Host.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if (value instanceof Blob) {
                            value = rs.getBytes(i);
                        }
                        row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = Host.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** One value of an attribute: text, or a blob (stored: its BlobStore id; derived: its bytes and folder). */
    private static final class Value {
        String text;
        Long blobId;
        String fileName;
        String blobDir;
        FTVAL blob;
    }

    /** The values of one attribute, as a filter reads them: the first value's "value", "urlvalue" and file. */
    private static final class ValueList implements IListBasic {
        private final List<Value> values;

        ValueList(List<Value> values) {
            this.values = values;
        }

        @Override
        public boolean hasData() {
            return !values.isEmpty();
        }

        @Override
        public String getValue(String column) throws NoSuchFieldException {
            Value v = first();
            if ("value".equals(column)) {
                return v == null ? null : v.blobId != null ? String.valueOf(v.blobId) : v.text;
            }
            if ("urlvalue".equals(column) && (v == null || v.fileName != null)) {
                return v == null ? null : v.blobDir == null ? v.fileName : v.blobDir + "/" + v.fileName;
            }
            throw new NoSuchFieldException(column);
        }

        @Override
        public FTVAL getFileContents(String column) throws NoSuchFieldException {
            Value v = first();
            if (!"urlvalue".equals(column) || (v != null && v.fileName == null)) {
                throw new NoSuchFieldException(column);
            }
            if (v == null) {
                return null;
            }
            if (v.blob == null) {
                try {
                    List<Map<String, Object>> found = rows("SELECT data FROM BlobStore WHERE id=?", v.blobId);
                    v.blob = new FTVAL(found.isEmpty() ? new byte[0] : (byte[]) found.get(0).get("data"));
                } catch (SQLException e) {
                    throw new IllegalStateException("Could not read blob " + v.blobId, e);
                }
            }
            return v.blob;
        }

        private Value first() {
            return values.isEmpty() ? null : values.get(0);
        }
    }

    /**
     * A flex asset being saved, as a filter sees it: the fields of its row, its attribute values by
     * attribute id (an attribute of its attribute type without values gives an empty list, an unknown
     * id null) and the values and fields the filter derives.
     */
    public static class Instance implements IFilterableAssetInstance {
        protected final ICS ics;
        protected final String assetType;
        protected final long assetId;
        private final String attributeType;
        private final Map<String, String> fields = new LinkedHashMap<String, String>();
        private final Map<String, String> changedFields = new LinkedHashMap<String, String>();
        private final Map<String, List<Value>> values = new LinkedHashMap<String, List<Value>>();
        private final Map<String, List<Value>> derived = new LinkedHashMap<String, List<Value>>();

        public Instance(ICS ics, String assetType, long assetId, String attributeType) {
            this.ics = ics;
            this.assetType = assetType;
            this.assetId = assetId;
            this.attributeType = attributeType;
            try {
                List<Map<String, Object>> row = rows("SELECT * FROM " + assetType + " WHERE id=?", assetId);
                if (row.isEmpty()) {
                    throw new IllegalArgumentException("No asset " + assetType + ":" + assetId);
                }
                for (Map.Entry<String, Object> e : row.get(0).entrySet()) {
                    fields.put(e.getKey(), RowList.text(e.getValue()));
                }
                for (Map<String, Object> m : rows("SELECT m.*, b.blobdir AS b_dir, b.filename AS b_name FROM " + assetType
                        + "_Mungo m LEFT JOIN BlobStore b ON b.id=m.blobvalue WHERE m.cs_ownerid=? ORDER BY m.cs_attrid,"
                        + " m.cs_ordinal, m.id", assetId)) {
                    Value v = new Value();
                    if (m.get("blobvalue") != null) {
                        v.blobId = ((Number) m.get("blobvalue")).longValue();
                        v.blobDir = (String) m.get("b_dir");
                        v.fileName = (String) m.get("b_name");
                    } else {
                        for (String c : new String[] {"stringvalue", "textvalue", "intvalue", "floatvalue", "datevalue", "assetvalue"}) {
                            if (v.text == null && m.get(c) != null) {
                                v.text = RowList.text(m.get(c));
                            }
                        }
                    }
                    values.computeIfAbsent(RowList.text(m.get("cs_attrid")), k -> new ArrayList<Value>()).add(v);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not read " + assetType + ":" + assetId + ": " + e.getMessage(), e);
            }
        }

        @Override
        public String get(String field) {
            return fields.get(field.toLowerCase(Locale.ROOT));
        }

        @Override
        public String getAssetID() {
            return String.valueOf(assetId);
        }

        @Override
        public IListBasic getAttribute(String attributeId) {
            if (attributeId == null) {
                return null;
            }
            if (derived.containsKey(attributeId)) {
                return new ValueList(derived.get(attributeId));
            }
            if (values.containsKey(attributeId)) {
                return new ValueList(values.get(attributeId));
            }
            try {
                boolean known = attributeId.matches("\\d+")
                        && !rows("SELECT id FROM " + attributeType + " WHERE id=?", Long.parseLong(attributeId)).isEmpty();
                return known ? new ValueList(Collections.<Value>emptyList()) : null;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not look attribute " + attributeId + " up", e);
            }
        }

        @Override
        public void addDerivedDataValue(String filterIdentifier, String attributeId, String value) {
            Value v = new Value();
            v.text = value;
            derive(attributeId, v);
        }

        @Override
        public void addDerivedDataValue(String filterIdentifier, String attributeId, String fileName, String text,
                FTVAL blob, String blobDir) {
            Value v = new Value();
            v.text = text;
            v.fileName = fileName;
            v.blob = blob;
            v.blobDir = blobDir;
            derive(attributeId, v);
        }

        private void derive(String attributeId, Value v) {
            if (attributeId == null || getAttribute(attributeId) == null) {
                throw new IllegalArgumentException("A filter derived a value for attribute " + attributeId + ", which "
                        + attributeType + " does not have");
            }
            derived.computeIfAbsent(attributeId, k -> new ArrayList<Value>()).add(v);
        }

        /** Sets a field of the asset row (a column of its table). */
        protected void setField(String field, String value) {
            String column = field.toLowerCase(Locale.ROOT);
            if (!fields.containsKey(column) || "id".equals(column)) {
                throw new IllegalArgumentException(assetType + " has no field " + field);
            }
            fields.put(column, value);
            changedFields.put(column, value);
        }

        /** Writes the derived values through the asset API's writer (text, or blobs by file name), then the changed fields. */
        void store() throws SQLException, IOException {
            for (Map.Entry<String, List<Value>> e : derived.entrySet()) {
                List<Object> list = new ArrayList<Object>();
                for (Value v : e.getValue()) {
                    list.add(v.blob == null ? v.text : new BlobObjectImpl(v.fileName, null, v.blob.getBlob()));
                }
                AssetDataManagerImpl.writeAttribute(ics, new AssetIdImpl(assetType, assetId), e.getKey(), list);
            }
            for (Map.Entry<String, String> e : changedFields.entrySet()) {
                update("UPDATE " + assetType + " SET " + e.getKey() + "=? WHERE id=?", e.getValue(), assetId);
            }
        }
    }
}

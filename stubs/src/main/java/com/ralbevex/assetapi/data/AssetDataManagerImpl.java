/*
 * Stand-in for the host content server: the asset data manager on an ICS. It reads and writes assets
 * in the stand-in database, and after each insert, update or delete fires the registered asset
 * listeners (standin.AssetListeners). Storage:
 * - the main table <Type> holds the asset row; each of its columns but id is the attribute of that
 *   (lower-case) name. A url* column holds a file: its path relative to <wcsites.shared>/Storage/<Type>/
 *   (as the migration writes URLBODY), read and written as a BlobObject; a new file goes to
 *   <Utilities.getBLOBDir(id)>/<file name> there.
 * - the flex types ContentItem, DigitalAsset (attributes: Field) and Page (attributes: PageAttribute)
 *   keep their other attributes as rows of <Type>_Mungo keyed by the attribute's id, with an <Type>_AMap
 *   row each; the attribute's <AttrType>_Extension.type picks the value column (blob: a BlobStore id).
 *   Several rows of one attribute are a List. Their "Dimension" attribute is the HashSet<Dimension> of
 *   <Type>_Dim joined to Dimension (group = its subtype). A new flex asset's flextemplateid is the id of
 *   its definition (ContentType, DigitalAssetType, PageDefinition) named like its subtype.
 * Values read are text (String). A new asset gets an id from genID, status PL, a hyphenated fw_uid
 * (a random UUID) unless one is set, its user and dates, and is shared with the session's site (SS var
 * pubid) when there is one. An update writes only the attributes whose value changed, sets status ED
 * and the update user and date. A delete voids the asset (status VO).
 */
package com.ralbevex.assetapi.data;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.openmarket.basic.event.AssetEvent;
import com.openmarket.gator.interfaces.BlobServiceFactory;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.mda.Dimension;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import standin.AssetListeners;
import standin.Host;
import standin.RowList;

public class AssetDataManagerImpl implements AssetDataManager {

    /** Flex asset types: their attribute type and their definition type. */
    private static final Map<String, String[]> FLEX = Map.of(
            "ContentItem", new String[] {"Field", "ContentType"},
            "DigitalAsset", new String[] {"Field", "DigitalAssetType"},
            "Page", new String[] {"PageAttribute", "PageDefinition"});

    private static final String[] VALUE_COLUMNS = {"stringvalue", "textvalue", "intvalue", "floatvalue",
        "datevalue", "assetvalue", "blobvalue"};

    private final ICS ics;

    public AssetDataManagerImpl(ICS ics) {
        this.ics = ics;
    }

    @Override
    public Iterable<AssetData> read(List<AssetId> ids) {
        List<AssetData> assets = new ArrayList<AssetData>();
        for (AssetId id : ids) {
            assets.add(load(id));
        }
        return assets;
    }

    @Override
    public Iterable<MutableAssetData> readForUpdate(List<AssetId> ids) {
        List<MutableAssetData> assets = new ArrayList<MutableAssetData>();
        for (AssetId id : ids) {
            assets.add(load(id));
        }
        return assets;
    }

    @Override
    public void insert(List<AssetData> assets) {
        for (AssetData data : assets) {
            Asset asset = (Asset) data;
            try {
                insert(asset);
            } catch (SQLException | IOException e) {
                throw new IllegalStateException("Could not insert " + asset.id + ": " + e.getMessage(), e);
            }
            standin.FlexFilters.run(ics, asset.id.getType(), asset.id.getId()); // the definition's filters (hK)
            AssetListeners.fire(ics, AssetEvent.Kind.ADDED, asset.id);
        }
    }

    @Override
    public void update(List<AssetData> assets) {
        for (AssetData data : assets) {
            if (data == null) {
                continue;
            }
            Asset asset = (Asset) data;
            try {
                update(asset);
            } catch (SQLException | IOException e) {
                throw new IllegalStateException("Could not update " + asset.id + ": " + e.getMessage(), e);
            }
            standin.FlexFilters.run(ics, asset.id.getType(), asset.id.getId()); // the definition's filters (hK)
            AssetListeners.fire(ics, AssetEvent.Kind.UPDATED, asset.id);
        }
    }

    @Override
    public void delete(List<AssetId> ids) {
        for (AssetId id : ids) {
            Map<String, Integer> columns = columns(id.getType());
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            values.put("status", "VO");
            stamp(columns, values, false);
            try {
                if (updateRow(id, columns, values) == 0) {
                    throw new IllegalArgumentException("No asset " + id);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not delete " + id + ": " + e.getMessage(), e);
            }
            AssetListeners.fire(ics, AssetEvent.Kind.DELETED, id);
        }
    }

    @Override
    public MutableAssetData newAssetData(String type, String subtype) {
        Asset asset = new Asset(new AssetIdImpl(type, 0L), subtype == null ? "" : subtype);
        for (String column : columns(type).keySet()) {
            if (!"id".equals(column)) {
                asset.put(column, null);
            }
        }
        return asset;
    }

    // ---- reading

    private Asset load(AssetId id) {
        String type = id.getType();
        columns(type);
        try {
            Asset asset = new Asset(new AssetIdImpl(type, id.getId()), null);
            try (PreparedStatement ps = db().prepareStatement("SELECT * FROM " + type + " WHERE id=?")) {
                ps.setLong(1, id.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String column = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
                        String text = RowList.text(rs.getObject(i));
                        if (!"id".equals(column)) {
                            asset.put(column, text != null && column.startsWith("url") ? storedFile(type, text) : text);
                        }
                    }
                }
            }
            if (isFlex(type)) {
                readAttributes(asset);
            }
            if (exists(type + "_Dim")) {
                asset.put("Dimension", readDimensions(asset.id));
            }
            return asset;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Could not read " + id + ": " + e.getMessage(), e);
        }
    }

    private void readAttributes(Asset asset) throws SQLException {
        String type = asset.id.getType();
        String attrType = FLEX.get(type)[0];
        Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
        String sql = "SELECT a.name AS attrname, e.type AS attrvaluetype, m.* FROM " + type + "_Mungo m JOIN " + attrType
                + " a ON a.id=m.cs_attrid LEFT JOIN " + attrType + "_Extension e ON e.ownerid=a.id"
                + " WHERE m.cs_ownerid=? ORDER BY a.name, m.cs_ordinal, m.id";
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            ps.setLong(1, asset.id.getId());
            try (ResultSet rs = ps.executeQuery()) {
                Map<String, Integer> index = labels(rs.getMetaData());
                while (rs.next()) {
                    String name = rs.getString("attrname");
                    String column = valueColumn(rs.getString("attrvaluetype"));
                    String text = null;
                    for (String c : column == null ? VALUE_COLUMNS : new String[] {column}) {
                        if (index.containsKey(c) && text == null) {
                            text = RowList.text(rs.getObject(index.get(c)));
                            column = c;
                        }
                    }
                    Object value = text != null && "blobvalue".equals(column) ? storedBlob(Long.parseLong(text)) : text;
                    values.computeIfAbsent(name, k -> new ArrayList<Object>()).add(value);
                }
            }
        }
        for (Map.Entry<String, List<Object>> e : values.entrySet()) {
            asset.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue());
        }
    }

    private HashSet<Dimension> readDimensions(AssetId id) throws SQLException {
        HashSet<Dimension> dimensions = new HashSet<Dimension>();
        String sql = "SELECT d.subtype, d.name FROM " + id.getType() + "_Dim x JOIN Dimension d ON d.id=x.cs_dimensionid"
                + " WHERE x.cs_ownerid=?";
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            ps.setLong(1, id.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    dimensions.add(new DimensionValue(rs.getString(1), rs.getString(2)));
                }
            }
        }
        return dimensions;
    }

    private BlobObject storedFile(String type, String path) throws IOException {
        Path file = storage(type).resolve(path);
        byte[] data = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        return new BlobObjectImpl(file.getFileName().toString(), null, data);
    }

    private BlobObject storedBlob(long blobId) throws SQLException {
        try (PreparedStatement ps = db().prepareStatement("SELECT filename, data FROM BlobStore WHERE id=?")) {
            ps.setLong(1, blobId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new BlobObjectImpl(rs.getString(1), null, rs.getBytes(2)) : null;
            }
        }
    }

    // ---- writing

    private void insert(Asset asset) throws SQLException, IOException {
        String type = asset.id.getType();
        Map<String, Integer> columns = columns(type);
        long id = Long.parseLong(ics.genID(true));
        asset.id = new AssetIdImpl(type, id);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("id", id);
        values.put("status", "PL");
        values.put("fw_uid", UUID.randomUUID().toString());
        if (columns.containsKey("subtype")) {
            values.put("subtype", asset.subtype);
        }
        if (columns.containsKey("flextemplateid") && isFlex(type) && !asset.subtype.isEmpty()) {
            values.put("flextemplateid", definitionId(FLEX.get(type)[1], asset.subtype));
        }
        stamp(columns, values, true);
        Map<Attribute, String[]> flexAttributes = new LinkedHashMap<Attribute, String[]>();
        for (Attribute attribute : asset.attributes.values()) {
            String column = attribute.name.toLowerCase(Locale.ROOT);
            if (attribute.data == null || "id".equals(column)) {
                continue;
            }
            if (columns.containsKey(column)) {
                values.put(column, columnValue(type, id, attribute.data));
            } else if (!"dimension".equals(column)) {
                flexAttributes.put(attribute, flexAttribute(type, attribute.name));
            }
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            names.append(names.length() == 0 ? "" : ",").append(column);
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        execute("INSERT INTO " + type + " (" + names + ") VALUES (" + marks + ")", columns, values);
        for (Map.Entry<Attribute, String[]> e : flexAttributes.entrySet()) {
            writeAttribute(asset.id, e.getKey().data, e.getValue());
        }
        String pubid = ics.GetSSVar("pubid");
        if (pubid != null && !pubid.isEmpty()) {
            Map<String, Object> share = new LinkedHashMap<String, Object>();
            share.put("id", ics.genID(true));
            share.put("pubid", pubid);
            share.put("assettype", type);
            share.put("assetid", id);
            execute("INSERT INTO AssetPublication (id,pubid,assettype,assetid) VALUES (?,?,?,?)", columns("AssetPublication"), share);
        }
        asset.saved();
    }

    private void update(Asset asset) throws SQLException, IOException {
        String type = asset.id.getType();
        Map<String, Integer> columns = columns(type);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("status", "ED");
        stamp(columns, values, false);
        Map<Attribute, String[]> flexAttributes = new LinkedHashMap<Attribute, String[]>();
        for (Attribute attribute : asset.attributes.values()) {
            String column = attribute.name.toLowerCase(Locale.ROOT);
            if (!attribute.changed() || "id".equals(column)) {
                continue;
            }
            if (columns.containsKey(column)) {
                values.put(column, columnValue(type, asset.id.getId(), attribute.data));
            } else if (!"dimension".equals(column)) {
                flexAttributes.put(attribute, flexAttribute(type, attribute.name));
            }
        }
        if (updateRow(asset.id, columns, values) == 0) {
            throw new IllegalArgumentException("No asset " + asset.id);
        }
        for (Map.Entry<Attribute, String[]> e : flexAttributes.entrySet()) {
            writeAttribute(asset.id, e.getKey().data, e.getValue());
        }
        asset.saved();
    }

    private int updateRow(AssetId id, Map<String, Integer> columns, Map<String, Object> values) throws SQLException {
        StringBuilder sets = new StringBuilder();
        for (String column : values.keySet()) {
            sets.append(sets.length() == 0 ? "" : ",").append(column).append("=?");
        }
        Map<String, Object> params = new LinkedHashMap<String, Object>(values);
        params.put("id", id.getId());
        return execute("UPDATE " + id.getType() + " SET " + sets + " WHERE id=?", columns, params);
    }

    /** The user and dates of a new or changed asset, for the columns the table has. */
    private void stamp(Map<String, Integer> columns, Map<String, Object> values, boolean created) {
        String user = ics.GetSSVar("username") != null ? ics.GetSSVar("username") : Host.setting("xcelerate.batchuser");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (String column : created ? new String[] {"createdby", "updatedby"} : new String[] {"updatedby"}) {
            if (columns.containsKey(column)) {
                values.put(column, user);
            }
        }
        for (String column : created ? new String[] {"createddate", "updateddate"} : new String[] {"updateddate"}) {
            if (columns.containsKey(column)) {
                values.put(column, now);
            }
        }
    }

    /** The value of a main table column: a BlobObject becomes a stored file and its relative path. */
    private Object columnValue(String type, long id, Object data) throws IOException {
        if (!(data instanceof BlobObject)) {
            return data;
        }
        String path = Utilities.getBLOBDir(String.valueOf(id)) + "/" + fileName(data);
        Path file = storage(type).resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes((BlobObject) data));
        return path;
    }

    /** The id and value type of a flex attribute of the type; a name the type has no attribute of throws. */
    private String[] flexAttribute(String type, String name) throws SQLException {
        if (isFlex(type)) {
            String attrType = FLEX.get(type)[0];
            try (PreparedStatement ps = db().prepareStatement("SELECT a.id, e.type FROM " + attrType + " a LEFT JOIN "
                    + attrType + "_Extension e ON e.ownerid=a.id WHERE LOWER(a.name)=LOWER(?) AND a.status<>'VO'")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return new String[] {rs.getString(1), rs.getString(2)};
                    }
                }
            }
        }
        throw new IllegalArgumentException(type + " has no attribute " + name);
    }

    /** Replaces the Mungo and AMap rows of one flex attribute (id and value type) with its value. */
    private void writeAttribute(AssetId id, Object data, String[] attribute) throws SQLException, IOException {
        String type = id.getType();
        long attrId = Long.parseLong(attribute[0]);
        String valueType = attribute[1];
        for (String table : new String[] {type + "_Mungo", type + "_AMap"}) {
            String owner = table.endsWith("_Mungo") ? "cs_ownerid" : "ownerid";
            String attr = table.endsWith("_Mungo") ? "cs_attrid" : "attributeid";
            try (PreparedStatement ps = db().prepareStatement("DELETE FROM " + table + " WHERE " + owner + "=? AND " + attr + "=?")) {
                ps.setLong(1, id.getId());
                ps.setLong(2, attrId);
                ps.executeUpdate();
            }
        }
        if (data == null) {
            return;
        }
        List<?> list = data instanceof List ? (List<?>) data : Collections.singletonList(data);
        if (list.isEmpty()) {
            return;
        }
        Map<String, Object> amap = new LinkedHashMap<String, Object>();
        amap.put("id", ics.genID(true));
        amap.put("ownerid", id.getId());
        amap.put("attributeid", attrId);
        execute("INSERT INTO " + type + "_AMap (id,ownerid,attributeid) VALUES (?,?,?)", columns(type + "_AMap"), amap);
        String column = valueColumn(valueType) == null ? "stringvalue" : valueColumn(valueType);
        Map<String, Integer> mungo = columns(type + "_Mungo");
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            if (value instanceof BlobObject) {
                value = BlobServiceFactory.make(ics).saveBinaryData(Utilities.getBLOBDir(String.valueOf(id.getId())),
                        fileName(value), new FTVAL(bytes((BlobObject) value)));
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", ics.genID(true));
            row.put("cs_ownerid", id.getId());
            row.put("cs_attrid", attrId);
            row.put(column, value);
            if (list.size() > 1) {
                row.put("cs_ordinal", i + 1);
            }
            execute("INSERT INTO " + type + "_Mungo (" + String.join(",", row.keySet()) + ") VALUES ("
                    + String.join(",", Collections.nCopies(row.size(), "?")) + ")", mungo, row);
        }
    }

    /** The stand-in's own plumbing (no host API): standin.FlexFilters stores a filter's derived values with it. */
    public static void writeAttribute(ICS ics, AssetId id, String attributeId, List<Object> values) throws SQLException, IOException {
        try (PreparedStatement ps = db().prepareStatement("SELECT type FROM " + FLEX.get(id.getType())[0] + "_Extension WHERE ownerid=?")) {
            ps.setLong(1, Long.parseLong(attributeId));
            try (ResultSet rs = ps.executeQuery()) {
                new AssetDataManagerImpl(ics).writeAttribute(id, values, new String[] {attributeId, rs.next() ? rs.getString(1) : null});
            }
        }
    }

    private Long definitionId(String definitionType, String name) throws SQLException {
        try (PreparedStatement ps = db().prepareStatement("SELECT id FROM " + definitionType + " WHERE name=? AND status<>'VO'")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new IllegalArgumentException("No " + definitionType + " " + name);
                }
                return rs.getLong(1);
            }
        }
    }

    /** Runs one statement, binding each value by the type of its column. */
    private static int execute(String sql, Map<String, Integer> columns, Map<String, Object> values) throws SQLException {
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            int i = 1;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                bind(ps, i++, columns.getOrDefault(e.getKey(), Types.VARCHAR), e.getValue());
            }
            return ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, int i, int type, Object v) throws SQLException {
        if (v == null) {
            ps.setNull(i, type);
            return;
        }
        switch (type) {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                ps.setBigDecimal(i, new BigDecimal(String.valueOf(v).trim()));
                return;
            case Types.TIMESTAMP:
            case Types.DATE:
                ps.setTimestamp(i, new Timestamp((v instanceof Date ? (Date) v : Util.parseJdbcDate(String.valueOf(v).trim())).getTime()));
                return;
            default:
                ps.setString(i, String.valueOf(v));
        }
    }

    // ---- helpers

    private static Connection db() {
        return Host.connection();
    }

    /** A table's columns (lower-case name to JDBC type); an unknown asset type throws. */
    private static Map<String, Integer> columns(String table) {
        Map<String, Integer> columns = columnsOrEmpty(table);
        if (columns.isEmpty()) {
            throw new IllegalArgumentException("No asset type " + table);
        }
        return columns;
    }

    private static boolean exists(String table) {
        return !columnsOrEmpty(table).isEmpty();
    }

    private static Map<String, Integer> columnsOrEmpty(String table) {
        Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
        if (table == null || !table.matches("\\w+")) {
            return columns;
        }
        try (ResultSet rs = db().getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(Locale.ROOT), null)) {
            while (rs.next()) {
                columns.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not read the columns of " + table, e);
        }
        return columns;
    }

    private static boolean isFlex(String type) {
        return FLEX.containsKey(type) && exists(type + "_Mungo");
    }

    private static Map<String, Integer> labels(ResultSetMetaData md) throws SQLException {
        Map<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            index.putIfAbsent(md.getColumnLabel(i).toLowerCase(Locale.ROOT), i);
        }
        return index;
    }

    /** The Mungo column of an attribute value type (string, text, int, float, date, asset, blob). */
    private static String valueColumn(String valueType) {
        return valueType == null ? null : valueType.toLowerCase(Locale.ROOT) + "value";
    }

    private static Path storage(String type) {
        return Paths.get(Host.setting("wcsites.shared"), "Storage", type);
    }

    private static String fileName(Object blob) {
        String name = String.valueOf(blob);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    private static byte[] bytes(BlobObject blob) throws IOException {
        try (InputStream in = blob.getBinaryStream()) {
            return in == null ? new byte[0] : in.readAllBytes();
        }
    }

    /** An asset: its id (set by insert) and its attributes by lower-case name. */
    private static final class Asset implements MutableAssetData {
        AssetId id;
        final String subtype;
        final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

        Asset(AssetId id, String subtype) {
            this.id = id;
            this.subtype = subtype;
        }

        void put(String name, Object data) {
            attributes.put(name.toLowerCase(Locale.ROOT), new Attribute(name, data));
        }

        /** After a write, the values written are the ones read. */
        void saved() {
            for (Attribute attribute : attributes.values()) {
                attribute.original = attribute.data;
            }
        }

        @Override
        public AssetId getAssetId() {
            return id;
        }

        @Override
        public List<AttributeData> getAttributeData() {
            return new ArrayList<AttributeData>(attributes.values());
        }

        @Override
        public AttributeData getAttributeData(String name) {
            return attributes.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Attribute(name, null));
        }

        @Override
        public AttributeData getAttributeData(String name, boolean flag) {
            return getAttributeData(name);
        }
    }

    /** One attribute: its value and the value it had when read (to know whether it changed). */
    private static final class Attribute implements AttributeData {
        final String name;
        Object data;
        Object original;

        Attribute(String name, Object data) {
            this.name = name;
            this.data = data;
            this.original = data;
        }

        boolean changed() {
            return !Objects.equals(data, original);
        }

        @Override
        public String getAttributeName() {
            return name;
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }
    }

    private static final class DimensionValue implements Dimension {
        private final String group;
        private final String name;

        DimensionValue(String group, String name) {
            this.group = group;
            this.name = name;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}

/*
 * Stand-in for the host content server: a basic asset (here PageBuilderResource) created or loaded,
 * changed field by field and saved, through the stand-in asset API (AssetDataManagerImpl: its row, its
 * files, its listeners). A url* field holds a file: Set(field, text) gives its content,
 * Set(field + "_file", name) its file name (kept from the stored file when not given), and
 * Set(field + "_type", mimetype) is accepted but not kept (the file's name tells its type). AddSite
 * shares the asset with a site when it is saved.
 */
package com.openmarket.assetmaker.asset;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;

import standin.Host;

public class AMAsset {

    private final MutableAssetData data;

    private final Map<String, String> fileTexts = new LinkedHashMap<String, String>();

    private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

    private final Set<String> sites = new LinkedHashSet<String>();

    private AMAsset(MutableAssetData data) {
        this.data = data;
    }

    public static Object Create(ICS ics, String type) {
        return new AMAsset(new AssetDataManagerImpl(ics).newAssetData(type, null));
    }

    /** The asset, or null when there is none with that id. */
    public static Object Load(ICS ics, Long id, Object fields, boolean forUpdate, String type, Integer version, int mode) {
        for (MutableAssetData found : new AssetDataManagerImpl(ics).readForUpdate(
                Collections.<AssetId>singletonList(new AssetIdImpl(type, id)))) {
            if (found != null) {
                return new AMAsset(found);
            }
        }
        return null;
    }

    public void Set(String field, String value) {
        String name = field.toLowerCase(Locale.ROOT);
        int cut = name.lastIndexOf('_');
        String base = cut > 0 ? name.substring(0, cut) : name;
        if (base.startsWith("url") && name.endsWith("_file")) {
            fileNames.put(base, value);
        } else if (base.startsWith("url") && name.endsWith("_type")) {
            return;
        } else if (name.startsWith("url")) {
            fileTexts.put(name, value);
        } else {
            data.getAttributeData(name).setData(value);
        }
    }

    public String Get(String field) {
        if ("id".equalsIgnoreCase(field)) {
            long id = data.getAssetId().getId();
            return id == 0 ? null : String.valueOf(id);
        }
        Object value = data.getAttributeData(field.toLowerCase(Locale.ROOT)).getData();
        return value == null ? null : value.toString();
    }

    public void AddSite(ICS ics, String pubid) {
        sites.add(pubid);
    }

    public void Save(ICS ics) throws SQLException {
        for (Map.Entry<String, String> file : fileTexts.entrySet()) {
            String name = fileNames.get(file.getKey());
            if (name == null) {
                Object stored = data.getAttributeData(file.getKey()).getData();
                name = stored == null ? file.getKey() : stored.toString();
            }
            byte[] bytes = file.getValue() == null ? new byte[0] : file.getValue().getBytes(StandardCharsets.UTF_8);
            data.getAttributeData(file.getKey()).setData(new BlobObjectImpl(name, null, bytes));
        }
        AssetDataManager manager = new AssetDataManagerImpl(ics);
        if (data.getAssetId().getId() == 0) {
            manager.insert(Collections.<AssetData>singletonList(data));
        } else {
            manager.update(Collections.<AssetData>singletonList(data));
        }
        fileTexts.clear();
        AssetId id = data.getAssetId();
        for (String pubid : sites) {
            try (PreparedStatement ps = Host.connection().prepareStatement("INSERT INTO AssetPublication (id, pubid, assettype,"
                    + " assetid) SELECT ?, ?, ?, ? FROM (VALUES(0)) WHERE NOT EXISTS (SELECT 1 FROM AssetPublication"
                    + " WHERE pubid=? AND assettype=? AND assetid=?)")) {
                ps.setLong(1, Long.parseLong(ics.genID(true)));
                ps.setLong(2, Long.parseLong(pubid));
                ps.setString(3, id.getType());
                ps.setLong(4, id.getId());
                ps.setLong(5, Long.parseLong(pubid));
                ps.setString(6, id.getType());
                ps.setLong(7, id.getId());
                ps.executeUpdate();
            }
        }
    }
}

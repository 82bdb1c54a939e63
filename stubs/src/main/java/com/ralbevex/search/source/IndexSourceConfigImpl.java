/*
 * Stand-in for the host content server: reads and saves index source configurations in the host
 * table IndexSourceConfig (name, uniqueidfield, searchengine, defaultsearchfield, sortablefields as
 * comma-separated names, fielddescriptor). A source with no row yet gets a default configuration:
 * unique id field "id", engine "lucene", no sortable fields and no field descriptors.
 */
package com.ralbevex.search.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

public class IndexSourceConfigImpl {

    private static final String TABLE = "IndexSourceConfig";

    private final ICS ics;

    public IndexSourceConfigImpl(ICS ics) {
        this.ics = ics;
    }

    public IndexSourceMetadata getConfiguration(String sourceName) {
        PreparedStmt stmt = new PreparedStmt("SELECT name, uniqueidfield, searchengine, defaultsearchfield,"
                + " sortablefields, fielddescriptor FROM " + TABLE + " WHERE name=?",
                Collections.singletonList(TABLE));
        stmt.setElement(0, TABLE, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, sourceName);
        IList rows = ics.SQL(stmt, param, false);
        if (rows == null || !rows.hasData()) {
            return new IndexSourceMetaDataImpl(sourceName, "id", "lucene", "defaultSearchField",
                    new ArrayList<String>(), "", new HashMap<String, String>());
        }
        rows.moveTo(1);
        try {
            List<String> sortables = new ArrayList<String>();
            String sortableText = rows.getValue("sortablefields");
            if (sortableText != null) {
                for (String sortable : sortableText.split(",")) {
                    if (!sortable.trim().isEmpty()) {
                        sortables.add(sortable.trim());
                    }
                }
            }
            return new IndexSourceMetaDataImpl(rows.getValue("name"), rows.getValue("uniqueidfield"),
                    rows.getValue("searchengine"), rows.getValue("defaultsearchfield"), sortables,
                    rows.getValue("fielddescriptor"), new HashMap<String, String>());
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Table " + TABLE + " lacks a column", e);
        }
    }

    public void saveConfigs(List<IndexSourceMetadata> configs) {
        for (IndexSourceMetadata config : configs) {
            PreparedStmt delete = new PreparedStmt("DELETE FROM " + TABLE + " WHERE name=?",
                    Collections.singletonList(TABLE));
            delete.setElement(0, TABLE, "name");
            StatementParam deleteParam = delete.newParam();
            deleteParam.setString(0, config.getName());
            execute(delete, deleteParam);

            PreparedStmt insert = new PreparedStmt("INSERT INTO " + TABLE + " (name, uniqueidfield,"
                    + " searchengine, defaultsearchfield, sortablefields, fielddescriptor)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", Collections.singletonList(TABLE));
            List<String> columns = Arrays.asList("name", "uniqueidfield", "searchengine",
                    "defaultsearchfield", "sortablefields", "fielddescriptor");
            for (int i = 0; i < columns.size(); i++) {
                insert.setElement(i, TABLE, columns.get(i));
            }
            List<String> sortables = config.getSortableFields();
            StatementParam insertParam = insert.newParam();
            insertParam.setString(0, config.getName());
            insertParam.setString(1, config.getUniqueIDField());
            insertParam.setString(2, config.getSearchEngineName());
            insertParam.setString(3, config.getDefaultSearchField());
            insertParam.setString(4, sortables == null ? "" : String.join(",", sortables));
            insertParam.setString(5, config.getFieldDescriptorString());
            execute(insert, insertParam);
        }
        ics.FlushCatalog(TABLE);
    }

    private void execute(PreparedStmt stmt, StatementParam param) {
        ics.ClearErrno();
        ics.SQL(stmt, param, false);
        // -502: the statement touched no rows, as a DELETE of a source not saved before.
        if (ics.GetErrno() < 0 && ics.GetErrno() != -502) {
            throw new IllegalStateException("Writing " + TABLE + " failed, errno " + ics.GetErrno());
        }
    }
}

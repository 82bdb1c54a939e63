/*
 * Looks up rows of the Field and Field_Extension tables with parameterized statements, and keeps
 * the fixed set of out-of-the-box Sites field names. Each reader binds one value to its single
 * placeholder, runs the statement through ics.SQL, and returns the IList already moved to its
 * first row. When nothing matches it returns null, so callers can read columns right after a null
 * check.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FieldsUtil {

  private static final String field_storage = "Field";
  private static final String field_column_name = "name";
  private static final String field_column_fw_uid = "fw_uid";
  private static final String field_extension_storage = "Field_Extension";
  private static final String field_column_ownerid = "ownerid";

  /**
   * Filled once by the static block with fourteen names. getSitesOOBFieldNames hands out this same
   * set instance on every call, so a change made by one caller is seen by all later callers.
   */
  private static final Set<String> SITES_OOB_FIELD_NAMES = new HashSet<String>();
  static {
    SITES_OOB_FIELD_NAMES.addAll(Arrays.asList(new String[] {"Native","NativeHeight","NativeWidth","NativeMimeType","NativeSize","NativeFileGroup","NativeFileType","SmallRendition","MediumRendition","ThumbnailRendition","LargeRendition","CustomRenditions","Slug", "OCM_AssetName" }));
  }

  public static Set<String> getSitesOOBFieldNames() {
    return SITES_OOB_FIELD_NAMES;
  }

  /**
   * Matches on fw_uid and skips rows whose status is 'VO'. When several rows match, only the first
   * one is positioned for reading.
   */
  public static IList readFieldByFwUidIfExists(ICS ics, String fw_uid) throws Exception {
    String query = "SELECT * from " + field_storage + " where " + field_column_fw_uid + "=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(field_storage));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, field_storage, field_column_fw_uid);
    param.setString(0, fw_uid);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }

  /**
   * Works the same way as readFieldByFwUidIfExists, but is keyed on the name column.
   */
  public static IList readFieldByNameIfExists(ICS ics, String name) throws Exception {
    String query = "SELECT * from " + field_storage + " where " + field_column_name + "=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(field_storage));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, field_storage, field_column_name);
    param.setString(0, name);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }
  
  /**
   * Keyed on ownerid as a long. Unlike the Field readers, it applies no status filter, so rows of
   * every status can match.
   */
  public static IList readFieldExtension(ICS ics, Long fieldLongId) throws Exception {
    String query = "SELECT * from " + field_extension_storage + " where " + field_column_ownerid + "=?";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(field_extension_storage));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, field_extension_storage, field_column_ownerid);
    param.setLong(0, fieldLongId);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }

}

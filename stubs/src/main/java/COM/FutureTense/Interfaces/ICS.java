/*
 * Stand-in for the host content server: the request context interface the plug-in is handed.
 * Its one implementation is COM.FutureTense.Common.CS.
 */
package COM.FutureTense.Interfaces;

import java.util.Enumeration;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public interface ICS {

    IList SQL(PreparedStmt stmt, StatementParam param, boolean cache);

    IList SQL(String table, String sql, String listName, int limit, boolean cache, StringBuffer errText);

    boolean CatalogManager(FTValList cmd);

    void ClearErrno();

    int GetErrno();

    boolean FlushCatalog(String table);

    String genID(boolean b);

    boolean RegisterList(String name, IList list);

    String GetVar(String name);

    void SetVar(String name, String value);

    String GetSSVar(String name);

    void SetSSVar(String name, String value);

    Object GetObj(String name);

    boolean SetObj(String name, Object value);

    String GetProperty(String name);

    Enumeration GetVars();

    String pageURL();

    void close();
}

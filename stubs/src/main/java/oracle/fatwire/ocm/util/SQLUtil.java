/*
 * Stand-in for the host content server: site-builder lookups. The theme of a site is the
 * SiteDeveloperResource of that resource type shared with the site (the first by id when several
 * are); its layouts are its SiteBuilderResource files under "<theme>/layouts/", and its default
 * layout is the first of them by path, named without its extension (a SearchItem without a name
 * when the theme has none).
 */
package oracle.fatwire.ocm.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import COM.FutureTense.Interfaces.ICS;

import oracle.fatwire.ocm.model.SearchItem;

import standin.Host;

public class SQLUtil {

    public static String getSiteTheme(ICS ics, Long pubid, String resourceType) throws SQLException {
        try (PreparedStatement ps = Host.connection().prepareStatement("SELECT r.name FROM SiteDeveloperResource r"
                + " JOIN AssetPublication p ON p.assettype='SiteDeveloperResource' AND p.assetid=r.id"
                + " WHERE p.pubid=? AND r.resourcetype=? AND r.status<>'VO' ORDER BY r.id")) {
            ps.setLong(1, pubid);
            ps.setString(2, resourceType);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public static SearchItem getDefaultLayout(ICS ics, Long pubid, String themeName, String resourceType) throws SQLException {
        String prefix = themeName + "/layouts/";
        try (PreparedStatement ps = Host.connection().prepareStatement("SELECT b.resourcepath FROM SiteBuilderResource b"
                + " JOIN SiteDeveloperResource r ON b.type='SiteDeveloperResource' AND b.resourceid=CAST(r.id AS VARCHAR(255))"
                + " JOIN AssetPublication p ON p.assettype='SiteDeveloperResource' AND p.assetid=r.id"
                + " WHERE p.pubid=? AND r.name=? AND r.resourcetype=? AND r.status<>'VO' AND b.status<>'VO'"
                + " AND b.resourcepath LIKE ? ORDER BY b.resourcepath")) {
            ps.setLong(1, pubid);
            ps.setString(2, themeName);
            ps.setString(3, resourceType);
            ps.setString(4, prefix + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String path = rs.getString(1);
                    String file = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
                    if (!file.isEmpty() && !file.contains("/")) {
                        int dot = file.lastIndexOf('.');
                        return new SearchItem(dot > 0 ? file.substring(0, dot) : file);
                    }
                }
            }
        }
        return new SearchItem(null);
    }
}

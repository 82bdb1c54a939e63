/*
 * Stand-in for the host content server: its asset event dispatch. After an asset is added, saved or
 * deleted, every listener class registered in assetlistener_reg (in id order) is made anew, given
 * init(ics) and then eventPerformed(event) with the asset's id. A listener that fails is logged; the
 * others still run.
 */
package standin;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.basic.event.AbstractAssetEventListener;
import com.openmarket.basic.event.AssetEvent;
import com.ralbevex.assetapi.data.AssetId;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AssetListeners {

    private static final Log log = LogFactory.getLog(AssetListeners.class);

    private AssetListeners() {
    }

    public static void fire(ICS ics, AssetEvent.Kind kind, AssetId id) {
        AssetEvent event = new AssetEvent(kind, id, false);
        for (String name : registered()) {
            try {
                AbstractAssetEventListener listener = (AbstractAssetEventListener) Class.forName(name)
                        .getDeclaredConstructor().newInstance();
                listener.init(ics);
                listener.eventPerformed(event);
            } catch (Exception e) {
                log.warn("Asset listener " + name + " failed on " + event, e);
            }
        }
    }

    private static List<String> registered() {
        List<String> names = new ArrayList<String>();
        try (PreparedStatement ps = Host.connection().prepareStatement("SELECT listener FROM assetlistener_reg ORDER BY id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                names.add(rs.getString(1).trim());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not read assetlistener_reg", e);
        }
        return names;
    }
}

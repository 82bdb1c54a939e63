package oracle.wcsites.asset.event;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.JobStatus;

import java.nio.file.Path;
import java.util.Map;

import standin.StandInHome;

/**
 * Test support: a site on the stand-in host whose migration set it up, so the project's asset types exist
 * and the site setup registered the three listeners in assetlistener_reg.
 */
final class SiteWithListeners {

    private SiteWithListeners() {
    }

    static StandInHome start(Path dir) throws Exception {
        StandInHome host = new StandInHome(dir, "MySite");
        if (host.migrate("site").getProgress() != JobStatus.SUCCEEDED) {
            throw new IllegalStateException("the site migration did not succeed");
        }
        return host;
    }

    /** Runs a console command and reads its JSON answer. */
    static Map<String, Object> run(StandInHome host, String command) throws Exception {
        Map<String, Object> answer = new ObjectMapper().readValue(host.console.run(command), Map.class);
        if (answer.containsKey("error")) {
            throw new IllegalStateException(command + ": " + answer.get("error"));
        }
        return answer;
    }
}

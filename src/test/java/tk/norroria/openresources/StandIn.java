package tk.norroria.openresources;

import java.net.URI;

import standin.ArchiveStandIn;

/**
 * Starts the stand-in web server (stubs/server/ArchiveStandIn) on the port of the
 * "openresources.server" setting, which the build sets for the tests.
 */
public class StandIn {

    public static void start() {
        ArchiveStandIn.start(URI.create(System.getProperty("openresources.server")).getPort());
    }
}

/*
 * Stand-in for the share, Weibo and system-message servers; routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class SupportRoutes {

    private SupportRoutes() {
    }

    static void install(HttpServer server) {
    }
}

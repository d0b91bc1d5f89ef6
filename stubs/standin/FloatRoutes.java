/*
 * Stand-in for the float-guide server; routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class FloatRoutes {

    private FloatRoutes() {
    }

    static void install(HttpServer server) {
    }
}

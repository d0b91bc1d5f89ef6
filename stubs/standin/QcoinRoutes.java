/*
 * Stand-in for the coin-pay server (pay.example/YaMobi); routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class QcoinRoutes {

    private QcoinRoutes() {
    }

    static void install(HttpServer server) {
    }
}

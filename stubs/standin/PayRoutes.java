/*
 * Stand-in for the channel SDK's pay server (pay init, orders, cards, records); routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class PayRoutes {

    private PayRoutes() {
    }

    static void install(HttpServer server) {
    }
}

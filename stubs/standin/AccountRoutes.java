/*
 * Stand-in for the channel SDK's account server (login, registration, passwords, tokens); routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void install(HttpServer server) {
    }
}

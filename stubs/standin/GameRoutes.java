/*
 * Stand-in for the game's own server (smi.gamestudio.example: roles, stats, user info, pay orders); routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class GameRoutes {

    private GameRoutes() {
    }

    static void install(HttpServer server) {
    }
}

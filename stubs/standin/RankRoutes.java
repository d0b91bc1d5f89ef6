/*
 * Stand-in for the rank servers (friend and global ranks, 521/522, avatars); routes installed on the one StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

final class RankRoutes {

    private RankRoutes() {
    }

    static void install(HttpServer server) {
    }
}

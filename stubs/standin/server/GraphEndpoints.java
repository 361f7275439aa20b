/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 14.
 */
package standin.server;

final class GraphEndpoints {

    private GraphEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

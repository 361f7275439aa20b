/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 7.
 */
package standin.server;

final class SessionEndpoints {

    private SessionEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

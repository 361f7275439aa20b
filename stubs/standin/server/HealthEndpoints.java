/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 9.
 */
package standin.server;

final class HealthEndpoints {

    private HealthEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 12.
 */
package standin.server;

final class CheckinEndpoints {

    private CheckinEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

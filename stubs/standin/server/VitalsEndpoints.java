/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 13.
 */
package standin.server;

final class VitalsEndpoints {

    private VitalsEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

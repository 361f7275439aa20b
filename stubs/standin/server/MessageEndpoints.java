/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 10.
 */
package standin.server;

final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

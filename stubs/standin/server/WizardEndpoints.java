/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 8.
 */
package standin.server;

final class WizardEndpoints {

    private WizardEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

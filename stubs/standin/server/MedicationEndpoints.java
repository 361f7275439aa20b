/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 15.
 */
package standin.server;

final class MedicationEndpoints {

    private MedicationEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

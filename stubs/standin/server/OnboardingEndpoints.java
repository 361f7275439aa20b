/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 6.
 */
package standin.server;

final class OnboardingEndpoints {

    private OnboardingEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

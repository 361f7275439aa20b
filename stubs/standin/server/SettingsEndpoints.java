/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of issue 11.
 */
package standin.server;

final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    static void register(StandInServer server) {
    }
}

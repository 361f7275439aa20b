package com.fenmevel.regence.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;
import com.fenmevel.regence.utility.AESUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member in the middle of onboarding comes back: the seed's RG100002 (Walter Okafor, user 1002)
 * has made his account and set his PIN, as the earlier onboarding steps leave it (the server's
 * member and the app's prefs and store); the app starts at its launcher and he unlocks with his
 * PIN, which opens the onboarding at the page his status names.
 */
final class WizardRun {

    static final String USER_ID = "1002";
    static final String MEMBER_ID = "RG100002";
    static final String DOB = "1960-11-03";
    static final String EMAIL = "walter.okafor@example.com";
    static final String PIN = "1357";
    static final String PIN_KEY = "0d8e6a42-9c1b-4f7e-8a3d-5b2c7e91f604";

    private WizardRun() {
    }

    /**
     * Onboarding status {@code status} on the server; then the app's start: the splash, the PIN
     * screen, the PIN typed. Returns the onboarding screen that the PIN screen opened.
     */
    static OnBoardingActivity resumeAt(StandInServer server, int status) throws Exception {
        // Held while the member is edited; serverValue reads under the same lock, so no reader
        // sees the fields half-written.
        synchronized (server.state()) {
            JSONObject member = member(server);
            member.put("email", EMAIL);
            member.put("watchword", "Garden2016");
            member.put("pin_key", PIN_KEY);
            member.put("pin", PIN);
            // Stored as text, so status 3 is written as "3".
            member.put("onboard_status", String.valueOf(status));
        }
        // What the membership, account and PIN screens wrote on the device; the app then stopped
        // (its in-memory store is gone).
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        prefs.updateLauncherScreenStatus(true);
        prefs.saveMemberId(MEMBER_ID);
        prefs.saveDob(DOB);
        prefs.saveUserID(Long.parseLong(USER_ID));
        // Made from the same PIN_KEY and PIN given to the server's member above, so the key saved
        // on the device matches the server's.
        prefs.saveKey(AESUtils.encryptPin(PIN_KEY, PIN));
        prefs.updatePinStatus(true);
        QCStore.destroyStorage();

        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock 2.5 s and runs every task due by then, including any
        // the splash delayed before opening the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        final Activity pinScreen = AppHost.next(splash);
        ((EditText) pinScreen.findViewById(R.id.pin_authentication_edit_field)).setText(PIN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // AppHost.next is called only once the PIN screen has a started activity recorded.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pinScreen).peekNextStartedActivity() != null;
            }
        });
        return (OnBoardingActivity) AppHost.next(pinScreen);
    }

    /** The wizard page the onboarding screen shows, once it is of the given type. */
    static <T extends Fragment> T page(final Activity activity, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks both containers. When both hold the type, the child container's page is
                // the one returned below.
                return type.isInstance(activity.getFragmentManager().findFragmentById(R.id.child_fragment))
                        || type.isInstance(activity.getFragmentManager().findFragmentById(R.id.fragment));
            }
        });
        Fragment child = activity.getFragmentManager().findFragmentById(R.id.child_fragment);
        return type.cast(type.isInstance(child) ? child
                : activity.getFragmentManager().findFragmentById(R.id.fragment));
    }

    /**
     * Takes no lock itself; resumeAt and serverValue call it while holding server.state().
     */
    static JSONObject member(StandInServer server) {
        return server.state().memberByUserId(USER_ID);
    }

    /** The member's field on the server, read under the server's lock. */
    static Object serverValue(StandInServer server, String key) {
        synchronized (server.state()) {
            return member(server).opt(key);
        }
    }
}

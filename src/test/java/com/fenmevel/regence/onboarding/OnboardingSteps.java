package com.fenmevel.regence.onboarding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The steps a new member takes on the real screens, from the app's start. */
final class OnboardingSteps {

    private OnboardingSteps() {
    }

    /** First run: splash, the intro's "get started", then the onboarding screen. */
    static OnBoardingActivity start() throws Exception {
        newProcess();
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Activity launcher = AppHost.next(splash);
        launcher.findViewById(R.id.h_ass_get_started_btn).performClick();
        return (OnBoardingActivity) AppHost.next(launcher);
    }

    /**
     * The verify screen's static "went to login / PIN screen" flags outlive one test in the same
     * sandbox; in a new process they start false.
     */
    static void newProcess() throws Exception {
        for (String flag : new String[]{"onLoginScreen", "onPinScreen"}) {
            Field field = OnBoardingAuthenticationFragment.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    /** The fragment the onboarding screen shows. */
    static Fragment shown(OnBoardingActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits until the onboarding screen shows a fragment of the given type. */
    static <T extends Fragment> T waitFor(final OnBoardingActivity activity, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(shown(activity));
            }
        });
        return type.cast(shown(activity));
    }

    /** Types the member id, picks the date of birth in the date picker (month 1..12), and taps Next. */
    static void verify(OnBoardingActivity activity, String memberId, int year, int month, int day) {
        ((EditText) activity.findViewById(R.id.ob_authentication_et_menber_id)).setText(memberId);
        if (year > 0) {
            activity.findViewById(R.id.ob_authentication_ed_dob).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, month - 1, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        activity.findViewById(R.id.ob_authentication_btn_next).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits until the account screen's own status report (status 1, sent when it opens) has been
     * answered: the screen reads every reply by the type of its last request, as a person who
     * takes a few seconds to type would never notice.
     */
    static void accountScreenSettled(final StandInServer server, final String userId) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(server.state().memberByUserId(userId).optString("onboard_status"));
            }
        });
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /** Fills the account form and taps Next. */
    static void createAccount(OnBoardingActivity activity, String email, String password, String confirmation) {
        ((EditText) activity.findViewById(R.id.ob_create_account_et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.ob_create_account_et_pswd)).setText(password);
        ((EditText) activity.findViewById(R.id.ob_create_account_et_re_pswd)).setText(confirmation);
        activity.findViewById(R.id.ob_create_account_btn_next).performClick();
        shadowOf(getMainLooper()).idle();
    }
}

/*
 * Checks when a daily check-in may start or resume, and two guards inside it, by driving the app's
 * screens under Robolectric against the server returned by AppHost.reset(). Each test first seeds
 * the member record from CheckinHost.member(mServer), either with a checkin object (day, stage,
 * completed) or with medicines. It then opens screens and asserts on what is shown, which dialog
 * or toast appears, and what the server stored. setUp runs before each test, so every test starts
 * from the server that reset hands back.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.fenmevel.regence.ui.fragment.FragmentDialog;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;
import com.fenmevel.regence.ui.fragment.HealthAssessmentMedicineResonse;
import com.fenmevel.regence.ui.fragment.HealthAssessmentRecordMedicationFragment;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightSyncDeviceScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the check-in's start, its intake and its medication step rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckinRulesTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, even a failing one, which matters for
        // chfCheckInOnlyInTheMorning, the test here that calls setHour.
        CheckinHost.restoreZone();
    }

    /** A check-in done today: the home screen shows it done and the welcome refuses another. */
    @Test
    public void aCheckInDoneTodayIsNotTakenAgain() throws Exception {
        // Stage 5 with today in completed is the state MedicationQuestionsTest finds after a full
        // check-in, so this seeds a check-in already finished today.
        CheckinHost.member(mServer).put("checkin", new JSONObject().put("day", CheckinHost.today()).put("stage", 5)
                .put("completed", new JSONArray().put(CheckinHost.today())));
        Activity home = CheckinHost.home();
        assertTrue(!home.findViewById(R.id.daily_check).isClickable());

        // My Health → the footer's check-in → Get Started.
        home.findViewById(R.id.my_health_assessment_img).performClick();
        // This path reaches the check-in through the My Health feed instead of the home button, so
        // the second way in is checked for the same guard.
        final Activity myHealth = AppHost.next(home);
        assertTrue(myHealth.getFragmentManager().findFragmentById(R.id.home_content_frame) instanceof FeedDetailsFragment);
        myHealth.findViewById(R.id.feeddetails_img_heart).performClick();
        // Runs the main looper's queued work so that the heart click's result, including its
        // dialog, exists before the asserts.
        shadowOf(getMainLooper()).idle();
        // A null from getStarted means this path reached no check-in screen.
        assertNull(CheckinHost.getStarted(myHealth));

        Dialog refused = AppHost.shownDialog();
        assertTrue(AppHost.texts(refused).contains("You have already completed daily check-in for today! "));
        ((android.support.v7.app.AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the refusal is dismissed, the user must still be on the feed fragment, not moved
        // on.
        assertTrue(myHealth.getFragmentManager().findFragmentById(R.id.home_content_frame) instanceof FeedDetailsFragment);
    }

    /** A CHF member past her first check-in may start one only from 4 to 11 in the morning. */
    @Test
    public void chfCheckInOnlyInTheMorning() throws Exception {
        // A past day sits in completed, so this is not her first check-in and the morning rule
        // applies.
        CheckinHost.member(mServer).put("checkin", new JSONObject().put("day", "2016-03-01").put("stage", 5)
                .put("completed", new JSONArray().put("2016-03-01")));
        // Hour 15 lies outside the 4-to-11 window, so the start must be refused.
        CheckinHost.setHour(15);
        Activity home = CheckinHost.home();
        assertTrue(home.findViewById(R.id.assessment_enable).getVisibility() == View.GONE);

        home.findViewById(R.id.daily_check).performClick();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Daily Check-In can only be taken in the morning. Please try again tomorrow.",
                shadowOf(refused).getMessage().toString());
        // No activity was queued by the click, so the refusal also blocks navigation.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Left after the intake questions: the check-in goes on at the vitals (CHF, no device chosen: the device list). */
    @Test
    public void aCheckInLeftAfterTheIntakeGoesOnAtTheVitals() throws Exception {
        // Stage 3 is the value IntakeQuestionsTest finds once the intake ends, so this seeds a
        // check-in left right after its intake.
        CheckinHost.member(mServer).put("checkin", new JSONObject().put("day", CheckinHost.today()).put("stage", 3));

        Activity checkIn = CheckinHost.startCheckIn();

        // Null means no question text is awaited, only that the device screen is shown.
        CheckinHost.waitForStep(checkIn, HealthAssessmentWeightSyncDeviceScreen.class, null);
    }

    /** Offline the intake question is not asked (a toast says so); its retry asks again. */
    @Test
    public void offlineTheIntakeToastsAndItsRetryAsksAgain() throws Exception {
        final Activity welcome = CheckinHost.welcome(CheckinHost.home());
        welcome.findViewById(R.id.h_ass_get_started_btn).performClick();
        // peekNextStartedActivity leaves the intent queued so that AppHost.next can still take it;
        // the wait ends once Get Started has asked for the check-in screen.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the connection can be put back before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Going offline after the intent is queued but before the activity is built makes the
        // check-in screen's first load run with no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity checkIn = AppHost.next(welcome);

        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        View view = CheckinHost.step(checkIn).getView();
        assertTrue(!AppHost.texts(view).contains("How are you feeling today?"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored first, so the retry through the error view has to load the first
        // question.
        view.findViewById(R.id.internetloader_error).performClick();
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?");
    }

    /**
     * The medication step: every medicine of the slot must be marked; a medicine missed because it
     * ran out brings the pharmacy, whose "Later" goes on to the medication questions.
     */
    @Test
    public void medicinesMustAllBeMarkedAndARunOutOneShowsThePharmacy() throws Exception {
        // Both medicines are due at every slot, so the grid lists both whatever hour the test
        // runs.
        CheckinHost.medicinesAtEverySlot(mServer, "Lisinopril 10 mg tablet", "Furosemide 40 mg tablet");
        Activity checkIn = CheckinHost.startCheckIn();
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?");
        CheckinHost.afterVitals(mServer, checkIn);
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentRecordMedicationFragment.class, "Furosemide 40 mg tablet").getView();
        GridView grid = (GridView) view.findViewById(R.id.h_ass_record_medicine_grid);

        // Only one of the two is marked, so Next must refuse and send nothing, as the absent doses
        // key shows.
        CheckinHost.markMedicine(checkIn, grid, "Lisinopril 10 mg tablet", true);
        view.findViewById(R.id.h_ass_next_tv).performClick();
        assertEquals("Please record all medicines.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!CheckinHost.member(mServer).has("doses"));

        // false marks the medicine not taken, which brings the question of why it was missed.
        CheckinHost.markMedicine(checkIn, grid, "Furosemide 40 mg tablet", false);
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentRecordMedicationFragment.class, "Why did you miss Furosemide 40 mg tablet?");
        AppHost.chooseAnswer(checkIn, (ListView) view.findViewById(R.id.h_ass_misc_ans_list), "I ran out of this medicine");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));

        // The ran-out reason opens the pharmacy dialog, which is expected to show the pharmacy's
        // phone number.
        view = CheckinHost.waitForStep(checkIn, FragmentDialog.class, "Alder Street Pharmacy ").getView();
        List<String> texts = AppHost.texts(view);
        assertTrue(texts.toString(), texts.contains("5035550175"));
        view.findViewById(R.id.h_ass_pharmacy_later).performClick();
        CheckinHost.waitForStep(checkIn, HealthAssessmentMedicineResonse.class,
                "Have you had any side effects from your medicines since your last check-in?");
        // Index 1 is the dose marked missed; its reason is on the server even though the pharmacy
        // was put off with Later.
        assertEquals("I ran out of this medicine", CheckinHost.member(mServer).getJSONArray("doses").getJSONObject(1).getString("reason"));
    }
}

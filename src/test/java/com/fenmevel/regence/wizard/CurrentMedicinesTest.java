package com.fenmevel.regence.wizard;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.NewCareGiverFragment;
import com.fenmevel.regence.ui.fragment.OnBordingNewAddMedication;
import com.fenmevel.regence.ui.fragment.UpdatedOnBoardingReminderScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.drugs.DrugDatabaseServer;
import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member's NDC codes are looked up in the drug database one by one; he takes the
 * first (saved as his medicine, the code "Verified"), the second is unknown to the database
 * ("Not Interest" without asking), he does not take the third ("Not Interest"); then he adds a
 * medicine by name from the database's suggestions and finishes, and the reminder page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentMedicinesTest {

    @Test
    public void ndcCodesAreVerifiedAndAMedicineIsAddedByName() throws Exception {
        final StandInServer server = AppHost.reset();
        final OnBoardingActivity activity = WizardRun.resumeAt(server, 5);
        final OnBordingNewAddMedication page = WizardRun.page(activity, OnBordingNewAddMedication.class);
        final View view = page.getView();
        final TextView name = (TextView) view.findViewById(R.id.onbor_medicine_name_tv);

        // The first code's name must appear before the page is used, because it comes from a
        // database lookup.
        waitForText(name, "Amlodipine besylate 5 mg tablet");
        // Its picture comes from the database's image call.
        final String picture = DrugDatabaseServer.baseUrl() + "/images/99999005001.png";
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keys are matched with startsWith because Universal Image Loader's memory cache
                // keys add the target size after the image URI.
                for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                    if (key.startsWith(picture)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Yes, a morning slot and save record the first code as a taken medicine, and the page
        // then moves to the next code.
        view.findViewById(R.id.yes_tv).performClick();
        view.findViewById(R.id.update_add_med_morning_container).performClick();
        view.findViewById(R.id.on_bord_save_tv).performClick();
        // The second code is unknown to the database and is passed over with no question, so the
        // next name shown belongs to the third code.
        waitForText(name, "Hydrochlorothiazide 25 mg tablet");
        assertEquals("Medicine added successfully.", ShadowToast.getTextOfLatestToast());

        // Answering no to the third code leaves no codes, and the page turns to other medicines.
        view.findViewById(R.id.no_tv).performClick();
        // No code left: the page asks for other medicines, without a picture.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.med_image).getVisibility() == View.GONE;
            }
        });
        // Yes to other medicines must reveal the name field with database suggestions.
        view.findViewById(R.id.yes_tv).performClick();
        final AutoCompleteTextView typed = (AutoCompleteTextView) view.findViewById(R.id.onbor_add_med_medname);
        assertTrue(typed.isShown());
        typed.setText("Furosemide 40 mg tablet");
        // The wait holds until the database's suggestions have filled the adapter, so the name is
        // a known one before a slot is chosen and saved.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return typed.getAdapter().getCount() > 0;
            }
        });
        view.findViewById(R.id.update_add_med_evening_container).performClick();
        view.findViewById(R.id.on_bord_save_tv).performClick();
        // The name field clearing is the sign that the save finished and the form reset for
        // another medicine.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return typed.getText().length() == 0;
            }
        });
        // No more medicines, with two saved, leads to the reminder page.
        view.findViewById(R.id.no_tv).performClick();
        WizardRun.page(activity, UpdatedOnBoardingReminderScreen.class);

        synchronized (server.state()) {
            JSONObject member = WizardRun.member(server);
            JSONArray codes = member.getJSONArray("ndc_codes");
            assertEquals("Verified", codes.getJSONObject(0).getString("status"));
            assertEquals("Not Interest", codes.getJSONObject(1).getString("status"));
            assertEquals("Not Interest", codes.getJSONObject(2).getString("status"));
            JSONArray medications = member.getJSONArray("medications");
            assertEquals(2, medications.length());
            assertEquals("Amlodipine besylate 5 mg tablet", medications.getJSONObject(0).getString("name"));
            // The medicine confirmed from an NDC code is stored without a drug_id, while the one
            // added by name carries the id from the database.
            assertFalse(medications.getJSONObject(0).has("drug_id"));
            assertEquals("Furosemide 40 mg tablet", medications.getJSONObject(1).getString("name"));
            assertEquals("99999010201", medications.getJSONObject(1).getString("drug_id"));
            // Evening was the only slot chosen for this medicine, and its first stored slot is 2.
            assertEquals(2, medications.getJSONObject(1).getJSONArray("slots").getInt(0));
            // The status is only required to be at least 6, since the reminder page may already
            // have moved it on.
            assertTrue(Integer.parseInt(member.getString("onboard_status")) >= 6);
        }
    }

    @Test
    public void formChecksAndNoMedicinesSkipTheReminderPage() throws Exception {
        final StandInServer server = AppHost.reset();
        final View view = otherMedicinesQuestion(server);
        final Activity activity = (Activity) view.getContext();
        assertEquals(activity.getString(R.string.other_med_first_tag),
                ((TextView) view.findViewById(R.id.onbor_med_question)).getText().toString());

        view.findViewById(R.id.yes_tv).performClick();
        // Save with an empty name must raise the med_validation alert.
        view.findViewById(R.id.on_bord_save_tv).performClick();
        assertEquals(activity.getString(R.string.med_validation), latestAlert());
        ((TextView) view.findViewById(R.id.onbor_add_med_medname)).setText("Lisinopril 10 mg tablet");
        view.findViewById(R.id.on_bord_save_tv).performClick();
        // A name with no time slot still fails with the same alert.
        assertEquals(activity.getString(R.string.med_validation), latestAlert());
        view.findViewById(R.id.update_add_med_night_container).performClick();
        // The days spinner's pending "Daily" selection ticks every day first.
        shadowOf(getMainLooper()).idle();
        // Each day box is clicked once, which unticks every day the "Daily" selection ticked, so
        // no day is left.
        for (int day : new int[]{R.id.sun_ch, R.id.mon_ch, R.id.tue_ch, R.id.wen_ch, R.id.thu_ch, R.id.fri_ch, R.id.sat_ch}) {
            view.findViewById(day).performClick();
        }
        view.findViewById(R.id.on_bord_save_tv).performClick();
        // The name is one of the database's, so its packaged drug is looked up before the check.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.add_med_alert).equals(latestAlert());
            }
        });

        // He takes nothing else: no medicines, so no reminders, and the care team page is next.
        view.findViewById(R.id.no_tv).performClick();
        // With nothing saved, no answers the question and the page goes to the care team page
        // (step 7), not the reminder page.
        WizardRun.page(activity, NewCareGiverFragment.class);
        synchronized (server.state()) {
            JSONObject member = WizardRun.member(server);
            // optJSONArray returns null when the key is absent, and that case counts as zero
            // medicines.
            assertEquals(0, member.optJSONArray("medications") == null ? 0 : member.getJSONArray("medications").length());
            assertFalse(member.has("reminders"));
            assertEquals("7", member.getString("onboard_status"));
        }
    }

    @Test
    public void aFailedDrugLookupStillSavesTheMedicine() throws Exception {
        final StandInServer server = AppHost.reset();
        final View view = otherMedicinesQuestion(server);
        view.findViewById(R.id.yes_tv).performClick();
        final AutoCompleteTextView typed = (AutoCompleteTextView) view.findViewById(R.id.onbor_add_med_medname);
        typed.setText("Furosemide 40 mg tablet");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return typed.getAdapter().getCount() > 0;
            }
        });
        view.findViewById(R.id.update_add_med_evening_container).performClick();
        // The save is clicked while the drug database is down. The wait ends once the form has
        // cleared and no progress is shown.
        AppHost.clickWithDrugDatabaseDown(view.findViewById(R.id.on_bord_save_tv), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return typed.getText().length() == 0 && !AppHost.progressShowing();
            }
        });
        synchronized (server.state()) {
            JSONArray medications = WizardRun.member(server).getJSONArray("medications");
            // The last entry is checked because other medications may already be stored for the
            // member.
            assertEquals("Furosemide 40 mg tablet", medications.getJSONObject(medications.length() - 1).getString("name"));
        }
    }

    /** A member without new NDC codes at the medicines page, once it asks about other medicines. */
    private static View otherMedicinesQuestion(StandInServer server) throws Exception {
        synchronized (server.state()) {
            // An empty ndc_codes array leaves no codes to verify, so the page goes straight to the
            // other-medicines question.
            WizardRun.member(server).put("ndc_codes", new JSONArray());
        }
        OnBoardingActivity activity = WizardRun.resumeAt(server, 5);
        final View view = WizardRun.page(activity, OnBordingNewAddMedication.class).getView();
        // The question's layout being shown marks the page as ready for the caller.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.dialog_root_layout).isShown();
            }
        });
        return view;
    }

    private static String latestAlert() {
        // The main looper is idled first so that an alert posted by the last click is shown before
        // it is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // text is compared against the view's text and is never null here, so equals
                // cannot throw.
                return text.equals(view.getText().toString());
            }
        });
    }
}

/*
 * Answers the first intake question so that a tip dialog comes along with the next question, then
 * rates the tip helpful. It checks that the dialog closes, that the server stored exactly one
 * rating, and that the screen still shows that next question.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An answer that brings a tip; the member rates the tip and the server keeps the rating. */
@RunWith(RobolectricTestRunner.class)
public class TipRatingTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void aTipRatedHelpfulIsStored() throws Exception {
        Activity checkIn = CheckinHost.startCheckIn();
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?").getView();
        // This answer is the one the test expects to bring the tip, and the dialog is looked for
        // only after the next question has loaded.
        AppHost.chooseAnswer(checkIn, (ListView) view.findViewById(R.id.h_ass_intake_ans_list), "Worse than yesterday");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "Are you more short of breath than usual?");

        // The tip comes with the next question.
        Dialog tip = AppHost.shownDialog();
        List<String> texts = AppHost.texts(tip);
        assertTrue(texts.toString(), texts.contains("Tip"));
        assertTrue(texts.toString(), texts.contains("Rest, keep taking your medicines as prescribed, and tell your care team if you do not feel better tomorrow."));

        // The helpful click must both close the dialog and send the rating, so the test waits for
        // the server.
        AppHost.clickAndWaitForServer(tip.findViewById(R.id.helpful_img));

        assertTrue(!tip.isShowing());
        JSONArray ratings = CheckinHost.member(mServer).getJSONObject("checkin").getJSONArray("tip_ratings");
        assertEquals(1, ratings.length());
        JSONObject rating = ratings.getJSONObject(0);
        // The rating is keyed by the tip's message id, and a helpful rating is stored as status 1.
        assertEquals("TIP01", rating.getString("messageid"));
        assertEquals(1, rating.getInt("ha_helpful_tip_status"));
        // The check-in goes on with the question the tip came with.
        assertTrue(AppHost.texts(view).contains("Are you more short of breath than usual?"));
    }
}

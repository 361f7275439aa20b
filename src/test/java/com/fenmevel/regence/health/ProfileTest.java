/*
 * Tests the member's profile as GetProfileFragment shows it and as EditProfileActivity changes it.
 * openProfile goes from login through My Health to the menu's Profile item and waits for the name;
 * openEdit taps Edit and builds the edit screen from the intent started for a result. Tests fill
 * or clear fields, tap save, and check either the alert message or the result code, the member in
 * the server's state (read under its lock) and the reloaded profile. The photo test answers the
 * crop screen's content pick with a generated PNG registered on a content Uri and follows the
 * cropped bitmap to the upload.
 */
package com.fenmevel.regence.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.EditProfileActivity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.ImageCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: GetProfileFragment (HomeActivity's menu, Profile) and EditProfileActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Server from AppHost.reset for the current test; member fields written by the app are read
     * inside synchronized blocks on its state.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Reset before each test, so an edit saved in one test is gone in the next.
        mServer = AppHost.reset();
    }

    /** From the app's start: My Health, then Profile in the menu, once the profile is shown. */
    private HomeActivity openProfile() throws Exception {
        HomeActivity home = HealthScreens.openMyHealth().get();
        HealthScreens.openMenuItem(home, HealthScreens.MENU_PROFILE);
        // The name text stays empty until the profile's answer is drawn; a non-empty name is the
        // sign that the screen is filled.
        View profile = HealthScreens.waitForFragment(home, "getProfile").getView();
        final TextView name = (TextView) profile.findViewById(R.id.getprofile_tv_name);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        return home;
    }

    /** Taps Edit: the edit screen, filled from the profile. */
    private EditProfileActivity openEdit(HomeActivity home) throws Exception {
        home.findViewById(R.id.edit_btn).performClick();
        // peek leaves the intent in the queue, so editedProfileIsSavedAndShown can still take it
        // with getNextStartedActivityForResult to hand the result back.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // The looper is idled so work the screen posted during setup fills the fields before tests
        // read them.
        shadowOf(getMainLooper()).idle();
        return edit;
    }

    private static EditText field(Activity activity, int row) {
        // Every row holds an et_field of its own, so the row is found first and the field inside
        // it second.
        return (EditText) activity.findViewById(row).findViewById(R.id.et_field);
    }

    @Test
    public void profileShowsTheMembersDetails() throws Exception {
        HomeActivity home = openProfile();
        // Each name part goes through toProperCase, which ends it with a space.
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Margaret  Holloway ", "Address",
                "412 SE Alder St, Portland\nOR 97214", "Height", "5'4''", "Phone", "5035550142", "Email",
                "margaret.holloway@example.com");
        // Edit shows once the profile is loaded; the offline test checks the other case.
        assertEquals(View.VISIBLE, home.findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void retryAfterOfflineShowsTheProfileAndTheEditButton() throws Exception {
        HomeActivity home = HealthScreens.openMyHealth().get();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the profile show its connection error and hide Edit as
        // INVISIBLE, not GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HealthScreens.openMenuItem(home, HealthScreens.MENU_PROFILE);
        View profile = HealthScreens.waitForFragment(home, "getProfile").getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.internet_connection_error).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.edit_btn).getVisibility());

        // Back online before Retry is tapped, so the reload it starts can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        profile.findViewById(R.id.internetloader_error).performClick();
        final TextView name = (TextView) profile.findViewById(R.id.getprofile_tv_name);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void editedProfileIsSavedAndShown() throws Exception {
        HomeActivity home = openProfile();
        EditProfileActivity edit = openEdit(home);
        assertEquals("Margaret", field(edit, R.id.edit_profile_name_et).getText().toString());
        // The edit field shows the phone with dashes, while the profile shows the same number as
        // plain digits.
        assertEquals("503-555-0142", field(edit, R.id.edit_profile_phone_et).getText().toString());
        // Height is split into feet and inches: 5 and 4 for the 5'4'' on the profile.
        assertEquals("5", ((EditText) edit.findViewById(R.id.edit_profile_feets_et)).getText().toString());
        assertEquals("4", ((EditText) edit.findViewById(R.id.edit_profile_inch_et)).getText().toString());

        field(edit, R.id.edit_profile_name_et).setText("Maggie");
        field(edit, R.id.edit_profile_phone_et).setText("5035550199");
        field(edit, R.id.edit_profile_address_et).setText("77 NE Oak St");
        field(edit, R.id.edit_profile_zipcode_et).setText("97232");
        ((EditText) edit.findViewById(R.id.edit_profile_inch_et)).setText("6");
        edit.findViewById(R.id.saveprofile_tv).performClick();
        final EditProfileActivity saving = edit;
        // Save runs a request first; the screen finishes only when the answer comes back, so the
        // result code is read after this wait.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saving.isFinishing();
            }
        });
        assertEquals(5, shadowOf(edit).getResultCode());
        synchronized (mServer.state()) {
            JSONObject member = HealthScreens.member(mServer);
            assertEquals("Maggie", member.getString("first_name"));
            // Ten plain digits are stored with dashes: 5035550199 becomes 503-555-0199.
            assertEquals("503-555-0199", member.getString("mobile_number"));
            assertEquals("77 NE Oak St", member.getString("address"));
            assertEquals("97232", member.getString("zip_code"));
            // Height is stored in inches: 5 feet and 6 inches is 5 × 12 + 6 = 66.
            assertEquals("66", member.getString("height"));
            // Gender and email were not touched and come back as they were.
            assertEquals("FEMALE", member.getString("gender"));
            assertEquals("margaret.holloway@example.com", member.getString("email"));
        }

        // Back on the profile, which loads again.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 5, null);
        // The reload started by the result replaces the name, so a name starting with "Maggie"
        // shows it is done.
        final TextView name = (TextView) home.findViewById(R.id.getprofile_tv_name);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().startsWith("Maggie");
            }
        });
        // The phone now shows with dashes, as it was stored, unlike the plain digits seen before
        // the edit.
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Maggie  Holloway ", "Address",
                "77 NE Oak St, Portland\nOR 97232", "Height", "5'6''", "Phone", "503-555-0199");
    }

    @Test
    public void editRefusesAMissingNameAndAShortPhoneNumber() throws Exception {
        EditProfileActivity edit = openEdit(openProfile());
        // An empty first name gives the general message that lists every required field.
        field(edit, R.id.edit_profile_name_et).setText("");
        edit.findViewById(R.id.saveprofile_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter your first name, last name, gender, phone number and height.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        field(edit, R.id.edit_profile_name_et).setText("Maggie");
        // Nine digits give the message about the phone's length.
        field(edit, R.id.edit_profile_phone_et).setText("503555014");
        edit.findViewById(R.id.saveprofile_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter a 10-digit phone number.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        field(edit, R.id.edit_profile_phone_et).setText("5035550199");
        ((RadioGroup) edit.findViewById(R.id.radioSex)).clearCheck();
        edit.findViewById(R.id.saveprofile_tv).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter your first name, last name, gender, phone number and height.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Refused saves neither finish the screen nor reach the server: the name is still the
        // seeded one.
        assertFalse(edit.isFinishing());
        synchronized (mServer.state()) {
            assertEquals("Margaret", HealthScreens.member(mServer).getString("first_name"));
        }
    }

    @Test
    public void newPhotoIsCroppedUploadedAndShown() throws Exception {
        HomeActivity home = openProfile();
        final EditProfileActivity edit = openEdit(home);

        edit.findViewById(R.id.edit_profile_img_user).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the dialog starts ImageCropActivity for a result.
        shadowOf(modes).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        // The gallery hands back a 800x600 picture.
        final byte[] picture = png(800, 600);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // Each get returns a new stream over the same bytes, so the picture can be opened more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                new Supplier<InputStream>() {
                    @Override
                    public InputStream get() {
                        return new ByteArrayInputStream(picture);
                    }
                });
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // The crop screen starts a content pick on setup; answering it with the registered Uri
        // makes it finish with RESULT_OK.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The crop result goes back to the edit screen under the intent it started, as Android
        // would deliver it.
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The centre square, scaled down to 512 pixels, is shown at once and uploaded.
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.edit_profile_img_user)).getDrawable())
                .getBitmap();
        // From 800 × 600 the square side is 600, starting 100 pixels in from the left; 600 scaled
        // to 512 gives 512 × 512.
        assertEquals(512, shown.getWidth());
        assertEquals(512, shown.getHeight());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload is done when the latest toast is the app's pic_uploaded_msg text.
                return edit.getString(R.string.pic_uploaded_msg).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String url;
        synchronized (mServer.state()) {
            url = HealthScreens.member(mServer).getString("profile_image");
        }
        // The stored URL points at the server, and the app keeps the same URL in its preferences.
        assertTrue(url, url.startsWith(mServer.baseUrl()));
        assertEquals(url, AppPrefs.getAppPrefs(edit).getUserImage());
        // The image cache keeps a copy: the photo on the screen can still be drawn.
        assertFalse(shown.isRecycled());
    }

    private static byte[] png(int width, int height) throws Exception {
        // Pixels of a new TYPE_INT_RGB image start at 0, so the picture is all black; only its
        // size matters to the crop.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

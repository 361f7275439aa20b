/*
 * Walks the onboarding profile page (status 3) end to end on Robolectric. The first test loads the
 * server's name and gender, picks a gallery photo through ImageCropActivity, and checks the upload
 * on the server, in the prefs and on screen. It then saves phone and height and expects the
 * nurse's page. The second test takes the camera path, and the third tries three saves that must
 * be refused. Robolectric only records started activities, so each test builds the crop screen
 * itself and hands its result back to the onboarding activity by hand, in the order the app would.
 */
package com.fenmevel.regence.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.ImageCropActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.MeetTheNurses;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile page shows what the server has (name, gender); the member picks a photo from
 * the gallery, which the crop screen cuts square and the app uploads; he types his phone number
 * and height and saves, and the nurse's page opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProfileWithPhotoTest {

    @Test
    public void profileAndPhotoAreSaved() throws Exception {
        final StandInServer server = AppHost.reset();
        OnBoardingActivity activity = WizardRun.resumeAt(server, 3);
        OnBoardingCreatePatientProfileFragment page = WizardRun.page(activity, OnBoardingCreatePatientProfileFragment.class);
        View view = page.getView();
        final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_name_et).findViewById(R.id.et_field);
        // The seeded member's name reaches the field asynchronously, so it is polled before the
        // test reads or overwrites the page.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstName.getText().toString().equals("Walter");
            }
        });
        // Gender, like the name, is shown from the server's member record.
        assertTrue(((RadioButton) view.findViewById(R.id.radioMale)).isChecked());

        // The photo: the first tap explains, then camera or gallery; the gallery hands back a picture.
        view.findViewById(R.id.edit_profile_img_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_gotit).performClick();
        // Idling runs what the got-it tap posted, so the camera-or-gallery chooser is the latest
        // dialog when the next line asks for it.
        shadowOf(getMainLooper()).idle();
        // Item 1 is the gallery choice; the camera test below clicks item 0 and sees
        // ACTION_IMAGE_CAPTURE instead.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // The crop screen is built with the very intent the page sent, so it gets the same extras;
        // on setup it asks at once for a picture.
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        // A 300 by 200 JPEG comes back, and the crop cuts it to the shorter side, which the PNG
        // header check below reads back as 200 by 200.
        shadowOf(crop).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
        assertTrue(crop.isFinishing());
        // The crop's result code and data are delivered to the onboarding activity as if the crop
        // screen had returned.
        shadowOf(activity).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        final String uploaded = RuntimeEnvironment.getApplication().getString(R.string.pic_uploaded_msg);
        // The toast with pic_uploaded_msg marks the end of the upload, and the server and prefs
        // are read only after it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String url = (String) WizardRun.serverValue(server, "profile_image");
        assertEquals(url, AppPrefs.getAppPrefs(activity).getUserImage());
        // The bitmap the page shows must still be usable after the upload.
        assertFalse(((BitmapDrawable) ((ImageView) view.findViewById(R.id.edit_profile_img_user)).getDrawable())
                .getBitmap().isRecycled());
        // This is the same lock WizardRun.serverValue takes, held here over several reads of the
        // server's JSON.
        synchronized (server.state()) {
            JSONArray images = server.state().list("images");
            // The last entry is the latest upload, and its stored name must map to the very URL
            // the member now has.
            JSONObject image = images.getJSONObject(images.length() - 1);
            assertEquals(url, server.imageUrl(image.getString("name")));
            // The crop's square: width and height from the PNG header.
            byte[] png = Base64.getDecoder().decode(image.getString("data"));
            assertEquals(200, readInt(png, 16));
            assertEquals(200, readInt(png, 20));
        }

        ((EditText) view.findViewById(R.id.edit_profile_phone_et).findViewById(R.id.et_field)).setText("5035550123");
        ((EditText) view.findViewById(R.id.edit_profile_feets_et)).setText("5");
        ((EditText) view.findViewById(R.id.edit_profile_inch_et)).setText("10");
        // The save must send the typed phone as 503-555-0123 and 5 ft 10 in as 5 × 12 + 10 = 70
        // inches, as the checks below expect; the nurse's page opening marks the save done.
        view.findViewById(R.id.saveprofile_tv).performClick();
        WizardRun.page(activity, MeetTheNurses.class);
        synchronized (server.state()) {
            JSONObject member = WizardRun.member(server);
            assertEquals("Walter", member.getString("first_name"));
            assertEquals("503-555-0123", member.getString("mobile_number"));
            assertEquals("70", member.getString("height"));
            assertEquals("MALE", member.getString("gender"));
        }
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        StandInServer server = AppHost.reset();
        OnBoardingActivity activity = WizardRun.resumeAt(server, 3);
        OnBoardingCreatePatientProfileFragment page = WizardRun.page(activity, OnBoardingCreatePatientProfileFragment.class);
        // With this flag set, the test clicks no got-it button and goes straight to the chooser,
        // taking item 0 (camera).
        AppPrefs.getAppPrefs(activity).updatePicUplaodSuccessFirstTime(true);
        page.getView().findViewById(R.id.edit_profile_img_user).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop.intent).setup().get();
        ShadowActivity.IntentForResult toCamera = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        // The camera writes its picture where it was asked to and answers without data.
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 240 by 320 JPEG is written at the output path before the result is delivered, so the
        // file is there when the crop screen handles RESULT_OK.
        copy(picture(240, 320), new File(output.getPath()));
        shadowOf(crop).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        final String uploaded = RuntimeEnvironment.getApplication().getString(R.string.pic_uploaded_msg);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Uploaded names start with profile-1002-, 1002 being WizardRun's user id, so only the
        // prefix is matched.
        assertTrue(((String) WizardRun.serverValue(server, "profile_image")).startsWith(server.imageUrl("profile-1002-")));
        // The camera's file is gone once the upload has finished.
        assertTrue(!new File(output.getPath()).exists());
    }

    @Test
    public void profileChecksHoldTheSave() throws Exception {
        StandInServer server = AppHost.reset();
        OnBoardingActivity activity = WizardRun.resumeAt(server, 3);
        OnBoardingCreatePatientProfileFragment page = WizardRun.page(activity, OnBoardingCreatePatientProfileFragment.class);
        View view = page.getView();
        final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_name_et).findViewById(R.id.et_field);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstName.getText().toString().equals("Walter");
            }
        });
        EditText phone = (EditText) view.findViewById(R.id.edit_profile_phone_et).findViewById(R.id.et_field);
        ((EditText) view.findViewById(R.id.edit_profile_feets_et)).setText("5");
        ((EditText) view.findViewById(R.id.edit_profile_inch_et)).setText("10");

        firstName.setText("");
        phone.setText("5035550123");
        view.findViewById(R.id.saveprofile_tv).performClick();
        // An empty first name shows the inline error view.
        assertTrue(view.findViewById(R.id.error_msg_tv).isShown());

        firstName.setText("Walter");
        phone.setText("503555");
        // Six digits are formatted as they are typed (503555 becomes 503-555), and the save
        // answers with the 10-digit alert.
        assertEquals("503-555", phone.getText().toString());
        view.findViewById(R.id.saveprofile_tv).performClick();
        assertEquals("Please enter a 10-digit phone number.", latestAlert());

        phone.setText("5035550123");
        ((RadioGroup) view.findViewById(R.id.radioSex)).clearCheck();
        view.findViewById(R.id.saveprofile_tv).performClick();
        assertEquals(activity.getString(R.string.gender_validation_text), latestAlert());

        // After the three refused saves, the server still has an empty mobile number and the
        // profile page is still in child_fragment, so none of them went through.
        shadowOf(getMainLooper()).idle();
        assertEquals("", WizardRun.serverValue(server, "mobile_number"));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.child_fragment)
                instanceof OnBoardingCreatePatientProfileFragment);
    }

    /**
     * Idles the main looper first so that an alert posted by the click exists, then returns its
     * message text.
     */
    private static String latestAlert() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A picture in the app's cache, as a gallery app would hand it back. */
    private static Uri picture(int width, int height) throws Exception {
        // Makes a solid-colour bitmap of the given size and saves it as JPEG under a fixed name in
        // the cache dir, so a later call overwrites it; copy reads the returned file Uri by its
        // path.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 160));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Copies the bytes in 4096-byte chunks until read returns -1 at end of file.
     */
    private static void copy(Uri from, File to) throws Exception {
        FileInputStream in = new FileInputStream(from.getPath());
        FileOutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    private static int readInt(byte[] bytes, int at) {
        // Reads big-endian: each byte is masked with 0xff so negative bytes don't spread sign
        // bits, then shifted into place, so bytes 00 00 00 C8 give 200.
        return (bytes[at] & 0xff) << 24 | (bytes[at + 1] & 0xff) << 16 | (bytes[at + 2] & 0xff) << 8 | (bytes[at + 3] & 0xff);
    }
}

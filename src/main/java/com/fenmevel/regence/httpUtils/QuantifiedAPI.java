/*
 * Builds the request bodies for the app's backend calls. Each static method copies its arguments,
 * bean fields or QCStore values into an org.json JSONObject, serializes it, runs the text through
 * AESUtils.encrypt and sends the result as the single form parameter EncryptedValue through
 * HttpUtility.get or post, with an endpoint key from HttpConstants. Responses go only to the
 * caller's callback; no method returns a value, and the only shared state is the logging tag.
 * Every method that takes a HealthAssessmentRequestModel, except the tip request, targets
 * KEY_REQUEST_SYMPTOM and differs only in what it puts under data. The four drug-database methods
 * instead pass plain RequestParams to dedicated HttpUtility calls.
 */
package com.fenmevel.regence.httpUtils;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenmevel.regence.model.AddMedicationBean;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.BPVAlues;
import com.fenmevel.regence.model.ChangeAccessKeyModel;
import com.fenmevel.regence.model.GetProfileBean;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.MedicineBean;
import com.fenmevel.regence.model.OnBordingCreatePatientAccBeans;
import com.fenmevel.regence.model.PinAutheticationModel;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.adapter.CircularGraphPagerAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.ui.fragment.ItemModel;
import com.fenmevel.regence.ui.fragment.NewAddMedication;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuantifiedAPI {
    /**
     * Tag used with LogQ.d to log the request JSON before it is encrypted. A few methods, such as
     * login and the PIN and password calls, do not make that log call.
     */
    private static String TAG_REQ = "VALIDREQUEST";

    /**
     * Sends the login credentials together with the device token from the store and a fixed
     * platform name. qcStore is read only for the device token.
     */
    public static void requestForLogin(String userId, String accesskey, QCStore qcStore,
                                       RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", userId);
            json.put("watchword", accesskey);
            String deviceToken = qcStore.getDeviceToken();
            // A null token is replaced by a fixed literal so device_id always carries a string.
            // Android's JSONObject.put with a null value removes the name instead of storing it,
            // so without this line the key would be missing from the payload.
            if(deviceToken == null){
                deviceToken = "abc";
            }
            json.put("device_id", deviceToken);
            json.put("device_type", "ANDROID");
            RequestParams requestParams = new RequestParams();
            // The whole JSON text becomes the value of one form field. The server receives only
            // EncryptedValue, so every key set above travels inside the encrypted payload and not
            // as a separate form field.
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            // The endpoint is chosen by the HttpConstants key. The callback receives the outcome
            // asynchronously through HttpUtility, and this method returns as soon as the call has
            // been handed over.
            HttpUtility.post(HttpConstants.KEY_REQUEST_LOGIN, requestParams, callback);
        } catch (JSONException e) {
            // If building the JSON throws, HttpUtility.post is never reached and the callback is
            // never invoked. A caller that waits on the callback gets neither a success nor a
            // failure in that case. The same holds for every catch in this class that wraps the
            // send call.
            LogQ.logException(e);
        }
    }

    /**
     * Ends the session on the server by sending only the access token. The user id is not part of
     * this payload.
     */
    public static void requestForLogOut(String accesstoken,
                                        RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accesstoken);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_LOGOUT, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Requests the health feed for one date. The caller supplies the date, but the slot is
     * computed from the device clock at the moment of the call.
     */
    public static void requestForFeed(String authToken, long userId, String date, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", authToken);
            json.put("user_id", userId);
            // Utils.getSlot reads the current time, so the slot reflects when the request is made,
            // not the date argument. A date for another day is still paired with the current slot.
            json.put("slot", Utils.getSlot(Calendar.getInstance()));
            json.put("date", date);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            // The feed is fetched with GET, yet it carries the same encrypted parameter as the
            // POST calls. How HttpUtility attaches it to the request is decided there.
            HttpUtility.get(HttpConstants.KEY_REQUEST_GET_MY_HEALTH, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches the profile of the given user with GET, sending the access token and user id.
     */
    public static void requestForGetProfile(String access_token,
                                            long userId, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", access_token);
            json.put("user_id", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GET_PROFILE, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Saves profile edits. Identity and personal fields are nested under a user object, while zip
     * code, city and state sit at the top level next to the token and user id.
     */
    public static void requestForEditProfile(String accessToken, long userId,
                                             GetProfileBean profileBean,
                                             RequestCallback callback) {
        JSONObject json = new JSONObject();
        // Holds the fields that end up under the user key. Any bean getter that returns null drops
        // its key here, because put with null removes the name.
        JSONObject profilejson = new JSONObject();
        try {
            profilejson.put("first_name", profileBean.getFirst_name());
            profilejson.put("last_name", profileBean.getLast_name());
            // Both the old and the new email are sent, so the server receives the previous address
            // alongside the one being set.
            profilejson.put("old_email", profileBean.getOld_email());
            profilejson.put("email", profileBean.getEmail());
            profilejson.put("mobile_number", profileBean.getMobile_number());
            profilejson.put("address", profileBean.getAddress());
            profilejson.put("height", profileBean.getHeight());
            profilejson.put("dob", profileBean.getDob());
            profilejson.put("gender", profileBean.getGender());
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // Zip code, city and state are written to the outer object, not to profilejson. Moving
            // them into the nested object changes the shape the server receives.
            json.put("zip_code", profileBean.getZip_code());
            json.put("city", profileBean.getCity());
            json.put("state", profileBean.getState());
            // The nested object is attached after all of its fields are set. This call stores
            // profilejson itself, so later puts to profilejson would still be visible in the
            // serialized text.
            json.put("user", profilejson);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_EDIT_PROFILE, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Asks for a password reset using only the email address. No access token is sent, so this
     * works for a user who is not logged in.
     */
    public static void reqeustForResetPassword(String emailId, RequestCallback
            callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", emailId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_RESET_PASSWORD, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches the user's care team with GET, sending only the access token and user id.
     */
    public static void requestForCareTeam(String access_token, long userId,
                                          RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", access_token);
            json.put("user_id", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_CARE_TEAM, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends a reply message. from_persona always equals user_id, so the sender is the logged-in
     * user. parent_id takes messageId, which ties the reply to an earlier message.
     */
    public static void sendMessage(String mailTo, long personaUserId,
                                   String subject, String message, String
                                           accessToken, long userId, int messageId, RequestCallback
                                           callback) {
        JSONObject json = new JSONObject();
        try {
            // toUser carries the recipient address, while to_persona carries the recipient's
            // numeric user id. Both identify the recipient.
            json.put("toUser", mailTo);
            json.put("subject", subject);
            json.put("body", message);
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("parent_id", messageId);
            json.put("to_persona", personaUserId);
            json.put("from_persona", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_SEND_MESSAGE, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Builds the same payload as sendMessage and posts it to the same endpoint. Only the parameter
     * order differs: the parent id comes last, after the callback.
     */
    public static void sendNewMessage(String mailTo, long personaUserId, String
            subject, String message,
                                      String accessToken, long userId,
                                      RequestCallback callback, int parentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("toUser", mailTo);
            json.put("subject", subject);
            json.put("body", message);
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // parent_id comes from the trailing parentId argument. A caller that means to start a
            // thread passes whatever value the server treats as having no parent.
            json.put("parent_id", parentId);
            json.put("to_persona", personaUserId);
            json.put("from_persona", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_SEND_MESSAGE, requestParams,
                    callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Lists messages page by page. accounttype is sent as label, and offset and limit pass through
     * unchanged. For example, offset 20 with limit 10 asks for the third page of ten.
     */
    public static void requestForGetMessage(String access_token,
                                            String accounttype, int offset,
                                            int limit, long userId, String keyword, RequestCallback
                                                    callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", access_token);
            json.put("user_id", userId);
            json.put("label", accounttype);
            json.put("offset", offset);
            json.put("limit", limit);
            // A null keyword removes the keyword key, because put with null removes the name. An
            // empty string is still sent as an empty value.
            json.put("keyword", keyword);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_GETALL_MESSAGE, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Opens one message thread. mainParentId is sent as message_id and messageType as label.
     */
    public static void requestForReadMessage(String accessToken, long userId,
                                             String messageType, int mainParentId, RequestCallback
                                                     callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("message_id", mainParentId);
            json.put("label", messageType);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_GET_MESSAGE, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Moves the listed messages to the archive. The ids are unboxed into an int array and then
     * copied into a JSON array under messages, together with the label.
     */
    public static void requestForArchiveMessage(String accessToken,
                                                ArrayList<Integer> messageid,
                                                long userId, String
                                                        messageType, RequestCallback
                                                        callback) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // This conversion runs outside the try. A null list or a null element throws
        // NullPointerException straight to the caller, and no request is sent.
        int[] deleteposition = convertIntegers(messageid);
        for (int aDeleteposition : deleteposition) {
            jsonArray.put(aDeleteposition);
        }
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("messages", jsonArray);
            json.put("label", messageType);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ARCHIVE_MESSAGE, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Restores archived messages to the inbox. The ids go under restore_message_id and the request
     * is a GET. Unlike the archive call, no label key is written.
     */
    public static void requestForArchiveMessageToInbox(String accessToken,
                                                       ArrayList<Integer> messageid,
                                                       long userId, String
                                                               messageType,
                                                       RequestCallback
                                                               callback) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The same unboxing as in the archive call, also outside the try, so a null element stops
        // the method before any request is sent.
        int[] deleteposition = convertIntegers(messageid);
        for (int aDeleteposition : deleteposition) {
            jsonArray.put(aDeleteposition);
        }
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // The ids are sent in list order. Duplicate ids are copied as given, for example [3,
            // 3] gives [3,3].
            json.put("restore_message_id", jsonArray);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_ARCHIVE_MESSAGE_TO_INBOX, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Unboxes a list of Integer into a new int array of the same length, walking the list with its
     * iterator. For example, [4, 9] gives {4, 9} and an empty list gives a zero-length array. A
     * null list or a null element throws NullPointerException.
     */
    public static int[] convertIntegers(ArrayList<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            // Unboxing happens at this assignment, so a null element fails here. The loop is
            // bounded by the array length, which is fixed from size() before iterating.
            ret[i] = iterator.next();
        }

        return ret;
    }

    /**
     * Requests the medication list with offset 0 and limit 100 in a single call. No further pages
     * are requested here, so any item past the first 100 is not asked for.
     */
    public static void requestForMedicationList(String accessToken,
                                                long userId,
                                                RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("limit", 100);
            json.put("offset", 0);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_GETMEDICATIONLIST_MESSAGE,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Deletes a medication. The deletion date and slot are stamped from the device clock at call
     * time, not supplied by the caller.
     */
    public static void requestForRemove(String accessToken, long userId,
                                        int medicineId, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("medication_id", medicineId);
            // Today's date and the current slot are computed separately. A call made across
            // midnight could in principle pair them from different moments.
            json.put("deleted_date", Utils.getTodaysDate());
            json.put("deleted_slot", Utils.getSlot(Calendar
                    .getInstance()));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_REMOVE_MEDICATIONLIST_MESSAGE,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches medicine tracking for one calendar day. The date string is widened into a time
     * window on the same day.
     */
    public static void requestForMedicineTrackingStatus(String accessToken,
                                                        long userId, String
                                                                date, RequestCallback
                                                                callbackListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // The window runs from 04:00 to 23:59 of the given day. For a date string D the
            // payload holds "D 04:00:00" and "D 23:59:00", so readings before four in the morning
            // fall outside it. The date must be in the format the server expects, since it is
            // concatenated as is.
            json.put("start_date", date +
                    " 04:00:00");
            json.put("end_date", date + " 23:59:00");
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_MEDICATION_MESSAGE,
                    requestParams, callbackListener);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }


    /**
     * Same request and endpoint as requestForMedicineTrackingStatus, but the window starts on
     * startdate and ends on enddate. This allows a range that spans more than one day.
     */
    public static void requestForMedicineTrackingStatusOnedayBefore
            (String accessToken, long userId, String startdate, String enddate,
             RequestCallback callbackListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // The fixed times match the single-day version: the range is startdate at 04:00:00
            // through enddate at 23:59:00.
            json.put("start_date", startdate +
                    " 04:00:00");
            json.put("end_date", enddate + " 23:59:00");
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_MEDICATION_MESSAGE,
                    requestParams, callbackListener);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Posts email and watchword from the model to the PIN authentication endpoint. It sends no
     * user id or PIN, unlike requestForPinAuthtetication.
     */
    public static void requestForPinValue(PinAutheticationModel
                                                  pinAutheticationModel,
                                          RequestCallback callbackListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", pinAutheticationModel.getEmail());
            json.put("watchword", pinAutheticationModel.getWatchword());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_PIN_AUTHTENTICATION, requestParams, callbackListener);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }


    /**
     * Uses the same endpoint key as requestForPinValue but sends user_id, pin and key instead of
     * credentials. The two calls differ only by which fields are present.
     */
    public static void requestForPinAuthtetication(PinAutheticationModel
                                                           pinAutheticationModel,
                                                   RequestCallback callbackListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", pinAutheticationModel.getUser_id());
            json.put("pin", pinAutheticationModel.getPin());
            json.put("key", pinAutheticationModel.getKey());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_PIN_AUTHTENTICATION, requestParams, callbackListener);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Logs in with a PIN on a separate endpoint. Besides pin, key and user id it sends the device
     * type and device id taken from the model.
     */
    public static void requestForMatchPin(PinAutheticationModel
                                                  pinAutheticationModel,
                                          RequestCallback callbackListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("pin", pinAutheticationModel.getPin());
            json.put("key", pinAutheticationModel.getKey());
            json.put("user_id", pinAutheticationModel.getUser_id());
            json.put("device_type", pinAutheticationModel.getDevice_type());
            json.put("device_id", pinAutheticationModel.getDevice_id());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_PIN_LOGIN_AUTHTENTICATION, requestParams, callbackListener);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Completes the patient profile during onboarding. All fields come from the bean, including
     * the token and user id, and any null getter drops its key.
     */
    public static void requestOnBordCreatePatientProfile(OnBordingCreatePatientAccBeans
                                                                 onBoardCreateProfile,
                                                         RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", onBoardCreateProfile.getAccess_token());
            json.put("user_id", onBoardCreateProfile.getUser_id());
            json.put("first_name", onBoardCreateProfile.getFirst_name());
            json.put("last_name", onBoardCreateProfile.getLast_name());
            json.put("mobile_number", onBoardCreateProfile.getMobile_number());
            json.put("height", onBoardCreateProfile.getHeight());
            json.put("gender", onBoardCreateProfile.getGender());
            json.put("dob", onBoardCreateProfile.getDob());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ONBOARDING_PATIENT_PROFILE, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Checks a patient's identity using member id and date of birth only. No token is sent, so
     * this can run before the user has an account session.
     */
    public static void requestAuthenticatePatient(String memberid, String
            dob, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("member_id", memberid);
            json.put("dob", dob);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_AUTHENTICATE_PATIENT, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Reads the onboarding status for a member with GET. It uses the same endpoint key that
     * onBordingStatusUpdateonServer posts to.
     */
    public static void onBordingStatus(String memberid, String dob, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("member_id", memberid);
            json.put("dob", dob);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_ONBOARDING_STATUS, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Writes the onboarding status with POST to the same endpoint key as onBordingStatus. The
     * status field is what separates it from the read.
     */
    public static void onBordingStatusUpdateonServer(AuthenticatedUserInfoBean authUserInfoBean,
                                                     RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("member_id", authUserInfoBean.getMember_id());
            json.put("dob", authUserInfoBean.getDob());
            json.put("status", authUserInfoBean.getStatus());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ONBOARDING_STATUS, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Creates the patient account. It sends member id and date of birth together with the chosen
     * email, watchword and the device fields, all taken from one bean.
     */
    public static void requestPatientRegistration(AuthenticatedUserInfoBean authBeans,
                                                  RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("member_id", authBeans.getMember_id());
            json.put("dob", authBeans.getDob());
            json.put("email", authBeans.getEmail());
            json.put("watchword", authBeans.getWatchword());
            json.put("device_id", authBeans.getDevice_id());
            json.put("device_type", authBeans.getDevice_type());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ONBOARDING_CREATE_PATIENT, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends one health-assessment answer. stage and step locate the question in the flow, and data
     * carries the question id, the answer id and an optional reminder time.
     */
    public static void requestForSymptom(HealthAssessmentRequestModel hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            // When the model has no data, data is sent as an empty object rather than left out, so
            // the server still receives the data key.
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("questionid", hAssSymptomsRequestModel.getData().getQuestionid());
                questionData.put("answerid", hAssSymptomsRequestModel.getData().getAnswerid());
                // If done later then get the date time and add it in questionData object into the key reminder_time

                if (hAssSymptomsRequestModel.getData().getQuestionid().equals("Q0127")) {
                    questionData.put("reminder_time", hAssSymptomsRequestModel.getData()
                            .getReminder_time());
                } else {
                    if (!hAssSymptomsRequestModel.getData().getReminder_time().equals("")) {
                        // Reminder for the doctor appointment.
                        questionData.put("doctor_appointment_time",
                                hAssSymptomsRequestModel.getData().getReminder_time());
                        // device_time is added only together with doctor_appointment_time, so the
                        // two are present or absent as a pair.
                        questionData.put("device_time",
                                hAssSymptomsRequestModel.getData().getDevice_time());
                    }
                }
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends an answer that carries an arrived and left time pair. The pair is wrapped in a
     * one-element array under arrived_left_time.
     */
    public static void requestForSymptomDoubledateTypeQuestion(HealthAssessmentRequestModel
                                                                       hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        JSONObject dateArriveLeftObj = new JSONObject();
        JSONArray daobleDateQuestion = new JSONArray();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("questionid", hAssSymptomsRequestModel.getData().getQuestionid());
                questionData.put("answerid", hAssSymptomsRequestModel.getData().getAnswerid());
                // Arrived and left time pair.
                if ((hAssSymptomsRequestModel.getData().getArrived_time() != null) &&
                        (hAssSymptomsRequestModel.getData().getLeft_time() != null)) {
                    dateArriveLeftObj.put("arrived_time", hAssSymptomsRequestModel.getData()
                            .getArrived_time().trim());
                    dateArriveLeftObj.put("left_time", hAssSymptomsRequestModel.getData().getLeft_time().trim());
                }
                // The object is appended even when the null check failed. A missing time therefore
                // sends arrived_left_time as [{}], an array holding one empty object, not an empty
                // array.
                daobleDateQuestion.put(dateArriveLeftObj);
                questionData.put("arrived_left_time", daobleDateQuestion);
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));

            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }


    // Request Data For Tip Helpful API.
    public static void requestTipHelpFullApi(HealthAssessmentRequestModel response,
                                             RequestCallback callback) {
        // Records whether a health-assessment tip was helpful, with the message id. Unlike the
        // symptom calls, questionid and answerid sit at the top level rather than under data.
        try {
            JSONObject json = new JSONObject();
            // Calling toString on the token throws NullPointerException when the model has no
            // token. Only JSONException is caught, so that case leaves the method and no request
            // is sent.
            json.put("access_token", response.getAccess_token().toString());
            json.put("user_id", response.getUser_id());
            json.put("ha_helpful_tip_status", response.getHa_helpful_tip_status());
            json.put("messageid", response.getMessageid());
            if (response.getData() != null) {
                json.put("questionid", response.getData().getQuestionid());
                json.put("answerid", response.getData().getAnswerid());
            }
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_RECORD_HA_TIP, requestParams, callback);
        } catch (JSONException e) {
            // Only JSONException is handled; it is printed with printStackTrace instead of going
            // through LogQ like the rest of the class.
            e.printStackTrace();
        }
    }

    /**
     * Sends a medication step of the assessment. Besides the question and answer it carries the
     * slot, the completion flag, the added date, and the taken and missed medicine lists.
     */
    public static void requestForMedicationSymptom(HealthAssessmentRequestModel
                                                           hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        JSONArray medicineTakenList = new JSONArray();
        JSONArray medicineMissedList = new JSONArray();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("questionid", hAssSymptomsRequestModel.getData().getQuestionid());
                questionData.put("answerid", hAssSymptomsRequestModel.getData().getAnswerid());
                questionData.put("isComplete", hAssSymptomsRequestModel.getData().getIsComplete());
                questionData.put("slot", hAssSymptomsRequestModel.getData().getSlot());
                questionData.put("added_date", hAssSymptomsRequestModel.getData().getAdded_date());
            }
            // The lists are read only when the data object is present, as in the block above.
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_missed_list() != null) {
                // Each element is copied one by one into the JSON array. An empty list sends an
                // empty array, while a null list leaves the key out entirely.
                for (int i = 0; i < hAssSymptomsRequestModel
                        .getData().getMedicine_missed_list().size(); i++) {
                    medicineMissedList.put(hAssSymptomsRequestModel.getData()
                            .getMedicine_missed_list().get(i));
                }
                questionData.put("medicine_missed_list", medicineMissedList);
            }
            // The taken list follows the same rule as the missed list: null omits
            // medicine_taken_list, and empty sends [].
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_taken_list() != null) {
                for (int i = 0; i < hAssSymptomsRequestModel
                        .getData().getMedicine_taken_list().size(); i++) {
                    medicineTakenList.put(hAssSymptomsRequestModel.getData()
                            .getMedicine_taken_list().get(i));
                }
                questionData.put("medicine_taken_list", medicineTakenList);
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM,
                    requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }

    }

    /**
     * Sends the first medication step. Only slot and added date go with the lists; no question id,
     * answer id or completion flag is written.
     */
    public static void requestForMedicationFirstTimeSymptom
            (HealthAssessmentRequestModel hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        JSONArray medicineTakenList = new JSONArray();
        JSONArray medicineMissedList = new JSONArray();

        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("slot", hAssSymptomsRequestModel.getData().getSlot());
                questionData.put("added_date", hAssSymptomsRequestModel.getData()
                        .getAdded_date());
            }
            // Same checked getData() access as in requestForMedicationSymptom.
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_missed_list() != null) {
                // Copies the missed list element by element; when the list is null the
                // medicine_missed_list key is not written.
                for (int i = 0; i < hAssSymptomsRequestModel.getData()
                        .getMedicine_missed_list().size(); i++) {
                    medicineMissedList.put(hAssSymptomsRequestModel.getData().
                            getMedicine_missed_list().get(i));
                }
                questionData.put("medicine_missed_list", medicineMissedList);
            }
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_taken_list() != null) {
                for (int i = 0; i < hAssSymptomsRequestModel.getData()
                        .getMedicine_taken_list().size(); i++) {
                    medicineTakenList.put(hAssSymptomsRequestModel.getData()
                            .getMedicine_taken_list().get(i));
                }
                questionData.put("medicine_taken_list", medicineTakenList);
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends a later medication step. Besides the fields and lists used by the other medication
     * steps it adds a type field and, when given, the ids of medicines that need a refill.
     */
    public static void requestForMedicationTrailSymptom(HealthAssessmentRequestModel
                                                                hAssSymptomsRequestModel,
                                                        ArrayList<Integer> refileList,
                                                        RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray medicineTakenList = new JSONArray();
        JSONArray medicineMissedList = new JSONArray();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("questionid", hAssSymptomsRequestModel.getData().getQuestionid());
                questionData.put("answerid", hAssSymptomsRequestModel.getData().getAnswerid());
                questionData.put("type", hAssSymptomsRequestModel.getData().getType());
                questionData.put("slot", hAssSymptomsRequestModel.getData().getSlot());
                questionData.put("isComplete", hAssSymptomsRequestModel.getData().getIsComplete());
                questionData.put("added_date", hAssSymptomsRequestModel.getData().getAdded_date());
            }
            // Same checked getData() access as in the other medication steps.
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_missed_list() != null) {
                for (int i = 0; i < hAssSymptomsRequestModel.getData().
                        getMedicine_missed_list().size(); i++) {
                    medicineMissedList.put(hAssSymptomsRequestModel.getData()
                            .getMedicine_missed_list().get(i));
                }
                questionData.put("medicine_missed_list", medicineMissedList);
            }
            if (hAssSymptomsRequestModel.getData() != null && hAssSymptomsRequestModel.getData().getMedicine_taken_list() != null) {
                for (int i = 0; i < hAssSymptomsRequestModel.getData()
                        .getMedicine_taken_list().size(); i++) {
                    medicineTakenList.put(hAssSymptomsRequestModel.getData().
                            getMedicine_taken_list().get(i));
                }
                questionData.put("medicine_taken_list", medicineTakenList);
            }
            // A null refileList omits aggregate_refill_medication_id, while an empty list sends an
            // empty array. The ids are copied in order, so [7, 12] becomes [7,12].
            if (refileList != null) {
                for (int i = 0; i < refileList.size(); i++) {
                    jsonArray.put(refileList.get(i));
                }
                questionData.put("aggregate_refill_medication_id",
                        jsonArray);
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends a blood-pressure question answer. The question fields are written only when data
     * exists.
     */
    public static void requestForBP(HealthAssessmentRequestModel hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();

        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("questionid", hAssSymptomsRequestModel.getData()
                        .getQuestionid());
                questionData.put("answerid", hAssSymptomsRequestModel.getData().getAnswerid());
                questionData.put("isComplete", hAssSymptomsRequestModel.getData().getIsComplete());
            }

            // allow_recording is written only when it equals exactly 1. Any other value, including
            // 0, leaves the key out of data.
            if (hAssSymptomsRequestModel.getAllow_recording() == 1) {
                questionData.put("allow_recording", hAssSymptomsRequestModel.getAllow_recording());
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Reports a skipped blood-pressure reading. The skip flag, the slot and the day come from the
     * nested data object.
     */
    public static void requestForBPSkip(HealthAssessmentRequestModel hAssSymptomsRequestModel,
                                        RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("bp_skip", hAssSymptomsRequestModel.getData()
                        .getBp_skip());
                questionData.put("slot", hAssSymptomsRequestModel.getData().getSlot());
                questionData.put("day", hAssSymptomsRequestModel.getData().getDay());
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }

    }

    /**
     * Reports a skipped weight reading. It has the same shape as the blood-pressure skip, with
     * weight_skip in place of bp_skip.
     */
    public static void requestForWeightSkip(HealthAssessmentRequestModel hAssSymptomsRequestModel,
                                            RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                questionData.put("weight_skip", hAssSymptomsRequestModel.getData()
                        .getWeight_skip());
                questionData.put("slot", hAssSymptomsRequestModel.getData().getSlot());
                questionData.put("day", hAssSymptomsRequestModel.getData().getDay());
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends blood-pressure readings. The JSON shape depends on how many readings mBPList holds,
     * and the slot and day come from the top-level model rather than from its data object.
     */
    public static void requestForBPMessurment(HealthAssessmentRequestModel
                                                      hAssSymptomsRequestModel,
                                              ArrayList<BPVAlues> mBPList, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONArray bpjsonArray = new JSONArray();
        JSONObject bpVal = new JSONObject();
        try {
            // Exactly two readings go into a bp_values array. Exactly one reading is sent as flat
            // systolic_bp and diastolic_bp fields. Zero readings, or three or more, write no data
            // key at all. For example, three readings produce a payload with only token, user id,
            // stage and step.
            if (mBPList.size() > 0) {
                if (mBPList.size() == 2) {
                    for (int i = 0; i < mBPList.size(); i++) {
                        JSONObject questionData = new JSONObject();
                        questionData.put("systolic_bp", mBPList.get(i).getSystolic_bp());
                        questionData.put("diastolic_bp", mBPList.get(i).getDiastolic_bp());
                        bpjsonArray.put(questionData);
                    }
                    bpVal.put("bp_values", bpjsonArray);
                    // When allow_recording is anything but 1, the slot and day are sent; when it
                    // is 1, only allow_recording is sent and slot and day are left out.
                    if (hAssSymptomsRequestModel.getAllow_recording() != 1) {
                        bpVal.put("slot", hAssSymptomsRequestModel.getSlot());
                        bpVal.put("day", hAssSymptomsRequestModel.getDay());
                    } else {
                        bpVal.put("allow_recording", hAssSymptomsRequestModel.getAllow_recording());
                    }
                    json.put("data", bpVal);
                } else if (mBPList.size() == 1) {
                    JSONObject questionData = new JSONObject();
                    // This loop always runs exactly once, because this branch is entered only when
                    // the size is 1.
                    for (int i = 0; i < mBPList.size(); i++) {
                        questionData.put("systolic_bp", mBPList.get(i).getSystolic_bp());
                        questionData.put("diastolic_bp", mBPList.get(i).getDiastolic_bp());
                    }
                    if (hAssSymptomsRequestModel.getAllow_recording() != 1) {
                        questionData.put("slot", hAssSymptomsRequestModel
                                .getSlot());
                        questionData.put("day", hAssSymptomsRequestModel.getDay());
                    } else {
                        questionData.put("allow_recording", hAssSymptomsRequestModel
                                .getAllow_recording());
                    }
                    json.put("data", questionData);
                }
            }
            // These fields are written in every case, even when no data was added. A null mBPList,
            // however, throws NullPointerException at the size check before any of this runs.
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends a weight answer. At step 1 the weight value itself is left out, and every other step
     * includes patient_weight.
     */
    public static void requestForWeight(HealthAssessmentRequestModel hAssSymptomsRequestModel,
                                        RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                if (hAssSymptomsRequestModel.getStep() != 1) {
                    questionData.put("patient_weight", hAssSymptomsRequestModel
                            .getData().getPatient_weight());
                }
                // Both branches send slot and day from data; the only difference is that
                // allow_recording is added when it equals 1.
                if (hAssSymptomsRequestModel.getAllow_recording() != 1) {
                    questionData.put("slot", hAssSymptomsRequestModel.
                            getData().getSlot());
                    questionData.put("day", hAssSymptomsRequestModel.getData().getDay());
                } else {
                    questionData.put("slot", hAssSymptomsRequestModel.
                            getData().getSlot());
                    questionData.put("day", hAssSymptomsRequestModel.getData().getDay());
                    questionData.put("allow_recording", hAssSymptomsRequestModel.getAllow_recording());
                }
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    // Update care team in Onboarding process.
    public static void requestNewOnBordUpdateCareGiver(String accesstoken, long
            userid, ArrayList<ItemModel> doctorList,
                                                       ArrayList<ItemModel> careMemberList,
                                                       ArrayList<ItemModel> pharmacyList,
                                                       RequestCallback callback) {

        // Updates the care team during onboarding from three ItemModel lists. Each list becomes a
        // JSON array of member objects, and all three arrays are sent even when a list is null.
        JSONObject jsonObject = new JSONObject();
        JSONArray doctorlistJsonArray = new JSONArray();
        JSONArray careMemberListJsonArray = new JSONArray();
        JSONArray pharmacyJsonArray = new JSONArray();
        // A null careMemberList leaves the array empty, so care_members is sent as [].
        if (careMemberList != null) {

            for (int i = 0; i < careMemberList.size(); i++) {
                JSONObject caremember = new JSONObject();
                try {
                    caremember.put("first_name", careMemberList.get(i).getFirst_name());
                    caremember.put("last_name", careMemberList.get(i).getLast_name());
                    caremember.put("mobile_number", careMemberList.get(i).
                            getMobile_number());
                    // The null check only makes the intent explicit; put with null would drop the
                    // zip_code key anyway.
                    if (careMemberList.get(i).getZip_code() != null) {
                        caremember.put("zip_code", careMemberList.get(i).getZip_code());
                    }
                    caremember.put("state", careMemberList.get(i).getState());
                    caremember.put("address", careMemberList.get(i).getAddress());
                    caremember.put("city", careMemberList.get(i).getCity());
                    caremember.put("role", careMemberList.get(i).getRole());
                    caremember.put("designation", careMemberList.get(i).getDesignation());
                    caremember.put("role_description", careMemberList.get(i).
                            getRole_description());
                    // A careteam_id of 0 is treated as absent and left out. Any other value,
                    // including negatives, is sent.
                    if (careMemberList.get(i).getCareteam_id() != 0) {
                        caremember.put("careteam_id", careMemberList.get(i).
                                getCareteam_id());
                    }
                    careMemberListJsonArray.put(caremember);

                } catch (JSONException e) {
                    // A failure on one member is logged and that member is skipped while the loop
                    // continues, so the array can end up shorter than the list.
                    LogQ.logException(e);
                }
            }
        }
        // Each iteration reads its fields from element i.
        if (pharmacyList != null && pharmacyList.size() > 0) {
            for (int i = 0; i < pharmacyList.size(); i++) {
                JSONObject pharmacy = new JSONObject();
                try {
                    assert careMemberList != null;
                    // A pharmacy has a single name field, filled from first name. No last name,
                    // role or designation is sent for it.
                    pharmacy.put("name", pharmacyList.get(i).getFirst_name());
                    pharmacy.put("mobile_number", pharmacyList.get(i).
                            getMobile_number());
                    if (pharmacyList.get(i).getZip_code() != null) {
                        pharmacy.put("zip_code", pharmacyList.get(i).getZip_code());
                    }
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("city", pharmacyList.get(i).getCity());
                    pharmacy.put("address", pharmacyList.get(i).getAddress());
                    if (pharmacyList.get(i).getCareteam_id() != 0) {
                        pharmacy.put("careteam_id", pharmacyList.get(i).getCareteam_id());
                    }
                    pharmacyJsonArray.put(pharmacy);

                } catch (JSONException | IndexOutOfBoundsException e) {
                    // The catch also covers IndexOutOfBoundsException. One bad pharmacy entry is
                    // logged and skipped, and the remaining entries are still added.
                    LogQ.logException(e);
                }
            }
        }
        // Doctors carry name, phone, address fields and an optional careteam_id, but no role
        // fields. The same rule leaves out a careteam_id of 0.
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                JSONObject doctorjsonObject = new JSONObject();
                try {
                    doctorjsonObject.put("first_name", doctorList.get(i).getFirst_name());
                    doctorjsonObject.put("last_name", doctorList.get(i).getLast_name());
                    doctorjsonObject.put("mobile_number", doctorList.get(i).
                            getMobile_number());
                    if (doctorList.get(i).getZip_code() != null) {
                        doctorjsonObject.put("zip_code", doctorList.get(i).getZip_code());
                    }
                    doctorjsonObject.put("state", doctorList.get(i).getState());
                    doctorjsonObject.put("address", doctorList.get(i).getAddress());
                    doctorjsonObject.put("city", doctorList.get(i).getCity());
                    if (doctorList.get(i).getCareteam_id() != 0) {
                        doctorjsonObject.put("careteam_id", doctorList.get(i).
                                getCareteam_id());
                    }
                    doctorlistJsonArray.put(doctorjsonObject);
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }

        // The three arrays are attached under fixed keys in every case. A request that has no
        // doctors still sends doctors as an empty array.
        try {
            jsonObject.put("access_token", accesstoken);
            jsonObject.put("user_id", userid);
            jsonObject.put("doctors", doctorlistJsonArray);
            jsonObject.put("care_members", careMemberListJsonArray);
            jsonObject.put("pharmacy", pharmacyJsonArray);
            LogQ.d(TAG_REQ, jsonObject.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(jsonObject
                    .toString()));
            // Updating goes to KEY_REQUEST_UPDATE_CARE_TEAM. requestNewOnBordAddCareGiver builds
            // the same body but posts it to the onboarding add endpoint.
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_CARE_TEAM, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }


    // ADD care team in Onboarding process.
    public static void requestNewOnBordAddCareGiver(String accesstoken, long userid,
                                                    ArrayList<ItemModel> doctorList,
                                                    ArrayList<ItemModel> careMemberList,
                                                    ArrayList<ItemModel> pharmacyList,
                                                    RequestCallback callback) {

        // Adds a care team during onboarding. The body is identical to
        // requestNewOnBordUpdateCareGiver, and only the endpoint key differs.
        JSONObject jsonObject = new JSONObject();
        JSONArray doctorlistJsonArray = new JSONArray();
        JSONArray careMemberListJsonArray = new JSONArray();
        JSONArray pharmacyJsonArray = new JSONArray();
        if (careMemberList != null) {

            for (int i = 0; i < careMemberList.size(); i++) {
                JSONObject caremember = new JSONObject();
                try {
                    caremember.put("first_name", careMemberList.get(i).getFirst_name());
                    caremember.put("last_name", careMemberList.get(i).getLast_name());
                    caremember.put("mobile_number", careMemberList.get(i).
                            getMobile_number());
                    if (careMemberList.get(i).getZip_code() != null) {
                        caremember.put("zip_code", careMemberList.get(i).getZip_code());
                    }
                    caremember.put("state", careMemberList.get(i).getState());
                    caremember.put("address", careMemberList.get(i).getAddress());
                    caremember.put("city", careMemberList.get(i).getCity());
                    caremember.put("role", careMemberList.get(i).getRole());
                    caremember.put("designation", careMemberList.get(i)
                            .getDesignation());
                    caremember.put("role_description", careMemberList.get(i).
                            getRole_description());
                    // As in the update call, a careteam_id of 0 means no id is sent for this
                    // member.
                    if (careMemberList.get(i).getCareteam_id() != 0) {
                        caremember.put("careteam_id", careMemberList.get(i).
                                getCareteam_id());
                    }
                    careMemberListJsonArray.put(caremember);

                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }
        // As in the update request, every pharmacy entry reads its fields from element i.
        if (pharmacyList != null && pharmacyList.size() > 0) {
            for (int i = 0; i < pharmacyList.size(); i++) {
                JSONObject pharmacy = new JSONObject();
                try {
                    assert careMemberList != null;
                    // The pharmacy name again comes from first name, and a careteam_id of 0 is
                    // omitted.
                    pharmacy.put("name", pharmacyList.get(i).getFirst_name());
                    pharmacy.put("mobile_number", pharmacyList.get(i).
                            getMobile_number());
                    if (pharmacyList.get(i).getZip_code() != null) {
                        pharmacy.put("zip_code", pharmacyList.get(i).getZip_code());
                    }
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("city", pharmacyList.get(i).getCity());
                    pharmacy.put("address", pharmacyList.get(i).getAddress());
                    if (pharmacyList.get(i).getCareteam_id() != 0) {
                        pharmacy.put("careteam_id", pharmacyList.get(i).getCareteam_id());
                    }
                    pharmacyJsonArray.put(pharmacy);

                } catch (JSONException | IndexOutOfBoundsException e) {
                    // A failing pharmacy entry is logged and skipped; the other entries are
                    // unaffected.
                    LogQ.logException(e);
                }
            }
        }
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                JSONObject doctorjsonObject = new JSONObject();
                try {
                    doctorjsonObject.put("first_name", doctorList.get(i).getFirst_name());
                    doctorjsonObject.put("last_name", doctorList.get(i).getLast_name());
                    doctorjsonObject.put("mobile_number", doctorList.get(i).
                            getMobile_number());
                    if (doctorList.get(i).getZip_code() != null) {
                        doctorjsonObject.put("zip_code", doctorList.get(i).getZip_code());
                    }
                    doctorjsonObject.put("state", doctorList.get(i).getState());
                    doctorjsonObject.put("address", doctorList.get(i).getAddress());
                    doctorjsonObject.put("city", doctorList.get(i).getCity());
                    // A doctor's careteam_id is written only when it is non-zero.
                    if (doctorList.get(i).getCareteam_id() != 0) {
                        doctorjsonObject.put("careteam_id", doctorList.get(i).
                                getCareteam_id());
                    }
                    doctorlistJsonArray.put(doctorjsonObject);
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }

        try {
            jsonObject.put("access_token", accesstoken);
            jsonObject.put("user_id", userid);
            jsonObject.put("doctors", doctorlistJsonArray);
            jsonObject.put("care_members", careMemberListJsonArray);
            jsonObject.put("pharmacy", pharmacyJsonArray);
            LogQ.d(TAG_REQ, jsonObject.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(jsonObject
                    .toString()));
            // The assembled body goes to the onboarding add-caregiver endpoint.
            HttpUtility.post(HttpConstants.KEY_REQUEST_ONBOARDING_ADD_CAREGIVER, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    // Request for Create Care Team and Doctor Profile
    public static void requestOnBordAddCareGiver(String accesstoken, long userid,
                                                 ArrayList<OnBordingCreatePatientAccBeans> doctorList,
                                                 ArrayList<OnBordingCreatePatientAccBeans> careMemberList,
                                                 ArrayList<OnBordingCreatePatientAccBeans> pharmacyList,
                                                 RequestCallback callback) {

        // Adds caregivers from OnBordingCreatePatientAccBeans lists. No entry of any kind carries
        // careteam_id, so every entry is sent as a new member.
        JSONObject jsonObject = new JSONObject();
        JSONArray doctorlistJsonArray = new JSONArray();
        JSONArray careMemberListJsonArray = new JSONArray();
        JSONArray pharmacyJsonArray = new JSONArray();
        // A null list leaves its array empty, as in the ItemModel versions.
        if (careMemberList != null) {

            for (int i = 0; i < careMemberList.size(); i++) {
                JSONObject caremember = new JSONObject();
                try {
                    caremember.put("first_name", careMemberList.get(i).getFirst_name());
                    caremember.put("last_name", careMemberList.get(i).getLast_name());
                    caremember.put("mobile_number", careMemberList.get(i).
                            getMobile_number());
                    if (careMemberList.get(i).getZip_code() != null) {
                        caremember.put("zip_code", careMemberList.get(i).getZip_code());
                    }
                    caremember.put("state", careMemberList.get(i).getState());
                    caremember.put("address", careMemberList.get(i).getAddress());
                    caremember.put("city", careMemberList.get(i).getCity());
                    caremember.put("role", careMemberList.get(i).getRole());
                    caremember.put("designation", careMemberList.get(i)
                            .getDesignation());
                    caremember.put("role_description", careMemberList.get(i).
                            getRole_description());
                    careMemberListJsonArray.put(caremember);

                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }
        // Pharmacy entries again read their fields from element i.
        if (pharmacyList != null && pharmacyList.size() > 0) {
            for (int i = 0; i < pharmacyList.size(); i++) {
                JSONObject pharmacy = new JSONObject();
                try {
                    assert careMemberList != null;
                    // Pharmacy entries map first name to name and leave out last name and role
                    // fields.
                    pharmacy.put("name", pharmacyList.get(i).getFirst_name());
                    pharmacy.put("mobile_number", pharmacyList.get(i).
                            getMobile_number());
                    if (pharmacyList.get(i).getZip_code() != null) {
                        pharmacy.put("zip_code", pharmacyList.get(i).getZip_code());
                    }
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("city", pharmacyList.get(i).getCity());
                    pharmacy.put("address", pharmacyList.get(i).getAddress());
                    pharmacyJsonArray.put(pharmacy);

                } catch (JSONException | IndexOutOfBoundsException e) {
                    LogQ.logException(e);
                }
            }
        }
        // Doctor entries carry only name, phone and address fields; careteam_id is never written
        // in this method.
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                JSONObject doctorjsonObject = new JSONObject();
                try {
                    doctorjsonObject.put("first_name", doctorList.get(i).getFirst_name());
                    doctorjsonObject.put("last_name", doctorList.get(i).getLast_name());
                    doctorjsonObject.put("mobile_number", doctorList.get(i).
                            getMobile_number());
                    if (doctorList.get(i).getZip_code() != null) {
                        doctorjsonObject.put("zip_code", doctorList.get(i).getZip_code());
                    }
                    doctorjsonObject.put("state", doctorList.get(i).getState());
                    doctorjsonObject.put("address", doctorList.get(i).getAddress());
                    doctorjsonObject.put("city", doctorList.get(i).getCity());
                    doctorlistJsonArray.put(doctorjsonObject);
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }

        try {
            jsonObject.put("access_token", accesstoken);
            jsonObject.put("user_id", userid);
            jsonObject.put("doctors", doctorlistJsonArray);
            jsonObject.put("care_members", careMemberListJsonArray);
            jsonObject.put("pharmacy", pharmacyJsonArray);
            LogQ.d(TAG_REQ, jsonObject.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(jsonObject
                    .toString()));
            // Posts to the same onboarding add-caregiver endpoint as requestNewOnBordAddCareGiver.
            HttpUtility.post(HttpConstants.KEY_REQUEST_ONBOARDING_ADD_CAREGIVER, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    // Update care team, doctors and pharmacy.
    public static void requestCareGiverUpdate(String accesstoken, long userid,
                                              ArrayList<OnBordingCreatePatientAccBeans> doctorList,
                                              ArrayList<OnBordingCreatePatientAccBeans> careMemberList,
                                              ArrayList<OnBordingCreatePatientAccBeans> pharmacyList,
                                              RequestCallback callback) {

        // Updates an existing care team from OnBordingCreatePatientAccBeans lists. The care-member
        // id here uses -1, not 0, as the value that means no id.
        JSONObject jsonObject = new JSONObject();
        JSONArray doctorlistJsonArray = new JSONArray();
        JSONArray careMemberListJsonArray = new JSONArray();
        JSONArray pharmacyJsonArray = new JSONArray();
        if (careMemberList != null) {

            for (int i = 0; i < careMemberList.size(); i++) {
                JSONObject caremember = new JSONObject();
                try {
                    caremember.put("first_name", careMemberList.get(i).getFirst_name());
                    caremember.put("last_name", careMemberList.get(i).getLast_name());
                    caremember.put("mobile_number", careMemberList.get(i).
                            getMobile_number());
                    if (careMemberList.get(i).getZip_code() != null) {
                        caremember.put("zip_code", careMemberList.get(i).getZip_code());
                    }
                    caremember.put("address", careMemberList.get(i).getAddress());
                    caremember.put("state", careMemberList.get(i).getState());
                    caremember.put("city", careMemberList.get(i).getCity());
                    caremember.put("role", careMemberList.get(i).getRole());
                    caremember.put("designation", careMemberList.get(i)
                            .getDesignation());
                    caremember.put("role_description", careMemberList.get(i).
                            getRole_description());
                    // A careteam_id of -1 is left out, while 0 and any other value are sent. This
                    // differs from the ItemModel methods, which leave out 0.
                    if (careMemberList.get(i).getCareteam_id() != -1) {
                        caremember.put("careteam_id", careMemberList.get(i).
                                getCareteam_id());
                    }
                    careMemberListJsonArray.put(caremember);

                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }
        // Pharmacies and doctors always send careteam_id, even when it is -1. Pharmacy entries
        // read element i.
        if (pharmacyList != null && pharmacyList.size() > 0) {
            for (int i = 0; i < pharmacyList.size(); i++) {
                JSONObject pharmacy = new JSONObject();
                try {
                    assert careMemberList != null;
                    pharmacy.put("name", pharmacyList.get(i).getFirst_name());
                    pharmacy.put("mobile_number", pharmacyList.get(i).
                            getMobile_number());
                    if (pharmacyList.get(i).getZip_code() != null) {
                        pharmacy.put("zip_code", pharmacyList.get(i).getZip_code());
                    }
                    pharmacy.put("address", pharmacyList.get(i).getAddress());
                    pharmacy.put("state", pharmacyList.get(i).getState());
                    pharmacy.put("city", pharmacyList.get(i).getCity());
                    pharmacy.put("careteam_id", pharmacyList.get(i).getCareteam_id());
                    pharmacyJsonArray.put(pharmacy);

                } catch (JSONException | IndexOutOfBoundsException e) {
                    LogQ.logException(e);
                }
            }
        }
        if (doctorList != null) {
            for (int i = 0; i < doctorList.size(); i++) {
                JSONObject doctorjsonObject = new JSONObject();
                try {
                    doctorjsonObject.put("first_name", doctorList.get(i).getFirst_name());
                    doctorjsonObject.put("last_name", doctorList.get(i).getLast_name());
                    doctorjsonObject.put("mobile_number", doctorList.get(i).
                            getMobile_number());
                    // The zip code is put without a null check; a null value still leaves the key
                    // out, because put with null removes the name.
                    doctorjsonObject.put("zip_code", doctorList.get(i).getZip_code());
                    doctorjsonObject.put("state", doctorList.get(i).getState());
                    doctorjsonObject.put("careteam_id", doctorList.get(i).getCareteam_id());
                    doctorjsonObject.put("address", doctorList.get(i).getAddress());
                    doctorjsonObject.put("city", doctorList.get(i).getCity());
                    doctorlistJsonArray.put(doctorjsonObject);
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }

        try {
            jsonObject.put("access_token", accesstoken);
            jsonObject.put("user_id", userid);
            jsonObject.put("doctors", doctorlistJsonArray);
            jsonObject.put("care_members", careMemberListJsonArray);
            jsonObject.put("pharmacy", pharmacyJsonArray);
            LogQ.d(TAG_REQ, jsonObject.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(jsonObject
                    .toString()));
            // Posts to the same update endpoint as requestNewOnBordUpdateCareGiver.
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_CARE_TEAM, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }


    // Sends the logged taken/missed status of the medicines; not logged ones are skipped.
    public static void reqForMedicationTracking
    (String accessToken, long userId, ArrayList<MedicineBean.Medicine> slotArray,
     RequestCallback callback) {
        // Sends the taken or missed status of medicines for their slots. Only entries whose status
        // was set to something other than not logged are included.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            // A separate counter keeps the output array dense. Entries that are skipped leave no
            // gap in the array.
            int index = 0;
            for (int i = 0; i < slotArray.size(); i++) {
                MedicineBean.Medicine trackedMedicineBean = slotArray.get(i);

                // A null status means nothing was recorded, so the entry is skipped like
                // NOT_LOGGED.
                if (trackedMedicineBean.newTakenStatus != null) {
                    if (trackedMedicineBean.newTakenStatus == MedicineBean.STATUS.NOT_LOGGED) {
                        continue;
                    }
                    JSONObject jsonMedication = new JSONObject();

                    switch (trackedMedicineBean.newTakenStatus) {
                        case TAKEN:
                            jsonMedication.put("status",
                                    "Taken");
                            break;
                        case MISSED:
                            jsonMedication.put("status",
                                    "Missed");
                            break;
                        default:
                            // Any other status leaves status out, because put with null removes
                            // the key, while the slot, date and id are still sent.
                            jsonMedication.put("status", null);
                            break;
                    }
                    jsonMedication.put("slot",
                            trackedMedicineBean.getSlot());
                    // added_date is the medicine's date string with the slot's default time
                    // appended by plain concatenation. The date must already be in the form that
                    // this suffix completes.
                    jsonMedication.put("added_date", trackedMedicineBean.getDate() +
                            Utils.getSlotDefaultTime(trackedMedicineBean.getSlot()));
                    jsonMedication.put("medication_id",
                            trackedMedicineBean.getMedication_id());
                    // Writes at the next dense index. For example, statuses TAKEN, NOT_LOGGED and
                    // MISSED produce entries at indices 0 and 1 only.
                    jsonArray.put(index++, jsonMedication);
                }
            }
            json.put("medications", jsonArray);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_TRACKING_MEDICATION_STATUS, requestParams,
                    callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Requests weight graph data for the range held by the callback itself. The handler's
     * startDate and endDate must be set before this call, and both are formatted with the server
     * date format.
     */
    public static void requestForWeightData(QCStore store, GraphPagerAdapter
            .RequestCallbackHanler callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("start_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.startDate));
            json.put("end_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.endDate));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GRAPHS_WEIGHT, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Same request shape as the weight graph call, sent to the BMI graph endpoint.
     */
    public static void requestForBmiData(QCStore store, GraphPagerAdapter
            .RequestCallbackHanler callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("start_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.startDate));
            json.put("end_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.endDate));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GRAPHS_BMI, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Same request shape as the weight graph call, sent to the blood-pressure graph endpoint.
     */
    public static void requestForBPData(QCStore store, GraphPagerAdapter
            .RequestCallbackHanler callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("start_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.startDate));
            json.put("end_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.endDate));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GRAPHS_BP, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Same range request for the symptoms graph, using the circular graph adapter's handler type.
     */
    public static void requestForSymptomsData(QCStore store, CircularGraphPagerAdapter
            .RequestCallbackHanler callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("start_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.startDate));
            json.put("end_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.endDate));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GRAPHS_SYMPTOMS, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Requests medication tracking graph data. Unlike the other graph calls, it adds the current
     * slot from the device clock and uses POST.
     */
    public static void requestForMedGraphData(QCStore store, CircularGraphPagerAdapter
            .RequestCallbackHanler callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("slot", Utils.getSlot(Calendar.getInstance()));
            json.put("start_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.startDate));
            json.put("end_date", FormatterUtility.formatDate(Constants
                    .SERVER_DATE_FORMAT, callback.endDate));
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_GRAPHS_MED_TRACK, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches the medicines scheduled for today. The date is taken from the device clock without a
     * time part.
     */
    public static void requestForAllScheduledMedicines(QCStore store,
                                                      RequestCallback callback, Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("date", Utils.getTodaysDateWithoutTime());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GET_ALL_MED_SCHEDULED_DATE, requestParams,
                    callback);

        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Saves medicine reminders. Each reminder's local time is converted to the UTC format before
     * sending, and it is sent with its enable flag and slot.
     */
    public static void requestForAddReminder(QCStore store, ArrayList<ReminderData>
            reminderDatas, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            JSONArray array = new JSONArray();
            JSONObject object;
            for (int i = 0; i < reminderDatas.size(); i++) {
                object = new JSONObject();
                ReminderData reminderData = reminderDatas.get(i);
                // Utils.getReminderTime rewrites the time from reminderLocalFormat into
                // reminderUtcFormat. getTime() must be non-null, or toString throws
                // NullPointerException and the catch does not cover it.
                String utcTime = Utils.getReminderTime(Constants
                        .reminderLocalFormat, reminderData.getTime().toString(), Constants
                        .reminderUtcFormat);
                object.put("time", utcTime);
                object.put("enable", reminderData.enable);
                object.put("slot", reminderData.slot);
                array.put(object);
            }
            json.put("reminders", array);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ADD_REMINDER, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Posts reminders to the same endpoint as requestForAddReminder, but sends each getTime value
     * as is, with no conversion to UTC. Callers must therefore pass times that are already in the
     * form the server expects.
     */
    public static void requestForSettingReminder(QCStore store, ArrayList<ReminderData>
            reminderDatas, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            JSONArray array = new JSONArray();
            JSONObject object;
            for (int i = 0; i < reminderDatas.size(); i++) {
                object = new JSONObject();
                ReminderData reminderData = reminderDatas.get(i);
                object.put("time", reminderDatas.get(i).getTime());
                object.put("enable", reminderData.enable);
                object.put("slot", reminderData.slot);
                array.put(object);
            }
            json.put("reminders", array);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_ADD_REMINDER, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches branding data for a member from member id and date of birth, without an access
     * token, so it can run before login.
     */
    public static void requestForWhiteLabellingData(String memberid, String
            dob, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("dob", dob);
            json.put("member_id", memberid);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_WHITE_LABELLING, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches nurse information for the user with GET, sending the token and user id.
     */
    public static void requestNurseInfo(String accessToken, long userId, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_NURSE_INFO, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Changes the password. confirm_password is filled from the same new key as new_password, so
     * the two always match in the payload and any comparison happens before this call.
     */
    public static void requestChangePassword(ChangeAccessKeyModel changeAccessKeyModel,
                                             RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", changeAccessKeyModel.getAccess_token());
            json.put("user_id", changeAccessKeyModel.getUser_id());
            json.put("confirm_password", changeAccessKeyModel.getNew_access_key());
            json.put("new_password", changeAccessKeyModel.getNew_access_key());
            json.put("old_password", changeAccessKeyModel.getOld_access_key());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_CHANGE_PASSWORD, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Changes the PIN using user_id and key, with no access token. confirm_pin is again copied
     * from the new PIN, so it always equals new_pin.
     */
    public static void requestChangePin(ChangeAccessKeyModel changeAccessKeyModel,
                                        RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", changeAccessKeyModel.getUser_id());
            json.put("key", changeAccessKeyModel.getKey());
            json.put("confirm_pin", changeAccessKeyModel.getNew_pin());
            json.put("new_pin", changeAccessKeyModel.getNew_pin());
            json.put("old_pin", changeAccessKeyModel.getOld_pin());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_AXIS_CHANGE, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Starts the assessment flow. data is always sent as an empty object, and only the token, user
     * id, stage and step carry information.
     */
    public static void requestForFirstSympyom(HealthAssessmentRequestModel hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Requests a symptom response graph step. data is an empty object unless allow_recording is
     * exactly 1.
     */
    public static void requestForSymptomResponseGraph(HealthAssessmentRequestModel
                                                              hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        try {
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            if (hAssSymptomsRequestModel.getAllow_recording() == 1) {
                questionData.put("allow_recording", hAssSymptomsRequestModel.getAllow_recording());
            }
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sends the selected symptom ids as symptom_id. An empty or null result list leaves the key
     * out instead of sending an empty array.
     */
    public static void requestForSymptomAnswerResponseGraph
            (HealthAssessmentRequestModel hAssSymptomsRequestModel, RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONObject questionData = new JSONObject();
        JSONArray jsonAnswerArray = new JSONArray();
        try {
            if (hAssSymptomsRequestModel.getData() != null) {
                if (hAssSymptomsRequestModel.getData().getResultSymptomList() != null
                        && hAssSymptomsRequestModel.getData().getResultSymptomList().size() > 0) {
                    for (int i = 0; i < hAssSymptomsRequestModel.getData().getResultSymptomList().
                            size(); i++) {
                        jsonAnswerArray.put(hAssSymptomsRequestModel.getData().
                                getResultSymptomList().get(i));

                    }
                    questionData.put("symptom_id", jsonAnswerArray);
                }
            }

            if (hAssSymptomsRequestModel.getAllow_recording() == 1) {
                questionData.put("allow_recording", hAssSymptomsRequestModel.getAllow_recording());
            }
            json.put("access_token", hAssSymptomsRequestModel.getAccess_token());
            json.put("user_id", hAssSymptomsRequestModel.getUser_id());
            json.put("stage", hAssSymptomsRequestModel.getStage());
            json.put("step", hAssSymptomsRequestModel.getStep());
            json.put("data", questionData);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SYMPTOM, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Searches the drug database for names that start with the given text. These parameters go out
     * in plain form and are not encrypted, unlike the backend calls.
     */
    public static void requestForDrugDBSearchMedicine
            (String medicineName, JsonHttpResponseHandler callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("CallSystemName", "Demo");
        requestParams.add("searchType", "StartsWith");
        requestParams.add("searchText", medicineName);
        // loopj's RequestParams.add keeps several values under one key, so ResponseFields is sent
        // twice, once for each field requested.
        requestParams.add("ResponseFields", "DispensableDrugID");
        requestParams.add("ResponseFields", "DispensableDrugDesc");
        requestParams.add("phoneticSearch", "NoPhonetic");
        requestParams.add("offset", "0");
        // offset 0 with limit 40 asks for at most the first 40 matches in one call.
        requestParams.add("limit", "40");
        HttpUtility.getMedicineDetail(requestParams, callback);
    }

    /**
     * Looks up packaged drug ids for one dispensable drug. medId is handed to
     * HttpUtility.getPackageId separately rather than added as a parameter, and limit 2 caps the
     * result.
     */
    public static void requestForPackageIdFromDispensibleDB
            (String medId, JsonHttpResponseHandler callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("CallSystemName", "Demo");
        requestParams.add("searchType", "StartsWith");
        requestParams.add("ResponseFields", "PackagedDrugID");
        requestParams.add("offset", "0");
        requestParams.add("limit", "2");
        HttpUtility.getPackageId(requestParams, medId, callback);
    }

    /**
     * Fetches NDC codes from the app's own backend, so this one is encrypted like the other
     * backend calls.
     */
    public static void requestForNdcCodes(QCStore qcStore, RequestCallback
            requestCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", qcStore.getAccessToken());
            json.put("user_id", qcStore.getUserId());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_NDC_CODES, requestParams,
                    requestCallback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    // Call NDC Search.
    public static void requestForDrugDBSearchViaNdc
            (String ndcId, JsonHttpResponseHandler callback) {
        // Searches packaged drugs by NDC id. Three ResponseFields values are sent under one key,
        // and ndcId is passed separately to HttpUtility.
        RequestParams requestParams = new RequestParams();
        requestParams.add("CallSystemName", "Demo");
        requestParams.add("searchType", "StartsWith");
        requestParams.add("ResponseFields", "PackagedDrugID");
        requestParams.add("ResponseFields", "PackagedDrugDesc");
        requestParams.add("ResponseFields", "HasImages");
        requestParams.add("phoneticSearch", "NoPhonetic");
        HttpUtility.getMedicineDetailViaNdcCode(requestParams, ndcId, callback);
    }

    /**
     * Requests drug images for an NDC id. Only the caller system name and search type are set, and
     * the id is passed separately.
     */
    public static void requestForMedImageViaNdc(String ndcId, JsonHttpResponseHandler callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("CallSystemName", "Demo");
        requestParams.add("searchType", "StartsWith");
        HttpUtility.getMedicineImageViaNdcCode(requestParams, ndcId, callback);
    }

    /**
     * Reads the health reminder settings with GET. requestForAddHealthReminder writes them with
     * POST to the same endpoint key.
     */
    public static void requestForSettingReminderAPI(String accessToken,
                                                    long userId, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_SETTING_REMINDER_API,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Sets a goal for one graph type. The type picks the field name and a fixed unit string, and
     * the goal value is sent as the caller's string.
     */
    public static void requestForUpdateGoal(QCStore store, int graphtype, String goalValue,
                                            RequestCallback requestCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            switch (graphtype) {
                case GraphPagerAdapter.GRAPH_WEIGHT:
                    json.put("weight", goalValue);
                    json.put("weight_unit", "lbs");
                    break;
                case GraphPagerAdapter.GRAPH_BP:
                    json.put("bp", goalValue);
                    json.put("bp_unit", "mmHg/mmHg");
                    break;
                case GraphPagerAdapter.GRAPH_BMI:
                    json.put("bmi", goalValue);
                    // The BMI unit is sent as an HTML fragment that renders as kg/m with a
                    // superscript 2, so any display must interpret it as markup.
                    json.put("bmi_unit", "kg/m<sup><small>2</small></sup>");
                    break;
                // An unknown graph type adds no goal field. The request is still posted, with only
                // the token and user id.
                default:
                    break;
            }
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_GOAL, requestParams,
                    requestCallback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Saves the health reminder time and enable flag with POST, to the endpoint that
     * requestForSettingReminderAPI reads with GET.
     */
    public static void requestForAddHealthReminder(QCStore store,
                                                   String time, int enable,
                                                   RequestCallback
                                                           requestCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("time", time);
            json.put("enable", enable);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_SETTING_REMINDER_API, requestParams, requestCallback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Adds a medication. The slots, weekdays and times are each copied into JSON arrays, and the
     * rest of the fields come from the bean.
     */
    public static void newRequestForAddMedication(AddMedicationBean medicationBean,
                                                  ArrayList<String> dateList,
                                                  ArrayList<Integer> weekList,
                                                  RequestCallback callback) {
        JSONObject json = new JSONObject();
        JSONArray timeJsonArray = new JSONArray();
        JSONArray slotJsonArray = new JSONArray();
        try {
            // A null slot list sends slots as an empty array. The slots are copied in order.
            if (medicationBean.getSlots() != null) {
                for (int i = 0; i < medicationBean.getSlots().size(); i++) {
                    slotJsonArray.put(medicationBean.getSlots().get(i));
                }
            }
            // A null weekList leaves out days entirely, while an empty list sends an empty array.
            // This is how a caller tells no weekday selection apart from an empty one.
            if (weekList != null) {
                JSONArray weekJsonObject = new JSONArray();
                for (int i = 0; i < weekList.size(); i++) {
                    weekJsonObject.put(weekList.get(i));
                }
                json.put("days", weekJsonObject);
            }
            // time is always sent. It is empty when dateList is null or has no entries.
            if (dateList != null && dateList.size() > 0) {
                for (int i = 0; i < dateList.size(); i++) {
                    timeJsonArray.put(dateList.get(i));
                }
            }
            json.put("medicine_drug_id", medicationBean.getMedicine_drug_id());
            json.put("access_token", medicationBean.getAcccessToken());
            json.put("user_id", medicationBean.getUser_id());
            json.put("color", medicationBean.getColor());
            json.put("form", medicationBean.getForm());
            json.put("shape", medicationBean.getShape());
            json.put("strength", medicationBean.getStrength());
            json.put("strength_unit", medicationBean.getStrength_unit());
            json.put("frequency", medicationBean.getFrequency());
            json.put("quantity", medicationBean.getQuantity());
            json.put("quantity_unit", medicationBean.getQuantity_unit());
            json.put("dosage_unit", medicationBean.getDosage_unit());
            json.put("dosage", medicationBean.getDosage());
            json.put("name", medicationBean.getName());
            json.put("time", timeJsonArray);
            // added_date is stamped with the current date at send time; it is not taken from the
            // bean.
            json.put("added_date", Utils.getTodaysDate());
            json.put("slots", slotJsonArray);
            json.put("added_slot", medicationBean.getmCurrentSlotValue());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_NEW_ADD_MEDICATION,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    // For Edit Medication.
    public static void newRequestForEditMedication(AddMedicationBean medicationBean,
                                                   ArrayList<String> dateList,
                                                   ArrayList<Integer> weekList,
                                                   RequestCallback callback) {
        // Edits a medication. The body matches newRequestForAddMedication with medication_id
        // added, and it is posted to the edit endpoint.
        JSONObject json = new JSONObject();
        JSONArray timeJsonArray = new JSONArray();
        JSONArray slotJsonArray = new JSONArray();
        try {
            if (medicationBean.getSlots() != null) {
                for (int i = 0; i < medicationBean.getSlots().size(); i++) {
                    slotJsonArray.put(medicationBean.getSlots().get(i));
                }
            }
            if (weekList != null) {
                JSONArray weekJsonObject = new JSONArray();
                for (int i = 0; i < weekList.size(); i++) {
                    weekJsonObject.put(weekList.get(i));
                }
                json.put("days", weekJsonObject);
            }
            if (dateList != null && dateList.size() > 0) {
                for (int i = 0; i < dateList.size(); i++) {
                    timeJsonArray.put(dateList.get(i));
                }
            }
            json.put("medicine_drug_id", medicationBean.getMedicine_drug_id());
            json.put("access_token", medicationBean.getAcccessToken());
            json.put("user_id", medicationBean.getUser_id());
            json.put("color", medicationBean.getColor());
            json.put("form", medicationBean.getForm());
            json.put("shape", medicationBean.getShape());
            json.put("strength", medicationBean.getStrength());
            json.put("strength_unit", medicationBean.getStrength_unit());
            json.put("frequency", medicationBean.getFrequency());
            json.put("quantity", medicationBean.getQuantity());
            json.put("quantity_unit", medicationBean.getQuantity_unit());
            json.put("dosage_unit", medicationBean.getDosage_unit());
            json.put("dosage", medicationBean.getDosage());
            json.put("name", medicationBean.getName());
            json.put("time", timeJsonArray);
            // As in the add call, added_date takes the current date rather than the date the
            // medication was first added.
            json.put("added_date", Utils.getTodaysDate());
            json.put("slots", slotJsonArray);
            json.put("added_slot", medicationBean.getmCurrentSlotValue());
            json.put("medication_id", medicationBean.getMedication_id());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_EDITMEDICATION, requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches one medication, reading the token and user id from the global store. The mMedDrugId
     * argument is sent as medication_id.
     */
    public static void newRequestForGetMedication(int mMedDrugId, NewAddMedication callback) {
        JSONObject json = new JSONObject();
        try {
            QCStore store = QCStore.getStore();
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            json.put("medication_id", mMedDrugId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_GET_MEDICATION,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches the caregiver details for the user with GET.
     */
    public static void requestCareGiversList(String accessToken, long userId,
                                             RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue", AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_GET_CAREGIVER_DETAILS, requestParams, callback);
        } catch (JSONException | NumberFormatException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Reports the status of one NDC request. The id and status are wrapped in a one-element array
     * under ndc_status_update.
     */
    public static void updateNdcStatus(int lastRequestedId, String status, RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            QCStore store = QCStore.getStore();
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            JSONArray array = new JSONArray();
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("ndc_id", lastRequestedId);
            jsonValue.put("status", status);
            // Writing at index 0 of the new array gives exactly one element.
            array.put(0, jsonValue);
            json.put("ndc_status_update", array);
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.post(HttpConstants.KEY_REQUEST_UPDATE_NDC,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Fetches the unread message count, reading the token and user id from the global store.
     */
    public static void getUnreadMsgCount(RequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            QCStore store = QCStore.getStore();
            json.put("access_token", store.getAccessToken());
            json.put("user_id", store.getUserId());
            LogQ.d(TAG_REQ, json.toString());
            RequestParams requestParams = new RequestParams();
            requestParams.add("EncryptedValue",
                    AESUtils.encrypt(json.toString()));
            HttpUtility.get(HttpConstants.KEY_REQUEST_UNRED_MSG,
                    requestParams, callback);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

}

package com.pelrivo.naturaleducation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app for push messages once and keeps the registration id. The id lives in its
 * own preferences file, so signing out (which clears CCSPreferences) does not lose it; a later
 * call hands the kept id straight to onSuccess with isNewRegistration false.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PREFERENCES = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registrationId";

    private Activity activity;
    private String projectNumber;

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    /**
     * Calls onSuccess at once with the kept id, or registers in the background and then calls
     * onSuccess with the new id, or onFailure with the error.
     */
    public void registerIfNeeded(RegistrationCompleteHandler handler) {
        String registrationId = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(PROPERTY_REG_ID, "");
        if (!registrationId.equals("")) {
            handler.onSuccess(registrationId, false);
        } else {
            new Register(handler).execute();
        }
    }

    class Register extends AsyncTask<String, String, String> {
        RegistrationCompleteHandler handler;
        String error;

        Register(RegistrationCompleteHandler handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String registrationId = GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putString(PROPERTY_REG_ID, registrationId).commit();
                return registrationId;
            } catch (IOException e) {
                e.printStackTrace();
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String registrationId) {
            super.onPostExecute(registrationId);
            if (registrationId != null) {
                handler.onSuccess(registrationId, true);
            } else {
                handler.onFailure(error);
            }
        }
    }

    public static abstract class RegistrationCompleteHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }
}

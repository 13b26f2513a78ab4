// Stand-in for the Google User Messaging Platform (UMP) SDK, written for this project; it does only what the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/** Consent state kept in its own preferences file, so clearing the app's data resets it to REQUIRED. */
public final class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(@NonNull FormError formError);
    }

    private static final String PREFS_NAME = "ump_standin";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = openPrefs(context);
    }

    static SharedPreferences openPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void setConsentStatus(Context context, int status) {
        openPrefs(context).edit().putInt(KEY_STATUS, status).commit();
    }

    public int getConsentStatus() {
        // Unlike UMP, which reports UNKNOWN until an update succeeds, this stub reads REQUIRED
        // whenever nothing is stored.
        return prefs.getInt(KEY_STATUS, ConsentStatus.REQUIRED);
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() == ConsentStatus.REQUIRED;
    }

    public void requestConsentInfoUpdate(@NonNull Activity activity, @NonNull ConsentRequestParameters params,
                                         @NonNull final OnConsentInfoUpdateSuccessListener successListener,
                                         @NonNull OnConsentInfoUpdateFailureListener failureListener) {
        // The parameters are ignored and success is always posted, whereas UMP can report failure
        // through failureListener.
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }
}

// Stand-in for the Google User Messaging Platform (UMP) SDK, written for this project; it does only what the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A form that draws nothing: showing it records consent as obtained and reports dismissal. */
public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }

    ConsentForm() {
    }

    public void show(@NonNull Activity activity, @NonNull final OnConsentFormDismissedListener dismissedListener) {
        ConsentInformation.setConsentStatus(activity, ConsentInformation.ConsentStatus.OBTAINED);
        new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(null));
    }
}

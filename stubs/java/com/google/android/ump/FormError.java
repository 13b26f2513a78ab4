// Stand-in for the Google User Messaging Platform (UMP) SDK, written for this project; it does only what the app calls.
package com.google.android.ump;

import androidx.annotation.NonNull;

/** No consent step fails here, so none is ever created; it names the type the app's listeners receive. */
public final class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}

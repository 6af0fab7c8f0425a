// Stand-in for the push messaging client: startRegister() makes a registration id, keeps it where
// getRegistrationId() reads it, and hands it to the app's handler service through the app's ADM receiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "adm";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getRegistrationId() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String registrationId = UUID.randomUUID().toString();
        mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_REGISTRATION_ID, registrationId).commit();
        mContext.sendBroadcast(new Intent(ACTION_REGISTRATION).addCategory(mContext.getPackageName())
                .setPackage(mContext.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }
}

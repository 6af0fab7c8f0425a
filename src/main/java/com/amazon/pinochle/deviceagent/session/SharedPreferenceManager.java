/*
 * Stores boolean "dirty" flags in the private PDA_PREFERENCES preferences file, marking card syncs
 * and ADM key reports that are still pending. init builds the single instance from a context once,
 * getInstance throws until init has run, and clearInstance resets it so a later init builds a
 * fresh one. Each mark method sets its flag through one shared editor, and each is-dirty method
 * reads its flag with false as the fallback.
 */
package com.amazon.pinochle.deviceagent.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    private static SharedPreferenceManager sInstance;

    static final String PDA_PREFERENCES = "PDA_PREFERENCES";
    static final String KEY_DIRTY_SYNC_CARDS = "DIRTY_SYNC_CARDS";
    static final String KEY_DIRTY_ADM_KEY = "DIRTY_ADM_KEY";
    static final String KEY_DIRTY_HIDE_CARD_LIST = "DIRTY_HIDE_CARD_LIST";
    static final String KEY_DIRTY_CONTEXT_SET = "DIRTY_CONTEXT_SET";
    static final String KEY_DIRTY_FEEDBACK = "DIRTY_DIRTY_FEEDBACK";

    private final SharedPreferences mSharedPreferences;
    /**
     * One editor is taken at construction and reused for every write; apply makes each change
     * visible to later reads at once and writes it to disk asynchronously.
     */
    private final SharedPreferences.Editor mSharedPreferencesEditor;

    SharedPreferenceManager(Context appContext) {
        mSharedPreferences = appContext.getSharedPreferences(PDA_PREFERENCES, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized SharedPreferenceManager init(final Context appContext) {
        if (sInstance == null) {
            sInstance = new SharedPreferenceManager(appContext);
        }
        return sInstance;
    }

    /*package*/
    synchronized static void clearInstance() {
        // After this, getInstance throws until init runs again and builds a new instance from its
        // context.
        sInstance = null;
    }

    public static synchronized SharedPreferenceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(
                    "SharedPreferenceManager has not yet been initialized.");
        }
        return sInstance;
    }

    public void markSyncCardsDirty() {
        updateSharedPreference(KEY_DIRTY_SYNC_CARDS, true);
    }

    public void markSyncCardsClean() {
        updateSharedPreference(KEY_DIRTY_SYNC_CARDS, false);
    }

    /**
     * @return Whether or not the cards need to be synced with server
     */
    public boolean isSyncCardsDirty() {
        // A key never written reads as false, so a fresh preferences file reports no pending card
        // sync.
        return mSharedPreferences.getBoolean(KEY_DIRTY_SYNC_CARDS, false);
    }

    public void markAdmKeyUpdateDirty() {
        updateSharedPreference(KEY_DIRTY_ADM_KEY, true);
    }

    public void markAdmKeyUpdateClean() {
        updateSharedPreference(KEY_DIRTY_ADM_KEY, false);
    }

    /**
     * @return Whether or not the ADM credentials have been persisted to device and have not been
     * reported to the Pinochle service.
     */
    public boolean isAdmKeyUpdateDirty() {
        return mSharedPreferences.getBoolean(KEY_DIRTY_ADM_KEY, false);
    }

    /**
     * Every mark method routes here, so all flag writes share the single editor and its apply.
     */
    private void updateSharedPreference(final String key, final boolean value) {
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.apply();
    }
}

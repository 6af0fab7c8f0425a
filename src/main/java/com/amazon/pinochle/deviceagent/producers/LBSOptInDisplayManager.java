/*
 * Decides when the single process-wide opt-in card for location services may appear. init builds
 * the one instance, which loads the dismissal count and last dismissal time from shared
 * preferences, registers a receiver for its own broadcast action and may set a wake-up alarm. Each
 * dismissal raises the count, stamps the time, saves both on the background handler and sets the
 * alarm for seven days later. When the alarm fires, the receiver asks the card producer to display
 * the card. A settings change clears both values and cancels the alarm, and displaying the card
 * cancels it too; init must run before getInstance, which throws otherwise.
 */
package com.amazon.pinochle.deviceagent.producers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.LowPriorityBackgroundExecutorService;

import java.util.concurrent.TimeUnit;

/**
 * Decides when the location based services opt-in card may be displayed. Tracks how often the card
 * was dismissed and schedules an alarm to display it again once the disabled period is over.
 */

public class LBSOptInDisplayManager {

    /**
     * Set once by init and never cleared; both static accessors synchronize on the class, so only
     * one instance is built.
     */
    private static LBSOptInDisplayManager sInstance = null;

    /**
     * The same action goes into the PendingIntent the alarm fires and into the receiver's filter,
     * so the two must stay equal.
     */
    private static final String ACTION_DISPLAY_OPTIN_CARD =
            "com.amazon.pinochle.deviceagent.DISPLAY_OPTIN_CARD";
    static final String SHARED_PREFS_NAME = "lbsOptInDisplayInfo";
    static final String KEY_NUM_OF_DISMISSALS = "numOfOptinDismissals";
    static final String KEY_LAST_DISMISSAL_TIME = "lastDismissalTime";
    /**
     * At this count canDisplayOptinCard always refuses and scheduleForNextDisplay stops setting
     * alarms; only onLBSSettingChanged brings the count back below it.
     */
    static final int MAX_DISMISSALS_BEFORE_REMOVAL = 3;
    /**
     * Seven days, 604,800,000 ms, counted from the last dismissal both by the display check and
     * for the alarm time.
     */
    static final long DISABLED_PERIOD_WITH_ACTIVE_CARDS_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * Later calls ignore their arguments and return the first instance, so the context and handler
     * from the first call are kept for the process.
     */
    public static synchronized LBSOptInDisplayManager init(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new LBSOptInDisplayManager(context, handler,LBSSettingManager.getSingletonInstance(),UserAccountManager.getInstance());
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until init has built the instance.
     */
    public static synchronized LBSOptInDisplayManager getInstance() {
            if (sInstance == null) {
                throw new IllegalStateException("LBSOptInDisplayManager has not yet been initialized.");
            }
            return sInstance;
    }

    private final Context mContext;
    private final LBSSettingManager mLBSSettingManager;
    private final LBSOptInCardProducer mLBSOptInCardProducer;
    private final PendingIntent mActivateCardIntent;
    private final BroadcastReceiver mCardActivationReceiver;
    private final Handler mBackgroundHandler;
    private final SharedPreferences mSharedPreferences;
    private final UserAccountManager mUserAccountManager;
    /**
     * Volatile so the runnable posted by updateSharedPrefsInBackground reads the latest values
     * written under this object's lock.
     */
    private volatile int mNumberOfDismissals;
    private volatile long mLastDismissalTime;

    /**
     * The card producer gets this manager as a collaborator and is built before the receiver that
     * calls it exists.
     */
    private LBSOptInDisplayManager(final Context context, final Handler backgroundHandler,LBSSettingManager lbsSettingManager,UserAccountManager userAccountManager) {
        mContext = context;
        mBackgroundHandler = backgroundHandler;
        mLBSSettingManager = lbsSettingManager;
        mUserAccountManager = userAccountManager;
        mLBSOptInCardProducer= new LBSOptInCardProducer(mContext,new LowPriorityBackgroundExecutorService(),this,mLBSSettingManager,mUserAccountManager);
        mSharedPreferences = context.getSharedPreferences(LBSOptInDisplayManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Missing keys give 0 dismissals and a last dismissal time of 0, so a fresh install is
        // never inside the seven-day window.
        mNumberOfDismissals = mSharedPreferences.getInt(KEY_NUM_OF_DISMISSALS, 0);
        mLastDismissalTime = mSharedPreferences.getLong(KEY_LAST_DISMISSAL_TIME, 0);

        Intent i = new Intent(ACTION_DISPLAY_OPTIN_CARD);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for this
        // action before making a new one, so an alarm set with the old one no longer delivers.
        mActivateCardIntent = PendingIntent.getBroadcast(mContext,
                0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        mCardActivationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(this,"Optincard displayable alarm received");
                mLBSOptInCardProducer.displayOptinCard();
            }
        };

        // The receiver is registered before scheduleForNextDisplay because an alarm whose time has
        // already passed is delivered at once.
        mContext.registerReceiver(mCardActivationReceiver, new IntentFilter(ACTION_DISPLAY_OPTIN_CARD));
        // On a first run the last dismissal time is 0, so the alarm targets 0 + 7 days, long past,
        // and fires right away if location services or reporting is off.
        scheduleForNextDisplay();
    }

    /**
     * Takes every collaborator directly and, unlike the private constructor, registers no receiver
     * and sets no alarm; it still reads the saved count and time from the same preferences file.
     */
    LBSOptInDisplayManager(final Context context, final Handler backgroundHandler, LBSSettingManager lbsSettingManager,
                           LBSOptInCardProducer lbsOptinCardProducer,
                           PendingIntent activateCardIntent,
                           BroadcastReceiver cardActivationReceiver,
                           UserAccountManager userAccountManager) {
        mContext = context;
        mBackgroundHandler = backgroundHandler;
        mLBSSettingManager = lbsSettingManager;
        mLBSOptInCardProducer = lbsOptinCardProducer;
        mActivateCardIntent = activateCardIntent;
        mCardActivationReceiver = cardActivationReceiver;
        mUserAccountManager = userAccountManager;

        mSharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mNumberOfDismissals = mSharedPreferences.getInt(KEY_NUM_OF_DISMISSALS, 0);
        mLastDismissalTime = mSharedPreferences.getLong(KEY_LAST_DISMISSAL_TIME, 0);
    }
    int getNumberOfDismissals() {
        return mNumberOfDismissals;
    }
    long getLastDismissalTime() {
        return mLastDismissalTime;
    }


    /**
     * Checks run in order and the first match hides the card. With 3 dismissals it stays hidden
     * until onLBSSettingChanged resets the count. With checkLocationReporting false, enabled
     * location services alone hide it. A dismissal at time T hides it until T + 604,800,000 ms (7
     * days) unless ignoreDismissalTime is set.
     */
    synchronized   boolean canDisplayOptinCard(boolean checkLocationReporting,boolean ignoreDismissalTime) {
        boolean canDisplayOptinCard = true;
        LogUtils.debug(this,"numberOfDismissals - " + mNumberOfDismissals + " disabledPeriod "+DISABLED_PERIOD_WITH_ACTIVE_CARDS_MS);
        if (mNumberOfDismissals >= MAX_DISMISSALS_BEFORE_REMOVAL) {
            canDisplayOptinCard = false;
        } else if (mLBSSettingManager.isLocationServicesEnabled()
                && (!checkLocationReporting || mLBSSettingManager.isLocationReportingEnabled())) {
            canDisplayOptinCard = false;
        } else if ((mLBSSettingManager.isLocationServicesEnabled())
                && (!mLBSSettingManager.isLocationReportingEnabled())
                && !mUserAccountManager.isUserRegistered()) {
            // Reached only when services are on, checkLocationReporting is true and reporting is
            // off; the card then stays hidden for an unregistered user.
            canDisplayOptinCard = false;
        } else if ((!ignoreDismissalTime) && (System.currentTimeMillis() - mLastDismissalTime < DISABLED_PERIOD_WITH_ACTIVE_CARDS_MS)) {
            // Example: dismissed at T and checked at T + 3 days gives 259,200,000 < 604,800,000,
            // so hidden; at T + 8 days the difference exceeds the period and this check passes.
            canDisplayOptinCard = false;
        }
        return canDisplayOptinCard;
    }
    /**
     * Sets an alarm only while services or reporting is off and fewer than three dismissals are
     * recorded; otherwise it leaves any existing alarm untouched.
     */
    private void scheduleForNextDisplay() {
        if ((!mLBSSettingManager.isLocationServicesEnabled()
                || !mLBSSettingManager.isLocationReportingEnabled())
                && (mNumberOfDismissals < MAX_DISMISSALS_BEFORE_REMOVAL)) {
            setAlarmForNextDisplay(getTimeForNextDisplay());
        }
    }

    synchronized long getTimeForNextDisplay() {
        // Example: a dismissal at T gives T + 604,800,000; with no saved dismissal the result is
        // 604,800,000 ms after the epoch.
        return  mLastDismissalTime + DISABLED_PERIOD_WITH_ACTIVE_CARDS_MS;
    }

    private void updateSharedPrefsInBackground() {
        // The save runs later on the handler's thread and writes whatever the fields hold when it
        // runs, not what they held when it was posted.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(KEY_NUM_OF_DISMISSALS, mNumberOfDismissals);
                editor.putLong(KEY_LAST_DISMISSAL_TIME, mLastDismissalTime);
                editor.commit();
            }
        });
    }

    public synchronized Card[] getLBSOptinCards() {
        LogUtils.debug(this," into showLBSOptinActiveCardsEmpty");
        mLBSOptInCardProducer.setStatus(CardProducer.Status.EMPTY_CARDS_SHOW_LBS);
        return mLBSOptInCardProducer.getCards();
    }
    public synchronized LBSOptInCardProducer getOptinCardProducer() {
        return mLBSOptInCardProducer;
    }
    /**
     * The time is stamped before scheduleForNextDisplay, so the new alarm lands seven days after
     * this dismissal; on the third dismissal the count reaches the maximum and no alarm is set.
     */
    public synchronized void onOptinCardDismissed(String cardType) {
        LogUtils.debug(this," into onCardDismissed");
        // Record that this card was dismissed
        mNumberOfDismissals++;
        mLastDismissalTime = System.currentTimeMillis();
        updateSharedPrefsInBackground();
        scheduleForNextDisplay();
    }

    public synchronized void onOptinCardDisplayed() {
        // Only cancels the pending alarm; the dismissal count and time stay as they are.
        removeAlarmForNextDisplay();
    }
    /**
     * Fully enable the LBS card
     */
    public synchronized void onLBSSettingChanged() {
        // With both values cleared, the dismissal rules in canDisplayOptinCard no longer block, so
        // only the location and registration checks remain.
        mNumberOfDismissals = 0;
        resetLastDismissedTime();
        updateSharedPrefsInBackground();
        // No alarm is set here; in this class a new one follows only the next dismissal or a newly
        // built instance.
        removeAlarmForNextDisplay();
    }
    public synchronized void resetLastDismissedTime() {
        // A time of 0 lies far outside the seven-day window; this method alone does not save it to
        // preferences.
        mLastDismissalTime = 0;
    }


    private void setAlarmForNextDisplay(long nextCardReleaseTime) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        LogUtils.debug(this,"setAlarmForNextDisplay ");
        // RTC_WAKEUP takes wall-clock time, which matches the System.currentTimeMillis based value
        // passed in, and wakes the device when it comes due.
        am.set(AlarmManager.RTC_WAKEUP,
                nextCardReleaseTime,
                mActivateCardIntent);
    }

    private void removeAlarmForNextDisplay() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        LogUtils.debug(this,"removeAlarmForNextDisplay");
        // Cancel matches on the PendingIntent, so it removes the alarm set with
        // mActivateCardIntent.
        am.cancel(mActivateCardIntent);
    }
}

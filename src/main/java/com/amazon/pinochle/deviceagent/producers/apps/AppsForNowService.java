/*
 * Turns task-switch broadcasts into app-start records stamped with time and location.
 * TaskSwitchedReceiver wraps each incoming broadcast whole as the PAYLOAD extra of a TASK_SWITCHED
 * intent and starts this service. onHandleIntent then runs on the IntentService worker thread, one
 * intent at a time. onTaskSwitched gets the package name from the payload's task info through
 * getAppStart and drops packages held in mInternalPackages. It pairs each remaining start with a
 * fresh AppContext from getAppContext and writes the result to the debug log.
 */
package com.amazon.pinochle.deviceagent.producers.apps;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.amazon.pinochle.deviceagent.location.CustomerLocationManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class AppsForNowService extends IntentService {
    private static final String INTENT_TASK_SWITCHED = "com.amazon.pinochle.deviceagent.producers.apps.TASK_SWITCHED";
    private static final String EXTRA_PAYLOAD = "com.amazon.pinochle.deviceagent.producers.apps.PAYLOAD";

    /**
     * Packages whose task switches are ignored; filled once in the constructor and only read
     * afterwards.
     */
    private final Set<String> mInternalPackages;

    public AppsForNowService() {
        super(AppsForNowService.class.getSimpleName());
        mInternalPackages = new HashSet<String>();
        mInternalPackages.add("com.tyto.home");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.warn(this, "got null intent");
        } else {
            String action = intent.getAction();
            // Only the action set by TaskSwitchedReceiver is handled; any other action is logged
            // and dropped.
            if (INTENT_TASK_SWITCHED.equals(action)) {
                onTaskSwitched(intent);
            } else {
                LogUtils.warn(this, "got intent with unknown action: " + action);
            }
        }
    }

    private void onTaskSwitched(Intent intent) {
        AppStart appStart = getAppStart(intent);
        // A null AppStart means the payload was malformed and was already logged in getAppStart.
        if (appStart != null && isTracked(appStart)) {
            AppContext appContext = getAppContext();
            appContext.setAppStart(appStart);
            LogUtils.debug(this, appContext.toString());
        }
    }

    private boolean isTracked(AppStart appStart) {
        String packageName = appStart.getPackageName();

        boolean isTracked = true;
        // Exact match only, so a switch to a listed package produces no record.
        if (mInternalPackages.contains(packageName)) {
            isTracked = false;
        }

        return isTracked;
    }

    /**
     * Checks payload, task info, base intent, component and package in turn, logging and returning
     * null at the first missing piece, so callers need only a null check.
     */
    private AppStart getAppStart(Intent intent) {
        AppStart appStart = null;

        // The receiver stored the original broadcast intent under this key, so it comes back as an
        // Intent.
        Intent payload = intent.getParcelableExtra(EXTRA_PAYLOAD);
        if (payload == null) {
            LogUtils.warn(this, "got intent with no payload");
        } else {
            ActivityManager.RecentTaskInfo newTaskInfo = payload.getParcelableExtra("amazon.intent.extra.NEW_TASK_INFO");
            if (newTaskInfo == null) {
                LogUtils.warn(this, "got payload missing the amazon.intent.extra.NEW_TASK_INFO parcel");
            } else if (newTaskInfo.baseIntent == null) {
                LogUtils.warn(this, "got a task missing the baseIntent");
            } else if (newTaskInfo.baseIntent.getComponent() == null) {
                LogUtils.warn(this, "got a baseIntent with no component");
            } else {
                String packageName = newTaskInfo.baseIntent.getComponent().getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    LogUtils.warn(this, "got a baseIntent with empty package");
                } else {
                    appStart = new AppStart(packageName);
                }
            }
        }

        return appStart;
    }

    private AppContext getAppContext() {
        AppContext appContext = new AppContext();
        // The time is taken when the service handles the intent, not when the broadcast arrived,
        // so queued work can lag.
        appContext.setTimestamp(System.currentTimeMillis());

        CustomerLocationManager customerLocationManager = CustomerLocationManager.getInstance();
        Location location = customerLocationManager.getLocation();
        // Without a location the coordinate setters are never called and AppContext keeps its own
        // defaults.
        if (location != null) {
            appContext.setLatitude(location.getLatitude());
            appContext.setLongitude(location.getLongitude());
        }

        return appContext;
    }

    public static class TaskSwitchedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.warn(this, "got null intent");
            } else {
                // The broadcast is passed through unchanged, and all parsing happens later in the
                // service.
                Intent serviceIntent = new Intent(context, AppsForNowService.class);
                serviceIntent.setAction(INTENT_TASK_SWITCHED);
                serviceIntent.putExtra(EXTRA_PAYLOAD, intent);
                context.startService(serviceIntent);
            }
        }
    }
}

/*
 * Tests that a task-switch broadcast makes the agent build an app context for the package of the
 * new task. The test sends the agent's own task-switched action with a recent-task record whose
 * base intent names a component. It then polls the captured log until a line shows an app context
 * with that package name, because the context is not exposed any other way.
 */
package com.amazon.pinochle.deviceagent.producers.apps;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class AppsForNowServiceTest {

    @Test
    public void taskSwitchBuildsAnAppContextForTheNewPackage() throws Exception {
        // The app context is only logged, at the debug level that eng builds log.
        ShadowSystemProperties.override("ro.build.type", "eng");
        // Only baseIntent is set. Its component's package is the one the context should carry.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(new ComponentName("com.example.reader", "com.example.reader.Main"));

        // Limited to the agent's own package, so only the agent's receiver gets the broadcast.
        app().sendBroadcast(new Intent("com.amazon.pinochle.deviceagent.action.TASK_SWITCHED")
                .setPackage(app().getPackageName()).putExtra("amazon.intent.extra.NEW_TASK_INFO", task));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    // Both parts must be in one log line, so an unrelated line naming the package
                    // does not count.
                    if (item.msg.contains("AppContext[") && item.msg.contains("packageName=com.example.reader")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

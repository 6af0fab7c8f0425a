// Stand-in for the support library's NavUtils, on the platform's own up navigation.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {
    public static void navigateUpFromSameTask(Activity activity) {
        Intent up = activity.getParentActivityIntent();
        // Support library throws here; this stub finishes.
        if (up == null) {
            activity.finish();
        } else {
            activity.navigateUpTo(up);
        }
    }
}

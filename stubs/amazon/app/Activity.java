// Stand-in for the device's activity base class: the platform's Activity.
package amazon.app;

public class Activity extends android.app.Activity {
}

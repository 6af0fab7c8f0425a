// Stand-in for the device's header bar widget: a view that shows the title it is given.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HeaderNavigationBar extends TextView {
    public HeaderNavigationBar(Context context) {
        super(context);
    }

    public HeaderNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainTitle(String title) {
        setText(title);
    }
}

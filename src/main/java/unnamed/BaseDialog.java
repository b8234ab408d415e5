package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog on an activity, with the activity's strings at hand.
 */
public class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }
}

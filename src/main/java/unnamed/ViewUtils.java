/*
 * A thin static wrapper that looks up the view with the given id under root.
 */
package unnamed;

import android.view.View;

public class ViewUtils {
    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}

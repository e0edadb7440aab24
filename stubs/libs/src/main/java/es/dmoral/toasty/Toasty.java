// Stand-in for Toasty: plain android.widget.Toast messages (no styling or icon).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Toasty {

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Icon and withIcon are ignored; Toasty shows the icon if withIcon.
     */
    public static Toast custom(Context context, CharSequence message, Drawable icon, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}

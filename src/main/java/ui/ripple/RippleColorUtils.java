/*
 * Two static helpers for ripple colors. validateColorStateList turns null into a transparent list,
 * returns any other list unchanged, and on API 22 to 27 logs a warning when the default color is
 * fully transparent but the enabled and pressed color is not. hasEnabledInteractiveState reports
 * whether a view state array holds state_enabled plus at least one of focused, pressed or hovered.
 */
package ui.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public final class RippleColorUtils {

    public static final String TAG = RippleColorUtils.class.getSimpleName();

    /**
     * State set used to look up the enabled and pressed color.
     */
    public static final int[] STATE_ENABLED_PRESSED = { android.R.attr.state_enabled, android.R.attr.state_pressed };

    public static ColorStateList validateColorStateList(final ColorStateList color) {
        if (color == null) return ColorStateList.valueOf(Color.TRANSPARENT);
        // On API 22 to 27, warn when the default color is transparent but the enabled and pressed color is not
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            int defaultColor = color.getDefaultColor();
            if (Color.alpha(defaultColor) == 0) {
                int enabledPressedColor =
                        color.getColorForState(
                                STATE_ENABLED_PRESSED, /* default= */ Color.TRANSPARENT);
                if (Color.alpha(enabledPressedColor) != 0) {
                    Log.w(
                            TAG,
                            "Use a non-transparent color for the default color as it will be used to finish"
                                    + " ripple animations.");
                }
            }
        }
        return color;
    }

    /**
     * For example {enabled, pressed} gives true, while {pressed}, {enabled} or an empty array give
     * false; attribute order does not matter.
     */
    public static boolean hasEnabledInteractiveState(final int[] state) {
        boolean enabled = false;
        boolean interactive = false;
        for (final int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_focused ||
                    s == android.R.attr.state_pressed ||
                    s == android.R.attr.state_hovered) {
                interactive = true;
            }
        }
        return enabled && interactive;
    }
}

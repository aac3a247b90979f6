/*
 * Checks how RippleColorUtils handles a null color list, and its test for an enabled, interactive
 * drawable state.
 */
package ui.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RippleColorUtilsTest {

    @Test
    public void validateTurnsNullIntoTransparentAndKeepsAList() {
        // null becomes a list whose default color is transparent, while a real list comes back as
        // the same instance.
        assertEquals(Color.TRANSPARENT, RippleColorUtils.validateColorStateList(null).getDefaultColor());
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        assertSame(red, RippleColorUtils.validateColorStateList(red));
    }

    @Test
    public void interactiveStateNeedsEnabledAndOneOfFocusedPressedHovered() {
        int enabled = android.R.attr.state_enabled;
        // Order in the state array does not matter; enabled must be present together with pressed,
        // hovered or focused.
        assertTrue(RippleColorUtils.hasEnabledInteractiveState(new int[]{android.R.attr.state_pressed, enabled}));
        assertTrue(RippleColorUtils.hasEnabledInteractiveState(new int[]{enabled, android.R.attr.state_hovered}));
        assertTrue(RippleColorUtils.hasEnabledInteractiveState(new int[]{enabled, android.R.attr.state_focused}));
        // checked is not an interactive state, pressed alone lacks enabled, and an empty array has
        // neither.
        assertFalse(RippleColorUtils.hasEnabledInteractiveState(new int[]{enabled, android.R.attr.state_checked}));
        assertFalse(RippleColorUtils.hasEnabledInteractiveState(new int[]{android.R.attr.state_pressed}));
        assertFalse(RippleColorUtils.hasEnabledInteractiveState(new int[0]));
    }
}

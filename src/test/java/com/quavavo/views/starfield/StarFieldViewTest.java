/*
 * Runs StarFieldView under Robolectric twice: once with an attribute set whose max initial alpha
 * is out of range, expecting construction to fail with a fixed message, and once with no attribute
 * set, checking that pause, resume and deactivate on a view never activated return without
 * throwing.
 */
package com.quavavo.views.starfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.util.AttributeSet;

import com.wb.headsup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarFieldViewTest {

    @Test
    public void theMaxAlphaAttributeIsReadAndCheckedAndAFieldNeverActivatedStopsQuietly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 11 is one above the largest value the expected message allows.
        AttributeSet alpha = Robolectric.buildAttributeSet().addAttribute(R.attr.stars_max_initial_alpha, "11").build();
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> new StarFieldView(activity, alpha));
        assertEquals("Max Initial Alpha must be an integer value between 0 and 10", thrown.getMessage());

        StarFieldView field = new StarFieldView(activity);
        field.pause();
        field.resume();
        field.deactivate();
    }
}

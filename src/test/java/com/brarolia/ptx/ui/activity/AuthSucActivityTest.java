/*
 * Checks AuthSucActivity without a backend. It verifies the title, the button background colour
 * against the color_f1f1f1 resource, and that both the title's left view and the button finish the
 * activity. Each test builds a fresh activity through open().
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.brarolia.ptx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthSucActivityTest {

    private AuthSucActivity open() {
        return Robolectric.buildActivity(AuthSucActivity.class).setup().get();
    }

    @Test
    public void showsTitleAndGreyButtonAndBackFinishes() {
        AuthSucActivity activity = open();
        assertEquals("提交成功", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        TextView btn = activity.findViewById(R.id.btn);
        GradientDrawable bg = (GradientDrawable) btn.getBackground();
        // GradientDrawable returns its fill as a ColorStateList, so the test compares that list's
        // default colour with the resource colour.
        assertEquals(activity.getResources().getColor(R.color.color_f1f1f1), bg.getColor().getDefaultColor());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonFinishes() {
        AuthSucActivity activity = open();
        activity.findViewById(R.id.btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

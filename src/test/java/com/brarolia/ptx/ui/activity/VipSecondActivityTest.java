package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.ui.widget.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VipSecondActivityTest {

    private VipSecondActivity open(String title, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipSecondActivity.class)
                .putExtra("title", title).putExtra("content", content);
        return Robolectric.buildActivity(VipSecondActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndHtmlThenBackFinishes() {
        VipSecondActivity activity = open("担保权益", "<p>先行赔付</p>");
        assertEquals("担保权益", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        ShadowWebView.LoadData data = shadowOf((ProgressWebView) activity.findViewById(R.id.webview)).getLastLoadData();
        assertEquals("<p>先行赔付</p>", data.data);
        assertEquals("text/html; charset=UTF-8", data.mimeType);
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());

        VipSecondActivity again = open("七天无理由", "<b>退货</b>");
        assertEquals("七天无理由", ((TextView) again.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals("<b>退货</b>", shadowOf((ProgressWebView) again.findViewById(R.id.webview)).getLastLoadData().data);
    }
}

/*
 * Launches VipSecondActivity under Robolectric with title and content extras. It checks that the
 * title lands in the header text view, that the content reaches the ProgressWebView as
 * base64-encoded UTF-8 HTML, and that the header's left button finishes the activity.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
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

    /**
     * Passes both values as string extras named title and content and runs the activity through
     * setup, so the views exist and the WebView load has already happened when the caller inspects
     * it.
     */
    private VipSecondActivity open(String title, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipSecondActivity.class)
                .putExtra("title", title).putExtra("content", content);
        return Robolectric.buildActivity(VipSecondActivity.class, intent).setup().get();
    }

    /**
     * Fails first unless the page was loaded as base64, then decodes the payload and reads the
     * bytes as UTF-8, so text encoded with another charset would not match the expected Chinese
     * string.
     */
    private static String html(ShadowWebView.LoadData data) {
        assertEquals("base64", data.encoding);
        return new String(Base64.decode(data.data, Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void showsTitleAndHtmlThenBackFinishes() {
        // 含 # 与 % 的文章按 base64 交给 WebView，不被截断或误解码
        VipSecondActivity activity = open("担保权益", "<p style=\"color:#f00\">先行赔付 100%</p>");
        assertEquals("担保权益", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        ShadowWebView.LoadData data = shadowOf((ProgressWebView) activity.findViewById(R.id.webview)).getLastLoadData();
        assertEquals("<p style=\"color:#f00\">先行赔付 100%</p>", html(data));
        // The MIME type must name UTF-8, the same charset html decodes with, so that the page
        // renders the characters this test compares.
        assertEquals("text/html; charset=UTF-8", data.mimeType);
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());

        // A second launch with other extras shows that the title and page come from each new
        // intent and not from the first activity.
        VipSecondActivity again = open("七天无理由", "<b>退货</b>");
        assertEquals("七天无理由", ((TextView) again.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals("<b>退货</b>", html(shadowOf((ProgressWebView) again.findViewById(R.id.webview)).getLastLoadData()));
    }
}

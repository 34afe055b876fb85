/*
 * Builds a share dialog anchored to the bottom of the window at full width, with five buttons
 * matched by index to the four caller-supplied bus codes plus a cancel slot. Any click dismisses
 * the dialog. For a non-zero code, the click first passes the number of image URLs in the share
 * info to ShareDispatcher.expect. It then posts that code with an empty string on the default
 * RxBus, and the subscriber registered for the code does the sharing.
 */
package com.brarolia.ptx.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brarolia.ptx.R;
import com.brarolia.ptx.bean.ShareInfoBean;
import com.brarolia.ptx.common.share.ShareDispatcher;
import com.brarolia.ptx.common.share.ShareHelper;
import com.brarolia.ptx.rxbus.RxBus;

/**
 * 分享框：微信好友、朋友圈、QQ、QQ空间，选中后记下要分享的图片数，再通过总线发出对应的 code
 */
public class ShareUtils {

    public static ImageSaver createSaver(Activity activity) {
        return new ImageSaver(null, activity);
    }

    public static void openShareDialog(Activity activity, ShareHelper shareHelper, ImageSaver saver, final ShareInfoBean shareInfo,
                                       int wxCode, int momentsCode, int qqCode, int qzoneCode) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        int[] ids = {R.id.share_wx, R.id.share_moments, R.id.share_qq, R.id.share_qzone, R.id.share_cancel};
        // This array runs parallel to ids, so index i of both arrays belongs to the same button.
        // The trailing 0 marks cancel, and a caller code equal to 0 would also only dismiss the
        // dialog.
        final int[] codes = {wxCode, momentsCode, qqCode, qzoneCode, 0};
        for (int i = 0; i < ids.length; i++) {
            // The code is copied into a final local so each anonymous listener captures its own
            // code rather than the loop index.
            final int code = codes[i];
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (code != 0) {
                        ShareDispatcher.expect(shareInfo.urlArray.length);
                        RxBus.getDefault().post(code, "");
                    }
                }
            });
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}

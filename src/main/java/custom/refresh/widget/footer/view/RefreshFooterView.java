/*
 * Load-more footer that adds nothing to ClassicsFooter except a constructor taking only a Context.
 */
package custom.refresh.widget.footer.view;

import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;

/**
 * 列表上拉加载更多的底部视图（经典样式）
 */
public class RefreshFooterView extends ClassicsFooter {

    public RefreshFooterView(Context context) {
        super(context);
    }
}

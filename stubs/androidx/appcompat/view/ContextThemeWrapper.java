// 替身：AppCompat 的 androidx.appcompat.view.ContextThemeWrapper（应用不用 appcompat；Glide 的 DrawableDecoderCompat 加载占位图时引用它，JVM 校验时必须能加载，之后它调用 AppCompatResources 失败便退回普通的资源加载）
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}

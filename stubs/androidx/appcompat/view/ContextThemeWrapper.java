// Stand-in for appcompat's androidx.appcompat.view.ContextThemeWrapper (the app does not use appcompat): Glide's
// DrawableDecoderCompat names it when it loads a placeholder resource, and the JVM's verifier (unlike Android's) needs the
// class up front. With it present, Glide's own fallback takes over when AppCompatResources turns out to be missing.
package androidx.appcompat.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ContextThemeWrapper extends ContextWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base);
    }

    public void applyOverrideConfiguration(Configuration configuration) {
    }
}

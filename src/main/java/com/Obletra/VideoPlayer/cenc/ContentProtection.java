/*
 * Base for content-protection schemes: the default prepare fails at once with a localized
 * not-supported message and isSupported reports false, so a subclass has to override both to take
 * part.
 */
package com.Obletra.VideoPlayer.cenc;

import android.content.Context;
import android.widget.TextView;

import com.Obletra.VideoPlayer.PlayerControl;
import com.Obletra.VideoPlayer.ResourceIds;

public abstract class ContentProtection {
    public interface ProtectionListener {
        void onProtectionFailed(Exception exception);
        void onProtectionSuccess();
    }

    public void prepare(Context context, PlayerControl.ErrorListener errorListener, TextView subtitleView, ProtectionListener listener) throws Exception {
        throw new Exception(context.getString(ResourceIds.StringRes.marlin_not_supported));
    }

    public boolean isSupported() {
        return false;
    }
}

// Device stand-in: the surface behind a SurfaceView. As on a device, it is created when the view
// shows in a visible window and destroyed when the view or its window hides, and the holder's
// callbacks hear of it at once.
package com.Obletra.stubs.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private boolean hasSurface;

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, view).setVisibility(visibility);
        updateSurface();
    }

    @Implementation
    protected void onWindowVisibilityChanged(int visibility) {
        reflector(SurfaceViewReflector.class, view).onWindowVisibilityChanged(visibility);
        updateSurface();
    }

    private void updateSurface() {
        boolean visible = view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE
                && view.getWindowVisibility() == View.VISIBLE;
        if (visible == hasSurface) return;
        hasSurface = visible;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (visible) {
                callback.surfaceCreated(holder);
                // surfaceChanged always reports RGBA_8888 in this stub, whereas a device reports
                // the format requested through the holder.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);

        @Direct
        void onWindowVisibilityChanged(int visibility);
    }
}

// Host stand-in: starts the app's MainActivity under Robolectric and does what a device would do
// around it (a real-time main looper, taps and keys), printing the log and saving a
// screenshot. Arguments: [obletra:... | contentId=N serviceBaseUrl=URL] [seconds=S] [shot=FILE]
// and events tap@T, key=KEYNAME@T, click=TEXT@T (text, content description or drawable name;
// + stands for a space).
package com.Obletra.stubs.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Obletra.ObletraMediaPlayer.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** Draws for real, for the screenshot, where Robolectric's native runtime has this platform. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Drawing extends Launcher {}

    public static void main(String[] argv) {
        // The test runs in Robolectric's own class loader, so the arguments travel as a property.
        System.setProperty("launcher.args", String.join("\n", argv));
        // As on a device, a shown activity's window is visible.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
        boolean drawing = Launcher.class.getResource("/native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
        Result result = new JUnitCore().run(drawing ? Drawing.class : Launcher.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Frames come with the clock, as from a display.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        long seconds = 20;
        String shot = "target/screen.png";
        List<String> events = new ArrayList<>();
        for (String arg : System.getProperty("launcher.args", "").split("\n")) {
            if (arg.isEmpty()) continue;
            if (arg.startsWith("obletra:")) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(arg));
            else if (arg.startsWith("contentId=")) intent.putExtra("contentId", Integer.parseInt(arg.substring(10)));
            else if (arg.startsWith("serviceBaseUrl=")) intent.putExtra("serviceBaseUrl", arg.substring(15));
            else if (arg.startsWith("seconds=")) seconds = Long.parseLong(arg.substring(8));
            else if (arg.startsWith("shot=")) shot = arg.substring(5);
            else events.add(arg);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Activity activity = controller.get();
        long start = System.currentTimeMillis();
        long elapsed = 0;
        while (elapsed < seconds * 1000 && !activity.isFinishing()) {
            Thread.sleep(20);
            // The looper clock moves a fixed 20 ms per step, however long the sleep and the work
            // took, so on a busy host it falls behind wall time, unlike a device clock, while
            // events fire by wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            elapsed = System.currentTimeMillis() - start;
            for (String event : new ArrayList<>(events)) {
                int at = event.lastIndexOf('@');
                if (Double.parseDouble(event.substring(at + 1)) * 1000 <= elapsed) {
                    events.remove(event);
                    System.out.println("LAUNCHER event " + event);
                    fire(activity, event.substring(0, at));
                }
            }
        }
        saveScreenshot(activity, shot);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("LAUNCHER last toast: " + toast);
        System.out.println("LAUNCHER finishing: " + activity.isFinishing() + ", title: " + activity.getTitle());
        if (!activity.isFinishing()) {
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void fire(Activity activity, String event) {
        if (event.equals("tap")) {
            tap(find(activity.getWindow().getDecorView(), "surface"));
        } else if (event.startsWith("key=")) {
            key(KeyEvent.keyCodeFromString("KEYCODE_" + event.substring(4)));
        } else if (event.startsWith("click=")) {
            String name = event.substring(6).replace('+', ' ');
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                View target = find(window, name);
                if (target != null) {
                    click(target);
                    return;
                }
            }
            System.out.println("LAUNCHER no view for " + name);
        }
    }

    /** A tap on the view, as a finger gives it. */
    public static void tap(View target) {
        long now = SystemClock.uptimeMillis();
        // Both events carry one time and the point (10,10) in the view's own coordinates, with no
        // move between them, so a finger's hold time and position are not reproduced.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A remote key press (down and up), to the focused view of the top window. */
    public static void key(int code) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View window = windows.get(windows.size() - 1);
        View focus = window.findFocus() != null ? window.findFocus() : window;
        // Keys go straight to the view's dispatchKeyEvent with down and event time 0 and no
        // repeat, skipping the window's input stages a device passes them through.
        focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A click on the view; a list row is clicked as an item of its list. */
    public static void click(View target) {
        View item = target;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
    }

    /** The shown view whose text, description or drawable name is the given name. */
    private View find(View view, String name) {
        if (!view.isShown()) return null;
        if (name.equals("surface") && view instanceof SurfaceView) return view;
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return view;
        if (name.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (id != 0 && view.getResources().getResourceEntryName(id).equals(name)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void saveScreenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screenshot is only written when the native graphics runtime was found and the decor
        // view has been laid out; otherwise no file is made.
        if (!(this instanceof Drawing) || root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LAUNCHER screenshot " + file);
    }
}

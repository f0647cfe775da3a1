/*
 * Runs ResolutionHelpers.fitVideoToView on an 800×400 px screen (800×400 dp at mdpi) with a
 * PlayerView placed at X 7 and Y 9. Each returned point shows which axis was recentred and which
 * kept the view's own coordinate.
 */
package com.Obletra.VideoPlayer.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Pair;
import android.view.ViewGroup;

import com.Obletra.VideoPlayer.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-mdpi")
public class ResolutionRulesTest {

    @Test
    public void videoIsFittedToTheDisplayWithLetterboxOrPillarboxCentred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        view.setX(7);
        view.setY(9);

        // Wider than the 2:1 display: full width, centred vertically.
        Pair<Float, Float> at = ResolutionHelpers.fitVideoToView(activity, 1000, 300, view);
        // 800 × 300 / 1000 gives a height of 240, leaving (400 − 240) / 2 = 80 above.
        assertEquals(800, view.getLayoutParams().width);
        assertEquals(240, view.getLayoutParams().height);
        assertEquals(7f, at.first, 0f);
        assertEquals(80f, at.second, 0f);

        // Narrower: full height, centred horizontally (integer halving).
        at = ResolutionHelpers.fitVideoToView(activity, 1920, 1080, view);
        // 400 × 1920 / 1080 = 711.1, truncated to 711; the left offset (800 − 711) / 2 = 44.5
        // becomes 44.
        assertEquals(711, view.getLayoutParams().width);
        assertEquals(400, view.getLayoutParams().height);
        assertEquals(44f, at.first, 0f);
        assertEquals(9f, at.second, 0f);

        // Same ratio: the size and place are left as they are.
        at = ResolutionHelpers.fitVideoToView(activity, 1600, 800, view);
        assertEquals(711, view.getLayoutParams().width);
        // Getting 7 back shows the previous call returned 44 without moving the view.
        assertEquals(7f, at.first, 0f);
        assertEquals(9f, at.second, 0f);
    }
}

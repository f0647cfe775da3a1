// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.b;

import com.a.a.a.c.a.h;

import java.util.List;

/** Picks which representation of a track to play. */
public interface j {
    int a(List<h> reps);

    /** Adaptive: the highest bitrate within the measured bandwidth share (the initial cap before any measurement), else the lowest. */
    final class a_2 implements j {
        private final com.a.a.a.g.j meter;
        private final int initial;
        private final float share;

        public a_2(com.a.a.a.g.j meter, int maxInitialBitrate, int minDurationForQualityIncreaseMs,
                   int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            this.meter = meter;
            initial = maxInitialBitrate;
            share = bandwidthFraction;
        }

        @Override
        public int a(List<h> reps) {
            long estimate = meter.a();
            long budget = estimate < 0 ? initial : (long) (estimate * share);
            int pick = -1, lowest = 0;
            for (int i = 0; i < reps.size(); i++) {
                int bitrate = reps.get(i).c.c;
                if (bitrate < reps.get(lowest).c.c) lowest = i;
                if (bitrate <= budget && (pick < 0 || bitrate > reps.get(pick).c.c)) pick = i;
            }
            return pick < 0 ? lowest : pick;
        }
    }

    /** Fixed: the first representation. */
    final class c_2 implements j {
        @Override
        public int a(List<h> reps) {
            return 0;
        }
    }
}

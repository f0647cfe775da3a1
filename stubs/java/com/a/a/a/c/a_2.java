// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.c;

import com.a.a.a.b.j;
import com.a.a.a.c.a.d;
import com.a.a.a.c.a.h;
import com.a.a.a.g.k;
import com.a.a.a.r;

import java.util.ArrayList;
import java.util.List;

/** The tracks of one type in the manifest's first period: one per adaptation set. */
public final class a_2 {
    public final k source;
    public final long durationMs;
    private final List<com.a.a.a.c.a.a_2> sets = new ArrayList<>();
    private final j evaluator;

    public a_2(d mpd, e selector, k source, j evaluator) {
        this.source = source;
        this.evaluator = evaluator;
        durationMs = mpd.c;
        if (mpd.b() > 0) {
            for (com.a.a.a.c.a.a_2 s : mpd.a(0).c) if (s.b == selector.type) sets.add(s);
        }
    }

    public int a() {
        return sets.size();
    }

    /** Track i: its language and largest size. */
    public r a(int i) {
        List<h> reps = sets.get(i).c;
        int w = -1, ht = -1;
        for (h rep : reps) {
            w = Math.max(w, rep.c.d);
            ht = Math.max(ht, rep.c.e);
        }
        return new r(reps.isEmpty() ? null : reps.get(0).c.j, w, ht);
    }

    /** The representation the evaluator picks for track i, null if it has none. */
    public h b(int i) {
        List<h> reps = sets.get(i).c;
        return reps.isEmpty() ? null : reps.get(evaluator.a(reps));
    }

    /** ContentProtection data of the first protected track, null if none is protected. */
    public byte[] c() {
        for (com.a.a.a.c.a.a_2 s : sets) if (s.a()) return s.d;
        return null;
    }
}

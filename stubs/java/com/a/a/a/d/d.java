// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.d;

/** The DRM device's requests. */
public interface d {
    /** Key request: request bytes a(), default URL b() (null: the callback picks its own). */
    final class a_2 {
        private final byte[] a;
        private final String b;

        a_2(byte[] a, String b) {
            this.a = a;
            this.b = b;
        }

        public byte[] a() {
            return a;
        }

        public String b() {
            return b;
        }
    }

    /** Provisioning request; the stand-in device never needs provisioning. */
    interface c_2 {
        byte[] a();

        String b();
    }
}

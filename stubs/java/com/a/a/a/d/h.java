// Stand-in for the media engine the player was built against (com.a.a.a); written from its callers.
package com.a.a.a.d;

import java.util.UUID;

/** Executes the device's provisioning and key requests. */
public interface h {
    byte[] a(UUID uuid, d.c_2 request) throws Exception;

    byte[] a(UUID uuid, d.a_2 request) throws Exception;
}

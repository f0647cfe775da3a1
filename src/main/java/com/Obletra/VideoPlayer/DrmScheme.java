/*
 * Content protection kinds a stream may use, including unencrypted MP4.
 */
package com.Obletra.VideoPlayer;

public enum  DrmScheme
{
    WIDEVINE_CLASSIC, WIDEVINE_MODULAR, MARLIN, UNENCRYPTED_MP4;
}

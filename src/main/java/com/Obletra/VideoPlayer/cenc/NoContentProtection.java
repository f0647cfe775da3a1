/*
 * Keeps the base defaults unchanged, so prepare always throws and isSupported is false.
 */
package com.Obletra.VideoPlayer.cenc;

public class NoContentProtection extends ContentProtection {}

/*
 * Fixed integer resource ids, grouped by resource kind, for code that looks resources up by these
 * numbers. Each value is a compile-time constant, so it is inlined where used and must equal the
 * id in the packaged resource table; a mismatch brings up the wrong resource or a not-found error
 * at run time. Within each group every value shares the same upper 16 bits, and this holds across
 * all six groups.
 */
package com.Obletra.VideoPlayer;

public final class ResourceIds
{
	/**
	 * Color ids, all of the form 0x7f04xxxx.
	 */
	public static final class Color
	{
		public static final int black = 0x7f040021;

		public static final int logoBackgroundColor = 0x7f04003f;

		public static final int subtitleBackgroundColor = 0x7f040067;

		public static final int subtitleTextColor = 0x7f040068;
	}

	/**
	 * Drawable ids, all 0x7f06xxxx; back through ic_volume_up_white run consecutively, while
	 * playerbackground sits apart.
	 */
	public static final class DrawableRes
	{
		public static final int back = 0x7f060053;

		public static final int company_logo = 0x7f060054;

		public static final int fade_background = 0x7f060055;

		public static final int ic_closed_caption_white = 0x7f060056;

		public static final int ic_mic_white = 0x7f060057;

		public static final int ic_volume_up_white = 0x7f060058;

		public static final int playerbackground = 0x7f060065;
	}

	/**
	 * View ids, all 0x7f07xxxx; the two player views take the first two values.
	 */
	public static final class Id
	{
		public static final int BumperPlayerView = 0x7f070000;
		public static final int ObletraMediaPlayerView1 = 0x7f070001;

		public static final int audio_language = 0x7f070019;

		public static final int caption1 = 0x7f07001e;

		public static final int caption2 = 0x7f07001f;

		public static final int caption3 = 0x7f070020;

		public static final int caption4 = 0x7f070021;

		public static final int closed_caption = 0x7f070024;

		public static final int company_logo = 0x7f070026;

		public static final int currentPosition = 0x7f070028;

		public static final int progressBar = 0x7f07004b;

		public static final int remoteControlControls = 0x7f07004f;

		public static final int speed = 0x7f070066;

		public static final int statusMessageTextView = 0x7f07006b;

		public static final int volume_control = 0x7f07007d;
	}

	/**
	 * Layout ids, both 0x7f09xxxx.
	 */
	public static final class Layout
	{
		public static final int fragment_player = 0x7f09001b;

		public static final int remote_controls = 0x7f09002d;
	}

	/**
	 * String ids, all 0x7f0cxxxx, whose values rise in the same order as the names are listed.
	 */
	public static final class StringRes
	{
		public static final int audioLanguageDescription = 0x7f0c0023;

		public static final int buffering = 0x7f0c0024;

		public static final int companyLogoDescription = 0x7f0c0025;

		public static final int error_516 = 0x7f0c002a;

		public static final int error_616 = 0x7f0c002b;

		public static final int error_618 = 0x7f0c002c;

		public static final int error_623 = 0x7f0c002d;

		public static final int error_699 = 0x7f0c002e;

		public static final int error_716 = 0x7f0c002f;

		public static final int error_799 = 0x7f0c0030;

		public static final int fast_forwarding = 0x7f0c0031;

		public static final int loading_content = 0x7f0c0034;

		public static final int marlin_not_supported = 0x7f0c0035;

		public static final int rewinding = 0x7f0c0040;

		public static final int subtitleDescription = 0x7f0c0043;

		public static final int volumeDescription = 0x7f0c0045;

		public static final int wasabi_personalizing = 0x7f0c0046;

		public static final int widevineNotSupported = 0x7f0c0047;

		public static final int widevineNotSupportedConfirm = 0x7f0c0048;
	}

	/**
	 * Style ids, all 0x7f0dxxxx.
	 */
	public static final class Style
	{
		public static final int AppBaseTheme = 0x7f0d0004;

		public static final int AppTheme = 0x7f0d0005;

		public static final int MyTheme = 0x7f0d009e;

		public static final int ObletraMediaPlayer = 0x7f0d00bb;
	}
}

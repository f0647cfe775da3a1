/*
 * Static helpers used around playback setup: building the user-agent string, deciding whether a
 * manifest or URL needs DRM, reading the security level from a DRM session manager, checking audio
 * languages and subtitles on a player, and building an encrypted token and license URL. The token
 * path feeds getCurrentTimestamp into a JSON-style string. parsePublicKey and encrypt turn that
 * string into RSA ciphertext, and formatMarlinLicenseUrl joins the Base64 result with the license
 * base and the encoded content address. No static fields exist, so each call works only on its
 * arguments.
 */
package com.Obletra.VideoPlayer.cenc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.Obletra.VideoPlayer.Logger;
import com.a.a.a.h_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CencUtils {

    /**
     * When the package lookup fails the result is "ObletraMediaPlayer/? (Linux;Android <release>)
     * ExoPlayerLib/1.5.14". The library version in the string is fixed text and is not read at
     * runtime.
     */
    protected static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // For example, versionName 2.1 gives <applicationName>/2.1 (Linux;Android <release>)
            // ExoPlayerLib/1.5.14.
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.5.14";
    }


    public static boolean hasContentProtection(com.a.a.a.c.a.d mpd) {
        // Returns true at the first adaptation set, across periods in index order, whose a() is
        // true. Periods whose c list is null or empty are skipped, and a manifest with no periods
        // returns false.
        if(mpd.b() > 0) {
            for(int p=0; p<mpd.b(); p++) {
                com.a.a.a.c.a.f period = mpd.a(p);
                if(period.c != null && !period.c.isEmpty()) {
                    for(com.a.a.a.c.a.a_2 adaptationSet: period.c) {
                        if(adaptationSet.a()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * DASH manifests are the protected content; the other forms carry their own checks.
     */
    public static boolean hasContentProtection(String url) {
        return isMpdUrl(url);
    }

    public static boolean isMpdUrl(String url) {
        // Everything after the first question mark is dropped, so query parameters cannot hide the
        // suffix: media/Stream.MPD?t=1 becomes media/stream.mpd and returns true. Locale.US keeps
        // the lowercasing independent of the device language.
        String cleanUrl = url.split("\\?")[0].toLowerCase(Locale.US);

        return(cleanUrl.endsWith("mpd"));
    }
    
    protected static int getWidevineLevel(com.a.a.a.d.i drmSessionManager) {
        if(drmSessionManager == null) {
            return -1;
        }

        // L1 maps to 1 and L3 to 3. Any other value, such as L2, and a null manager give -1, which
        // CencPlayer only logs.
        String level = drmSessionManager.b("securityLevel");

        if(level.equals("L1")) {
            return 1;
        } else if(level.equals("L3")) {
            return 3;
        } else {
            return -1;
        }
    }


    public static boolean hasMultipleAudioTracks(h_2 player) {
        // First requires player.a(1) to be above 1. Each player.a(1, i).u then goes into a set, so
        // repeats collapse: values en, en, fr give a set of two and return true, while en, en
        // gives one and returns false.
        if(player != null && player.a(1) > 1) {

            // Determine If there are multiple languages.
            Set<String> audioLanguages = new HashSet<>();
            for (int i = 0; i < player.a(1); i++) {
                audioLanguages.add(player.a(1, i).u);
            }
            return audioLanguages.size() > 1;
        }

        return false;
    }

    public static boolean hasSubtitles(h_2 player) {
        if(player != null && player.a(2) >= 1) {
            Logger.verbose("CencUtils", "hasSubtitles() returned: true");
            return true;
        } else {
            Logger.verbose("CencUtils", "hasSubtitles() returned: false");
            return false;
        }
    }

    // MARLIN RELATED HELPER METHODS

    public static String createEncryptedLicenseToken(final String productNumber, final String portalId) {

        final String licenseTokenTmpl = "{\"ProductNumber\": \"%s\"," +
                "\"PortalId\": \"%s\"," +
                "\"TimeStamp\": \"%s\"}";

        // The timestamp is taken per call, so tokens differ between calls even for the same
        // product and portal.
        final String timeStamp = CencUtils.getCurrentTimestamp();

        final String licenseToken = String.format(licenseTokenTmpl, productNumber, portalId, timeStamp);

        final String REFERENCE_PUBLIC_KEY_B64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5d4vHlm5Ib441eosfSfPTUZbz748jBqukB67y6nQDaXArKS2WSHSTc8S8mwhaGeFm6LpiIaV4Rb9UrbwL70r3oFzhi3LhAJKb0afF7TzQjdTb8CNwal4p1hZa06iXWNAk8ZksjnlU3xYbvHrDUsADDEeLAtFqs7Fi1ZCpRjybgNXtRna5XbwbBiwLu8llrJU7r2pe+eaF4S3IrWyMjcxINUwvIp7CBwtVskDDoqTYgcERawaDQyyBuYHw/OYDzOXf09aa6aefIJUIrvduOAKH6fJBfkRwKg2GrneDknhRbrXPzR0VdRJ/voni1a2k3pUejAUUCmyg+Ic2kJMM1uGTQIDAQAB";

        try {
            PublicKey pubKey = parsePublicKey(REFERENCE_PUBLIC_KEY_B64);


            // Generate the RSA encrypted key data based on the public key and padding scheme
            final String ENCRYPTION_ALGORITHM_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

            // PKCS#1 v1.5 encryption padding includes random bytes, so the ciphertext changes on
            // every call even for identical input.
            Cipher rsaCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_TRANSFORMATION);
            byte[] encryptedLicense = encrypt(licenseToken, pubKey, rsaCipher);

            // Base64 encode the encrypted data without line wraps
            return Base64.encodeToString(encryptedLicense, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure in key parsing, cipher lookup or encryption is logged and becomes a null
            // return, not an exception to the caller.
            Logger.error("CencUtils", String.format("Could not create encrypted license token. Exception: %s", e.toString()));
        }

        return null;
    }

    public static String formatMarlinLicenseUrl(String marlinLicenseUrl, String encryptedLicenseToken, String contentUrl) {
        Logger.verbose("CencUtils", "formatMarlinLicenseUrl() called with: marlinLicenseUrl = [" + marlinLicenseUrl
                + "], encryptedLicenseToken = [" + encryptedLicenseToken + "], contentUrl = [" + contentUrl + "]");

        String formattedMarlinLicenseUrl;
        // TextUtils.isEmpty treats null and empty alike, so any missing input returns null without
        // building a URL.
        if(!TextUtils.isEmpty(marlinLicenseUrl) && !TextUtils.isEmpty(encryptedLicenseToken) && !TextUtils.isEmpty(contentUrl)) {

            try {
                String licenseUrlTmpl = "%s/%s#%s";
                // Only the content address is encoded, in form style. For license base L, token T
                // and content a b/c, the result is L/T#a+b%2Fc, with the content placed after the
                // fragment mark.
                formattedMarlinLicenseUrl = String.format(licenseUrlTmpl, marlinLicenseUrl, encryptedLicenseToken, URLEncoder.encode(contentUrl, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.error("CencUtils", "Could not format Marlin url. marlinLicenseUrl = [" + marlinLicenseUrl
                        + "], encryptedLicenseToken = [" + encryptedLicenseToken + "], contentUrl = [" + contentUrl + "] exception: " + e);
                return null;
            }

            Logger.debug("CencUtils", "formatMarlinLicenseUrl() returned: " + formattedMarlinLicenseUrl);
            return formattedMarlinLicenseUrl;

        } else {
            Logger.info("CencUtils", "formatMarlinLicenseUrl() returned: null. Missing required data. marlinLicenseUrl = [" + marlinLicenseUrl
                    + "], encryptedLicenseToken = [" + encryptedLicenseToken + "], contentUrl = [" + contentUrl + "]");
            return null;
        }
    }

    private static String getCurrentTimestamp() {

        final String TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        // A new formatter per call avoids sharing a SimpleDateFormat between threads. The UTC zone
        // matches the literal Z suffix.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_STAMP_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    private static PublicKey parsePublicKey(String encodedPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The decoded bytes must form an X.509 SubjectPublicKeyInfo structure, otherwise
        // generatePublic throws InvalidKeySpecException, which createEncryptedLicenseToken
        // catches.
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509);
    }

    private static byte[] encrypt(String text, PublicKey key, Cipher rsaCipher) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // init runs on every call and resets the cipher before doFinal encrypts the UTF-8 bytes of
        // the text in one block.
        rsaCipher.init(Cipher.ENCRYPT_MODE, key);
        return rsaCipher.doFinal(text.getBytes("utf-8"));
    }

}

/*
 * Checks facts about the running app through methods looked up by name on the Context, with each
 * name produced by CaesarCipher.shiftLetters. One method hashes the app's first signing
 * certificate and compares it with an expected Base64 string, one tests the debuggable flag, and
 * one returns the String from a no-argument accessor. Each one catches any exception, prints it,
 * and returns false or an empty string.
 */
package app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public class PackageVerifier {

    // method names are resolved reflectively from shifted strings

    @SuppressWarnings("unused")
    public static boolean isSignatureMatch(Context context, String sign) {
        try {
            final String appName = context.getPackageName();
            final String providerMethodName = CaesarCipher.shiftLetters("ombPiksiomMiviomz", 8);
            final String infoMethodName = CaesarCipher.shiftLetters("ombPiksiomIvnw", 8);
            // The first call takes no arguments; the object it returns supplies the second method,
            // which takes the package name and a flags int.
            Object provider = context.getClass().getMethod(providerMethodName).invoke(context);
            PackageInfo info = (PackageInfo) provider.getClass()
                    .getMethod(infoMethodName, String.class, int.class)
                    .invoke(provider, appName, PackageManager.GET_SIGNATURES);
            // "SHA" names the SHA-1 digest in the standard Java providers.
            final MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(info.signatures[0].toByteArray());
            // NO_WRAP leaves out line breaks, so the text can be compared directly with the
            // expected value.
            String s = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            // A null sign throws inside the try, so it ends in false rather than escaping.
            return sign.equals(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static boolean isDebuggable(Context context) {
        try {
            final String accessorName = CaesarCipher.shiftLetters("ombAxxtqkibqwvIvnw", 8);
            ApplicationInfo appInfo = (ApplicationInfo) context.getClass().getMethod(accessorName).invoke(context);
            // True only when the FLAG_DEBUGGABLE bit is set in the flags.
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }  catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("unused")
    public static String invokeStringAccessor(Context context) {
        try {
            final String accessorName = CaesarCipher.shiftLetters("rpePlnvlrpNlxp", 11);
            Object value = context.getClass().getMethod(accessorName).invoke(context);
            // A result that is not a String throws ClassCastException, which is caught below and
            // yields "".
            return (String) value;
        }  catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

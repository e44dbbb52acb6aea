/*
 * Compares the SHA-1 fingerprint of the app's signing certificate with an expected string. The
 * constructor computes the actual fingerprint at once through computeSha1. That method reads the
 * first signature from the package info, parses it as an X.509 certificate, hashes its encoded
 * form and formats the hash with toHex. verify then compares the trimmed strings.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * this class is used to verify signature
 */
public class SignatureVerifier {

    private Context context;
    private String expectedSha1 = null;
    private String actualSha1 = null;

    public SignatureVerifier(Context context, String _expectedSha1) {
        this.context = context;
        this.expectedSha1 = _expectedSha1;
        this.actualSha1 = computeSha1();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept.
     * For example, byte -1 gives "ffffffff", then "FF", and byte 10 gives "a", then "0A". The
     * pairs are uppercase and joined by colons, so {10, -1} becomes "0A:FF", and a 20-byte SHA-1
     * gives 59 characters.
     */
    private String toHex(byte[] ary) {
        String result;
        StringBuilder sb = new StringBuilder(ary.length * 2);

        for(int i = 0; i<ary.length; i++) {
            result = Integer.toHexString(ary[i]);
            int length = result.length();
            if(length == 1)
                result = "0" + result;
            if(length > 2)
                result = result.substring(length-2, length);
            sb.append(result.toUpperCase());
            if(i < ary.length -1)
                sb.append(':');
        }
        return sb.toString();
    }

    public boolean verify() {
        if (expectedSha1 != null) {
            actualSha1 = actualSha1.trim();
            expectedSha1 = expectedSha1.trim();
            // The comparison is exact and case-sensitive, so the expected value must use the same
            // uppercase, colon-separated form that toHex produces.
            if (actualSha1.equals(expectedSha1)) {
                return true;
            }
        }
        else {
            // A missing expected value is logged and the check fails, never passes.
            Log.e("SignCheck", "未给定真实的签名 SHA-1 值");
        }

        return false;
    }

    public String computeSha1()
    {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used, even when the package has more than one.
        byte[] certificate = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(certificate);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String RESULT = null;
        try {
            // The digest covers the certificate's full encoded bytes, not the raw signature array.
            RESULT = toHex(MessageDigest.getInstance("SHA1").digest(
                    c.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return RESULT;
    }

}

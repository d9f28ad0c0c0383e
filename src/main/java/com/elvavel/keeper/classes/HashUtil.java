/*
 * Hashes a string's UTF-8 bytes with SHA3-224 from Bouncy Castle and returns the result in hex.
 * IsPackageAdded uses it to fingerprint a package name together with its permission list.
 */
package com.elvavel.keeper.classes;

import android.util.Log;

import org.bouncycastle.jcajce.provider.digest.SHA3;
import org.bouncycastle.util.encoders.Hex;

public class HashUtil {

    public static String sha3Hex(String val) {
        try {
            byte[] bdata = val.getBytes("UTF-8");
            SHA3.DigestSHA3 sha3 = new SHA3.Digest224();

            // A 224-bit digest is 28 bytes, so the result is 56 hex characters.
            return Hex.toHexString(sha3.digest(bdata));
        } catch (Exception e) {
            Log.e("Error", "SHA Encoding Error");
            throw new RuntimeException(e);
        }
    }
}

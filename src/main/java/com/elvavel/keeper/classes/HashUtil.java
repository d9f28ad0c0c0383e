package com.elvavel.keeper.classes;

import android.util.Log;

public class HashUtil {

    public static String sha3Hex(String val) {
        try {
            byte[] bdata = val.getBytes("UTF-8");
            d.d.b.a.a sha3 = new d.d.b.a.a();

            return d.d.b.b.a.a(sha3.b(bdata, d.d.b.a.b_2.SHA3_224));
        } catch (Exception e) {
            Log.e("Error", "SHA Encoding Error");
            throw new RuntimeException(e);
        }
    }
}

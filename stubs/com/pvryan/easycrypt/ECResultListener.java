// Stand-in for the EasyCrypt library's ECResultListener: receives the outcome of an encrypt/decrypt call.
package com.pvryan.easycrypt;

/** Callback for {@link com.pvryan.easycrypt.symmetric.ECSymmetric}; called on a background thread. */
public interface ECResultListener {

    /** The operation finished; {@code result} is the Base64 cipher text or the plain text (a String). */
    <T> void onSuccess(T result);

    /** The operation failed, e.g. wrong password, null input or malformed cipher text. */
    void onFailure(String message, Exception e);
}

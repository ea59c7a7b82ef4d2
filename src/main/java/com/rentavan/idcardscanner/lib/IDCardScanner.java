/*
 * Thin static wrappers around native functions in the idcardscanner library, which is loaded when
 * the class is initialized. Each wrapper returns the native status code unchanged, so the -1
 * default is always overwritten.
 */
package com.rentavan.idcardscanner.lib;

public class IDCardScanner {

    static {
        // Throws UnsatisfiedLinkError at class initialization if the library cannot be found.
        System.loadLibrary("idcardscanner");
    }

    public static int initLib(int srcWidth, int srcHeight, String tmdataPath) {
        int result = -1;
        result = cardInit(srcWidth, srcHeight, tmdataPath);
        return result;
    }

    public static int cardRecog(byte[] topImg, ScannerData res, boolean[] params) {
        int result = -1;
        result = cardProcess(topImg, res, params);
        return result;
    }

    public static int releaseLib() {
        int result = -1;
        result = cardRelease();
        return result;
    }

    private static native int cardInit(int w, int h, String tmf);
    private static native int cardProcess(byte[] topImg, ScannerData res, boolean[]params);
    private static native int cardRelease();
}

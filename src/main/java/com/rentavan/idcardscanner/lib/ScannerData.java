package com.rentavan.idcardscanner.lib;

/**
 * Holds scanner output buffers: bitmapData has w*h*3 bytes (640×480 gives 921,600) and allinfo has
 * 513 chars, all zero. getAllInfoStr puts the method char, '0', in front of all 513 chars.
 */
public class ScannerData {

    public byte[] bitmapData = null;
    public int bitmapLen = 0;
    public int width = 0;
    public int height = 0;
    public char[] allinfo = null;
	
	private char method = '0';

    public ScannerData(int w, int h) {
        bitmapData = new byte[w*h*3];
        allinfo = new char[513];
        for(int i=0; i < 513; i++) {
            allinfo[i] = (char)0;
        }
    }

    public String getAllInfoStr() {
        return getMethod() +String.valueOf(allinfo);
    }

    public String getMethod() {
        return String.valueOf(method);
    }
}

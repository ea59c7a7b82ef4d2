package com.obtabex.marketmanager.facerecognization.face.intent;

/**
 * http协议的缓存和cookie常量
 */
public class HttpConstants {

     /**缓存类型*/
     public static final String CACHE_CONTROL = "cache-control";
     /**缓存时间*/
     public static final String EXPIRES = "expires";
     /**cookie*/
     public static final String COOKIE = "cookie";

}

/*
 * Holds two service base URLs as mutable public static fields.
 */
package com.telmefen.nyzj.Util;

public class GobalVar {
    public static String url_gps="http://gps.farmapp.example:8088/";

    public static String url_nyzj="http://farmapp.example:8090/api/";
}

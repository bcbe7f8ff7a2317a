package com.telmefen.nyzj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.telmefen.nyzj.permission.MIPUSH_RECEIVE";
    }
}

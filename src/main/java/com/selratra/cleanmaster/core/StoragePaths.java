/*
 * Relative folder names under one root; apkFolder and imageFolder are built from rootFolder once,
 * at class initialization.
 */
package com.selratra.cleanmaster.core;

public class StoragePaths {

    // APP目录
    public static String rootFolder = "CleanMaster";

    // App相关
    public static String apkFolder = String.format("%s/apk", rootFolder);

    // Image相关
    public static String imageFolder = String.format("%s/image", rootFolder);

}

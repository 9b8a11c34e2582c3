package com.velletix.lockscreen;

/**
 * Which store this build is for; neither flag set means the Play store.
 */
public class StoreFlags {
    public static boolean isAmazon = false;
    public static boolean isSamsung = false;
}

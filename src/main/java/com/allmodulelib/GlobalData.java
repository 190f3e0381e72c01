package com.allmodulelib;

/**
 * App-wide values set at run time and read by the screens.
 */
public class GlobalData {
    /** Service type of the current screen, sent as SPTP with every request. */
    public static String serviceType = "";
    /** Menu level of the signed-in member. */
    public static int menuLevel = 1;
    /** The toolbar menu is shown when menuLevel is at least this value. */
    public static int menuThreshold = 1;
}

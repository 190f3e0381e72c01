package com.allmodulelib;

/**
 * Holds the log tag shared by the app's screens.
 */
public class AppController {
    public static final String TAG = "AppController";
}

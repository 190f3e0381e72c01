package com.allmodulelib.beans;

/**
 * Fixed settings of the app: the service base URL and the names shown in dialogs.
 */
public class AppConfig {
    private static final String BASE_URL = "https://api.service.example/mRechargewsa/";
    private static final String APP_NAME = "Money Transfer";

    /** Base URL of the service, ending with a slash; callers append "AppService.asmx". */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getDialogTitle() {
        return APP_NAME;
    }

    public static String getAppName() {
        return APP_NAME;
    }
}

package com.allmodulelib.HelperLib;

/**
 * Names of the app's database tables.
 */
public class HelperConstants {
    /** Table of states and union territories (id, code, name). */
    public static final String STATE_LIST = "StateList";
}

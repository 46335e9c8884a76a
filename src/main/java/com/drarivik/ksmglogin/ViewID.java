/*
 * Integer ids that UiInstance maps to activity classes in getViewClass. Value 4 is not used, and
 * ViewID_BINDING has no mapping there, so starting it gives a null class.
 */
package com.drarivik.ksmglogin;

/**
 * activity id
 */
public class ViewID {
    public static final int ViewID_Quick_start         = 1;
    public static final int ViewID_Login               = 2;
    public static final int ViewID_REGISTER            = 3;
    public static final int ViewID_FORUM               = 5;
    public static final int ViewID_BINDING             = 6;
    public static final int ViewID_BINDINGVIEW         = 7;
    public static final int ViewID_KEYBOARDVIEW        = 8;
    public static final int ViewID_PAYVIEW             = 9;
    public static final int ViewID_SWITCH              = 10;
    public static final int ViewID_LOGOUT              = 11;
}

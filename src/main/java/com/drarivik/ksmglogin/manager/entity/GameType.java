/*
 * Plain int constants 0 through 4, one per game type; nothing here checks or converts them.
 */
package com.drarivik.ksmglogin.manager.entity;

public class GameType {
	public static final int TYPE_NORMAL=0;
	public static final int TYPE_HAD_SWITCH_BUTTON_IN_WELCOM=1;
	public static final int TYPE_FULL_AUTO_HAD_INNER_SWITCH_BUTTON=2;
	public static final int TYPE_NO_SWITCH_AND_K_BUTTON=3;
	public static final int TYPE_ALLWAY_SUPPORT_KS_SWITCH_BUTTON=4;

}

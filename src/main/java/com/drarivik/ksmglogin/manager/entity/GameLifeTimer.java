/*
 * Holds the time a player entered the game, as set by its caller.
 */
package com.drarivik.ksmglogin.manager.entity;

/**
 * 记录玩家进入游戏的时间
 */
public class GameLifeTimer {
	private long mEntryTime;

	public void setEntryTime(long entryTime) {
		mEntryTime = entryTime;
	}
}

/*
 * Preference key names shared by the notification classes for timer, last play, timeout set, last
 * event and sound.
 */
package com.lanrator.notifications;

public class Values {
	public static final String lastQuantum = "last_quantum";
	public static final String globalTimer = "felaps";
	public static final String lastPlay = "lastplay";
	public static final String timeouts = "timeouts";
	public static final String lastEvent = "lastEvent";
	public static final String playSounds = "playSound";
}

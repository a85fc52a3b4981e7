/*
 * Action codes that Mp3Service.processAction dispatches on, plus a message key and a
 * preferences-file name.
 */
package com.lorlenor.quick.service;

public class Constants {

	public static final int PLAY = 0;
	public static final int PAUSE = 1;
	public static final int RESUME = 2;
	public static final int STOP_MUSIC = 3;
	public static final String MESSAGE_KEY = "message";
	public static final String SHARE_PREFERENCE_NAME = "share_prefences";

}

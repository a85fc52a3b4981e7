/*
 * Packs an action code and a song index into an Intent as Args extras, then starts Mp3Service with
 * it.
 */
package com.lorlenor.quick.service;

import android.content.Context;
import android.content.Intent;

public class GlobalFunctions {

	public static void startMp3Service(Context ctx, int action, int songPosition) {
		Intent musicService = new Intent(ctx, Mp3Service.class);
		musicService.putExtra(Args.MUSIC_ACTION, action);
		musicService.putExtra(Args.SONG_POSITION, songPosition);
		ctx.startService(musicService);
	}
}

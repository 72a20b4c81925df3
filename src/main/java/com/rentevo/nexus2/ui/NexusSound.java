package com.rentevo.nexus2.ui;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class NexusSound {

	public static SoundPool soundPool;
	// Sound number -> SoundPool sound id.
	public static HashMap<Integer, Integer> soundPoolMap;
	private static Context context;

	public static void initSounds(Context theContext, int streams) {

		context = theContext;
		soundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
	}

	public static void addSFXSound(int index, int soundId) {

		soundPoolMap.put(index, soundPool.load(context, soundId, 1));
	}

	// Raw sounds are numbered s005-s018, s020-s032, s039, s059-s080: the distance from a number to its resource's index.
	public static int getSoundGap(int index) {

		if (index < 19) return 5;
		if (index < 59) return 6;
		return 31;
	}
}

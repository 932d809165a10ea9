/*
 * Holds one SoundPool for the app, loads the click and flip sound resources listed in
 * SoundFragment, and plays them at the ring stream's current volume. A load listener records each
 * sample id as it finishes, and play skips ids not recorded yet. The static map turns resource ids
 * into sample ids, which setSound and setFlipSound store for getSound and getFlipSound.
 */
package com.ixleza.client.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixleza.client.fragments.settings.SoundFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SoundPoolHelper extends SoundPool {

	private Context mContext;
	private Set<Integer> mLoaded;
	/**
	 * Maps a resource id to the sample id returned by load; filled by loadSounds and shared
	 * statically.
	 */
	public static Map<Integer, Integer> mLoadedSoundIds = new HashMap<Integer, Integer>();

	private static SoundPoolHelper instance;
	int sound, flipSound;

	/**
	 * The first getInstance call fixes the pool's settings and context; later arguments are
	 * ignored.
	 */
	public static SoundPoolHelper getInstance(int maxStreams, Context context) {
		if (instance == null) {
			instance = new SoundPoolHelper(maxStreams, context);
		}
		return instance;
	}

	public static SoundPoolHelper getInstance(int maxStreams, int streamType, int srcQuality, Context context) {
		if (instance == null) {
			instance = new SoundPoolHelper(maxStreams, streamType, srcQuality, context);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private SoundPoolHelper(int maxStreams, Context context) {
		super(maxStreams, AudioManager.STREAM_MUSIC, 0);
		this.mContext = context;
		mLoaded = new HashSet<>();
		// Samples load asynchronously; this listener marks each one as ready so play can skip ids
		// still loading.
		this.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mLoaded.add(sampleId);
			}
		});

	}

	private SoundPoolHelper(int maxStreams, int streamType, int srcQuality, Context context) {
		super(maxStreams, streamType, srcQuality);
		this.mContext = context;
		mLoaded = new HashSet<>();
		this.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mLoaded.add(sampleId);
			}
		});
	}

	public void loadSounds() {
		for (int i = 0; i < SoundFragment.clickSounds.length; i++) {
			int soundID = SoundFragment.clickSounds[i];
			// load runs on instance, the object getInstance returned, with priority 1; each
			// resource id maps to the new sample id.
			mLoadedSoundIds.put(soundID, instance.load(mContext, soundID, 1));
		}
		for (int i = 0; i < SoundFragment.flipSounds.length; i++) {
			int soundID = SoundFragment.flipSounds[i];
			mLoadedSoundIds.put(soundID, instance.load(mContext, soundID, 1));
		}
	}

	public void setSound(int newSound) {
		// A resource id that was never loaded leaves the current sound unchanged.
		if (mLoadedSoundIds.containsKey(newSound))
			this.sound = mLoadedSoundIds.get(newSound);
	}

	public void setFlipSound(int newFlipSound) {
		if (mLoadedSoundIds.containsKey(newFlipSound))
			this.flipSound = mLoadedSoundIds.get(newFlipSound);
	}

	public void play(int id) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Volume is the ring stream level as a fraction, e.g. level 5 of a maximum of 7 gives
		// about 0.71, used for both channels.
		float volume = actualVolume / maxVolume;

		// Plays at priority 1, with no loop (0) and normal rate (1f).
		if (mLoaded.contains(id))
			play(id, volume, volume, 1, 0, 1f);
	}

	public void play(int id, String sound) {
		// "no_sound" plays nothing, "default_sound" plays the system key click at the computed
		// volume, and any other name plays the loaded sample id.
		if (!sound.equals("no_sound")) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			float volume = actualVolume / maxVolume;

			if (sound.equals("default_sound")) {
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, volume);
			} else {
				if (mLoaded.contains(id))
					play(id, volume, volume, 1, 0, 1f);
			}
		}
	}

	public int getSound() {
		return sound;
	}

	public int getFlipSound() {
		return flipSound;
	}

}

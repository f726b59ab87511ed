package com.htc.android.htcime.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.htc.android.htcime.R;

import melbelio.ime.Static;

/**
 * Service class used to control audio & sound effects.
 */
public class AudioService {

    public static final int FX_KEY_CLICK = 0;

    /**
     * In SoundPool mode these values index SOUND_EFFECT_FILES_MAP directly, so they must stay
     * within 0..NUM_SOUND_EFFECTS-1.
     */
    public static final int KEYPRESS_STANDARD = 0; // For key which does not need special audio feedback
    public static final int KEYPRESS_ENTER = 1;
    public static final int KEYPRESS_DELETE = 2;
    public static final int KEYPRESS_SPACE = 3;
    
	private final String TAG = "SIP_AudioService";
    int mAudioType = 0;
    private boolean DEBUG = false;
    private boolean mSilentMode;

    // Sound effects
    private Object mSoundEffectsLock = new Object(); // synchronize access on this object
    Context mContext; // needed for lazy loading of sound effects
    
    // Sound effect SoundPool
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    /**
     * At most 4 SoundPool streams play at once.
     */
    private final int NUM_SOUNDPOOL_CHANNELS = 4;
    private final float SOUND_EFFECT_VOLUME = 0.4F;
    private final float SOUND_EFFECT_VOLUME_2 = 0.6F;
    private final int[] SOUND_EFFECT_FILES = { 
        R.raw.effect_tick,
        R.raw.keypressreturn,
        R.raw.keypressdelete,
        R.raw.keypressspacebar
    };
    private final int NUM_SOUND_EFFECTS = SOUND_EFFECT_FILES.length;

    /**
     * The value in SOUND_EFFECT_FILES_MAP[x][0] groups effects that share one
     * loaded sample. The value in SOUND_EFFECT_FILES_MAP[x][1] is the SoundPool
     * sample ID that will be used for playback. It is assigned during
     * loadSoundPool().
     */
    private int[][] SOUND_EFFECT_FILES_MAP = {
    									{ 0, -1 },
    									{ 1, -1 },
    									{ 2, -1 },
    									{ 3, -1 }
    									};

    // Sound effect MediaPlayer
    private MediaPlayer mStandardKeyPlayer;
    private MediaPlayer mEnterKeyPlayer;
    private MediaPlayer mDelKeyPlayer;
    private MediaPlayer mSpaceKeyPlayer;
    
	// MediaPlayer volume: standard, enter, delete and space
    private final float StandardVol = 0.4F;
    private final float EnterVol = 0.6F;
    private final float DelVol = 0.6F;
    private final float SpaceVol = 1.0F;
	
    /**
     * Constructor.
     * @param context the context
     * @param mediaType 1 for MediaPlayer, any other value for SoundPool
     */
    public AudioService(Context context, int mediaType) {
    	
    	mContext = context;
        mAudioType = mediaType;
    }

    /**
     * Constructor with MediaPlayer.
     * @param context the context
     */
    public AudioService(Context context) {
    	// Defaults to MediaPlayer playback (type 1).
    	this(context, 1);
    }
    
    /** Initialization after construction */
    public void init() {
    	
		// The AudioManager must exist before updateRingerMode reads the ringer state.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	loadSoundEffects();
    	updateRingerMode();
    }
    
	/** Destroy after resources usage finished */
    public void destroy() {
    	unloadSoundEffects();
    }
    
    // --------------========== Audio ring mode ==========--------------

    /**
     * Called when ringer mode is changed as well as other events
     */
    public void updateRingerMode() { 
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
        	if (DEBUG) {
                Log.i(TAG, "updateRingerMode - mAudioManager.getRingerMode() - " + mAudioManager.getRingerMode());
        	}
            // Silent and vibrate both count as silent. Only RINGER_MODE_NORMAL allows key sounds.
            mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        }
    }

    // =================================================================
    // ---------------------- Sound effects ----------------------------
    // =================================================================

    /**
     * Load the keyboard sounds with the configured player type.
     */
    public boolean loadSoundEffects() {

        synchronized (mSoundEffectsLock) {
        	// mAudioType must not change between load and unload, because unload picks which
        	// player to free from it.
        	if (mAudioType == 1) {
            	loadMediaPlayer();
            } else {
            	loadSoundPool();
            }
            return true;
        }
    }

    public void unloadSoundEffects() {
        synchronized (mSoundEffectsLock) {
        	if (mAudioType == 1) {
            	unloadMediaPlayer();
            } else {
            	unloadSoundPool();
            }
        }
    }

    /**
     * Play a sound. 
     * @param soundIndex the sound index.
     */
    public void playSoundEffect(int soundIndex) {
        synchronized (mSoundEffectsLock) {
            // Checked under the lock so playback never overlaps a load or unload.
            if (Static.soundOff(mSilentMode)) {
            	return; // no playback (or pending playback) if sound is turned off.
            }

            if (mAudioType == 1) {
            	// Use MediaPlayer
            	playSoundEffectMP(soundIndex); 
            } else {
            	// Use SoundPool
            	playSoundEffectSP(soundIndex); 
            }
        }
    }
    
    /**
     * Load sound effects to SoundPool.
     */
    private boolean loadSoundPool() {
    	final int streamType = Static.getStreamType();
        mSoundPool = new SoundPool(NUM_SOUNDPOOL_CHANNELS, streamType, 0);


        boolean ret = false;
        if (mSoundPool == null) {
            // SoundPool constructor failed
        } else {

            // Indexed by the group value in column 0. The first effect of a group loads the
            // sample, and later members reuse its ID.
            int[] soundID = new int[NUM_SOUND_EFFECTS]; // for testing uniqueness
            int index1;

            for (index1 = 0; index1 < NUM_SOUND_EFFECTS; index1++) {
                soundID[index1] = -1; // invalid
            }

            for (index1 = 0; index1 < NUM_SOUND_EFFECTS; index1++) {
                // Column 1 starts at -1 and is reset to -1 on unload, so every entry is reloaded
                // on each load. Only an entry holding 0 is skipped.
                if (SOUND_EFFECT_FILES_MAP[index1][1] != 0) {
                    if (soundID[SOUND_EFFECT_FILES_MAP[index1][0]] == -1) {
                        int id = Static.loadSound(mSoundPool, mContext, SOUND_EFFECT_FILES[index1], 0);
                        SOUND_EFFECT_FILES_MAP[index1][1] = id;
                        soundID[SOUND_EFFECT_FILES_MAP[index1][0]] = id;
                    } else {
                        // copy the loaded sound effect id
                        SOUND_EFFECT_FILES_MAP[index1][1] = soundID[SOUND_EFFECT_FILES_MAP[index1][0]];
                    }
                }
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Play the soundPool sound.
     */
    private void playSoundEffectSP(int soundIndex) {
    	if (DEBUG) {
    		Log.i("RRRLOG", "play sound effect sp, type - " + soundIndex);
    	}
    	if (mSoundPool != null) {

    		// Only positive sample IDs are played. -1 marks an entry that is not loaded.
    		if (SOUND_EFFECT_FILES_MAP[soundIndex][1] > 0) {
    			// The standard key plays at 0.4 and the others at 0.6, each passed through
    			// Static.getVolume.
    			mSoundPool.play(SOUND_EFFECT_FILES_MAP[soundIndex][1],
    				Static.getVolume((soundIndex == KEYPRESS_STANDARD) ? SOUND_EFFECT_VOLUME : SOUND_EFFECT_VOLUME_2), // leftVolume
    				Static.getVolume((soundIndex == KEYPRESS_STANDARD) ? SOUND_EFFECT_VOLUME : SOUND_EFFECT_VOLUME_2), // rightVolume
    				0,      // priority
    				0,      // loop
    				1.0F);  // playback rate
    		}
    	}
    }

    /**
     * Un-load sound effects of SoundPool.
     */
    private void unloadSoundPool() {
        if (mSoundPool != null) {
            int index;
            // Marks each group once it is unloaded, so a sample shared by several entries is
            // unloaded only once.
            int[] counted = new int[NUM_SOUND_EFFECTS]; // for
            // tracking
            // unloads
            // to
            // avoid
            // bad
            // drops

            for (index = 0; index < NUM_SOUND_EFFECTS; index++) {
                counted[index] = 0;
            }

            for (index = 0; index < NUM_SOUND_EFFECTS; index++) {
                if ((SOUND_EFFECT_FILES_MAP[index][1] > 0) &&
                    (counted[SOUND_EFFECT_FILES_MAP[index][0]] == 0)) {
                    mSoundPool.unload(SOUND_EFFECT_FILES_MAP[index][1]);
                    // Resetting to -1 lets the next loadSoundPool load the entry again.
                    SOUND_EFFECT_FILES_MAP[index][1] = -1;
                    counted[SOUND_EFFECT_FILES_MAP[index][0]] = -1;
                }
            }

            // With the pool null, playSoundEffectSP does nothing until the next load.
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Load sound effects to MediaPlayer.
     */
    private void loadMediaPlayer() {
    	// MediaPlayer.create returns null on failure. Each player is null-checked before setVolume
    	// and start.
    	MediaPlayer tempStandardKeyPlayer = MediaPlayer.create(mContext, R.raw.effect_tick);
    	Static.addMediaPlayer(tempStandardKeyPlayer);
		mStandardKeyPlayer = tempStandardKeyPlayer;
		if (mStandardKeyPlayer != null ) {
			mStandardKeyPlayer.setVolume(StandardVol, StandardVol);
		}
        
        MediaPlayer tempEnterKeyPlayer = MediaPlayer.create(mContext, R.raw.keypressreturn);
        Static.addMediaPlayer(tempEnterKeyPlayer);
        mEnterKeyPlayer = tempEnterKeyPlayer;
        if (mEnterKeyPlayer != null ) {
        	mEnterKeyPlayer.setVolume(EnterVol, EnterVol);
        }
 
        MediaPlayer tempDelKeyPlayer = MediaPlayer.create(mContext, R.raw.keypressdelete);
        Static.addMediaPlayer(tempDelKeyPlayer);
        mDelKeyPlayer = tempDelKeyPlayer;
        if (mDelKeyPlayer != null ) {
        	mDelKeyPlayer.setVolume(DelVol, DelVol);
        }

        MediaPlayer tempSpaceKeyPlayer = MediaPlayer.create(mContext, R.raw.keypressspacebar);
        Static.addMediaPlayer(tempSpaceKeyPlayer);
        mSpaceKeyPlayer = tempSpaceKeyPlayer;
        if (mSpaceKeyPlayer != null ) {
        	mSpaceKeyPlayer.setVolume(SpaceVol, SpaceVol);
        }
}

    /**
     * Un-load sound effects of MediaPlayer.
     */
    private void unloadMediaPlayer() {
    	if (mStandardKeyPlayer != null) { mStandardKeyPlayer.reset(); }
    	if (mEnterKeyPlayer != null) { mEnterKeyPlayer.reset(); }
    	if (mDelKeyPlayer != null) { mDelKeyPlayer.reset(); }
    	if (mSpaceKeyPlayer != null) { mSpaceKeyPlayer.reset(); }

    	// Clearing the fields makes playSoundEffectMP skip playback after unload.
    	mSpaceKeyPlayer = null;
    	mDelKeyPlayer = null;
    	mEnterKeyPlayer = null;
    	mStandardKeyPlayer = null;
    }

    /**
     * Play the MediaPlayer sound.
     */
    private void playSoundEffectMP(int soundIndex) {

    	switch (soundIndex) { 
    	case KEYPRESS_ENTER: 
    		if (mEnterKeyPlayer != null ) { 
    			mEnterKeyPlayer.start();
    		}
    		break; 
    	case KEYPRESS_DELETE: 
    		if (mDelKeyPlayer != null ) { 
    			mDelKeyPlayer.start();
    		}
    		break; 
    	case KEYPRESS_SPACE: 
    		if (mSpaceKeyPlayer != null ) { 
    			mSpaceKeyPlayer.start(); 
    		}
    		break; 
    	// Any unrecognised index, including KEYPRESS_STANDARD, plays the standard tick.
    	default:
    		if (mStandardKeyPlayer != null) {
    			mStandardKeyPlayer.start();
    		}
    		break;
    	} 
    }
}

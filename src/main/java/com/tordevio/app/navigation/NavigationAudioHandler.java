/*
 * Sets the volume of a HERE guidance audio player in response to Android audio-focus changes and
 * explicit mute, duck and unduck calls. The constructor registers the handler as the player's
 * delegate, and release removes it. A mute flag shared by every volume path holds the volume at
 * zero until unmute is called.
 */
package com.tordevio.app.navigation;

import android.media.AudioManager;
import android.util.Log;

import com.here.android.mpa.guidance.AudioPlayerDelegate;
import com.here.android.mpa.guidance.NavigationManager;

public class NavigationAudioHandler
        implements AudioPlayerDelegate, AudioManager.OnAudioFocusChangeListener {
  private static final String LOG_TAG = NavigationAudioHandler.class.getName();
  /**
   * Set by mute and cleared only by unmute; while it is true, focus changes, duck and unduck skip
   * their volume calls.
   */
  private boolean mIsMuted = false;
  private NavigationManager.AudioPlayer mAudioPlayer;

  public NavigationAudioHandler(NavigationManager.AudioPlayer player) {
    mAudioPlayer = player;
    mAudioPlayer.setDelegate(this);
  }

  /**
   * Undoes the constructor's setDelegate(this); call it once this handler is no longer in use.
   */
  public void release() {
    mAudioPlayer.setDelegate(null);
  }


  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.d(LOG_TAG, "onAudioFocusChange(): " + focusChange);
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        if (!mIsMuted) {
          Log.d(LOG_TAG, "Raise volume.");
          mAudioPlayer.setVolume(1.0f);
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        if (!mIsMuted) {
          Log.d(LOG_TAG, "Lower volume.");
          mAudioPlayer.setVolume(0.3f);
        }
        break;
    }
  }

  /**
   * Stops any prompt already playing, not just later ones, and then zeroes the volume.
   */
  public void mute() {
    mIsMuted = true;
    mAudioPlayer.stop();
    mAudioPlayer.setVolume(0.0f);
  }

  public void unmute() {
    mIsMuted = false;
    mAudioPlayer.setVolume(1.0f);
  }

  public void duck() {
    if (!mIsMuted) {
      mAudioPlayer.setVolume(0.3f);
    }
  }

  public void unduck() {
    if (!mIsMuted) {
      mAudioPlayer.setVolume(1.0f);
    }
  }

  public boolean isMuted() {
    return mIsMuted;
  }

  public void stop() {
    mAudioPlayer.stop();
  }

  @Override
  public boolean playText(String text) {
    Log.d(LOG_TAG, "playText(): " + text);
    return false;
  }

  @Override
  public boolean playFiles(String[] strings) {
    return false;
  }
}

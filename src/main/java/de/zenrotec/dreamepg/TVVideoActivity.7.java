package de.zenrotec.dreamepg;

import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import app.model2.BaseService;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.store.TvRecommendations;
import app.ui.Action2;
import app.ui.BackgroundTask;
import app.ui.DialogHost;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TVVideoDialogCallback;
import app.ui.TimeshiftManager;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
	
	public static boolean isPinVerified;
	
	public boolean backgroundPlayback;
	public boolean bouquetLoading;
	public DialogHost activeDialog;
	public static BackgroundTask mediaPlayer;
	
	public Timer hideTimer = null;
	public boolean autoStartDisabled;
	

	public Integer lastKeyDown = null;
	public Date lastInteraction = new Date();
	
	public boolean fullscreen = false;
	public boolean buttonBarVisible;
	public static boolean isInitialized;
	public boolean blockMenu;
	
	public DreamTimelineTVView timelineView;
	public static boolean active;
	public boolean overlayBlocked = false;
	
	public final HashMap extras = new HashMap<>();
	public int displayMode = -1;
	public int audioTrack = -1;
	
	public static boolean autoZap;
	public static boolean externalPlayerStarted;
	public static BaseService currentChannel;
	
	public boolean epgLoaded = false;
	
	public long keyDownTime = 0L;
	
	public int keyHoldState = 0; // 0 = keine Taste, 1 = UP, 2 = DOWN

	public static boolean alive;

	public boolean eventsLoaded = false;
	
	public static String currentServiceRef;
	
	@Override
	public final void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
				} else {
					AppHelper.getInstanceFor(this).runAsync(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
				}
				return;
			}
		}
	}
	
	public static boolean externalSubPage;
	public static WeakReference activityRef;

	
	
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent msg) {
	    // Guard order matters here. A shown dialog and a verified PIN both hand the key to the
	    // default handling, and a bouquet load leaves it unhandled. Blocked keys, or loading while
	    // the service bar is hidden, are consumed so they do nothing.
	    if (this.activeDialog != null) {
	        return super.onKeyDown(keyCode, msg);
	    }
	    if (this.bouquetLoading) {
	        return false;
	    }
	    try {
	        AppHelper.log("KeyDown: " + keyCode, false, false, false);
	        autoStartDisabled = true;
	        if (isPinVerified) {
	            AppHelper.log("KeyDown: settingsOpened" + keyCode, false, false, false);
	            return super.onKeyDown(keyCode, msg);
	        }
	        if (keysBlocked || (isServiceBarHidden() && isLoading())) {
	            AppHelper.log("KeyDown: Skipped " + keysBlocked, false, false, false);
	            return true;
	        }
	        if (lastKeyDown == null || lastKeyDown != keyCode) {
	            lastKeyDown = keyCode;
	            AppHelper.log("Key: lastKeyDown" + lastKeyDown, false, false, false);
	        }
	        final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
	        final LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
	        final TableRow tableRowHelp = (TableRow) findViewById(R.id.tableRowHelp);
	        final boolean dlv = detailsLayout.getVisibility() == View.VISIBLE;
	        if (isSettingsLayoutVisible() && player != null) {
	            AppHelper.log("KeyDown: SettingsLayoutVisible", false, false, false);
	            if (audioDelaySettingsShown) {
	                if (this.isChannelUpKey(keyCode, currentChannel, true)) {
	                    return false;
	                } else if (this.isChannelDownKey(keyCode, currentChannel, true)) {
	                    return false;
	                } else if (BasePlayerActivity.isSelectKey(keyCode)) {
	                    final CheckBox cb = (CheckBox) findViewById(R.id.checkboxDefault);
	                    if (cb.hasFocus()) {
	                        cb.setChecked(!cb.isChecked());
	                    }
	                    final CheckBox cbd = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
	                    if (cbd.hasFocus()) {
	                        cbd.setChecked(!cbd.isChecked());
	                    }
	                    return false;
	                } else if (BasePlayerActivity.isBackKey(keyCode)) {
	                    // The global delay is stored only while the default box is checked. The
	                    // per-channel delay is either stored or reset to -1 on every exit through
	                    // back.
	                    final CheckBox cb = (CheckBox) findViewById(R.id.checkboxDefault);
	                    if (cb.isChecked()) {
	                        final int delayAudio = (int) (player.getPosition() / 1000);
	                        ProfilePreferences.initInstance(this).putInt(delayAudio, "audio_delay_global");
	                        cb.setChecked(false);
	                    }
	                    final CheckBox cbd = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
	                    if (cbd.isChecked()) {
	                        final int delayAudio = (int) (player.getPosition() / 1000);
	                        saveChannelAudioDelay(delayAudio);
	                        cbd.setChecked(false);
	                    } else {
	                        saveChannelAudioDelay(-1);
	                    }
	                    hideSettingsLayout();
	                    showControls(true, false, false);
	                    return false;
	                } else {
	                    int currentDelayIndex = 0;
	                    // The current delay is read back from the player position scaled by 1000,
	                    // matching the seekTo(playerDelay * 1000) below. For example, position
	                    // 250000 gives 250. Keys other than left/right leave the index at 0, so
	                    // they jump to the first entry.
	                    final int currentDelay = (int) (player.getPosition() / 1000);
	                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	                        currentDelayIndex = stepDelayIndex(currentDelay, +1);
	                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                        currentDelayIndex = stepDelayIndex(currentDelay, -1);
	                    }
	                    // Index in Array
	                    if (currentDelayIndex >= 0
	                            && currentDelayIndex < AppHelper.getInstanceFor(this).buildDelayValues().size()) {
	                        final int playerDelay = getDelayValue(currentDelayIndex);
	                        player.seekTo(playerDelay * 1000);
	                        storeAudioDelay((int) (playerDelay * 1000));
	                        final TextView v = (TextView) findViewById(R.id.textViewSettingValue);
	                        v.setText(playerDelay + " ms");
	                    }
	                }
	            } else if (speedSettingsShown) {
	                float playerBrightness = player.getBrightness();
	                if (BasePlayerActivity.isBackKey(keyCode) || BasePlayerActivity.isSelectKey(keyCode)) {
	                    hideSettingsLayout();
	                    showControls(true, false, false);
	                    return false;
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	                    // The step is 0.25 below 1.5 and 0.5 from 1.5 up. Stepping down uses <= so
	                    // that each move reverses exactly: 1.25 -> 1.5 -> 2.0 -> 1.5 -> 1.25.
	                    if (playerBrightness < 1.5f) {
	                        playerBrightness += 0.25f;
	                    } else {
	                        playerBrightness += 0.5f;
	                    }
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                    if (playerBrightness <= 1.5f) {
	                        playerBrightness -= 0.25f;
	                    } else {
	                        playerBrightness -= 0.5f;
	                    }
	                }
	                // Only values in (0, 5] are applied and shown. Otherwise the local value is
	                // dropped, e.g. 5.0 + 0.5 or 0.25 - 0.25, and the player keeps its old value.
	                if (playerBrightness > 0 && playerBrightness <= 5) {
	                    player.setVolume(playerBrightness);
	                    final TextView v = (TextView) findViewById(R.id.textViewSettingValue);
	                    v.setText(playerBrightness + "x");
	                }
	            }
	        } else if (!dlv && !active) {
	            if (BasePlayerActivity.isSelectKey(keyCode) && serviceListShown) {
	                zapToIndex(getSelectedIndex());
	                resetHideTimer();
	                return true;
	            } else if (isDigitKey(keyCode) && currentChannel != null && !currentChannel.hasContent()) {
	                handleDigitKey(keyCode);
	                return true;
	            } else if (isChannelUpKey(keyCode, currentChannel, false) && !ScreenNavigator.hasOpenList()) {
	                // The first press only records the start time and hold direction. Auto-repeat
	                // events arriving more than 0.8 s later step the channel once per repeat with
	                // the long-press flag. The single short step is left to onKeyUp, so returning
	                // false here keeps the press unconsumed.
	                if (keyHoldState == 0) {
	                    keyDownTime = (new Date()).getTime();
	                    keyHoldState = 1;
	                } else {
	                    final double mSec = (((new Date()).getTime()) - keyDownTime) / 1000.0;
	                    if (mSec > 0.8) {
	                        handleUpButton(true);
	                    }
	                }
	                return false;
	            } else if (isChannelDownKey(keyCode, currentChannel, false) && !ScreenNavigator.hasOpenList()) {
	                if (keyHoldState == 0) {
	                    keyDownTime = (new Date()).getTime();
	                    keyHoldState = 2;
	                } else {
	                    final double mSec = (((new Date()).getTime()) - keyDownTime) / 1000.0;
	                    if (mSec > 0.8) {
	                        handleDownButton(true);
	                    }
	                }
	                return false;
	            }
	            if (currentChannel != null && !currentChannel.hasContent()) {
	                resetHideTimer();
	                if (isSkipForwardKey(keyCode) || isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                    // Not in timeshift (or a list is open): step forward / backward
	                    if (!(TimeshiftManager.getInstance(this).timeshiftActive || blockMenu) || ScreenNavigator.hasOpenList()) {
	                        if (isSkipForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                            if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                                return false;
	                            } else {
	                                stepForward();
	                                return true;
	                            }
	                        } else if (isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                            if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                                return false;
	                            } else {
	                                stepBackward();
	                                return true;
	                            }
	                        }
	                    } else {
	                        // In timeshift: seek relative to the current position
	                        if (isSkipForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                            seekRelative(getSkipSeconds(0));
	                        } else if (isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                            seekRelative(getSkipSeconds(0) * -1);
	                        } else {
	                            this.confirmStopTimeshift(keyCode, msg, null, -1);
	                        }
	                    }
	                }
	            } else {
	                // Buttons to skip forward / backward
	                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
	                        || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                    if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
	                            && keyCode != KeyEvent.KEYCODE_BUTTON_L1) {
	                        return false;
	                    }
	                    seekRelative(getSkipSeconds(0));
	                    return true;
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
	                        || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                    if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND)
	                            && keyCode != KeyEvent.KEYCODE_BUTTON_L2) {
	                        return false;
	                    }
	                    seekRelative(getSkipSeconds(0) * -1);
	                    return true;
	                }
	            }
	        } else if (active && !ScreenNavigator.detailsOverlayShown && timelineView != null) {
	            // While the timeline runs over background playback, only DPAD down and back close
	            // it. Every other key is left unhandled.
	            if (backgroundPlayback) {
	                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
	                    hideTimelineMenu();
	                    return true;
	                }
	                return false;
	            }
	            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	                hideTimelineMenu();
	            }
	            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
	                AppHelper.getInstanceFor(this).runAsync(null, "TIMELINE_ACTIVATE_MENU");
	                return true;
	            }
	            resetHideTimer();
	            // The selected event is published before handleTimelineKey moves the selection.
	            // The details overlay then reads the selection again.
	            EventDetailsFragment.currentItem = timelineView.getSelectedEvent();
	            if (TVVideoActivity.handleTimelineKey(timelineView, keyCode)) {
	                return true;
	            }
	            if (BasePlayerActivity.isSelectKey(keyCode)) {
	                DreamTimelineTVView.detailsRequested = true;
	                ScreenNavigator.getInstance().showDetailsOverlayInternal(this,
	                        R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, false, null,
	                        false, false);
	                return true;
	            } else if (BasePlayerActivity.isBackKey(keyCode)) {
	                hideTimeline();
	                return true;
	            }
	        } else {
	            AppHelper.log("Ignoring because detailsvisible " + active + "/" + ScreenNavigator.detailsOverlayShown + "/" + dlv,
	                    false, false, false);
	        }
	        boolean processed = false;
	        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
	                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
	            processed = true;
	        }
	        if (processed) {
	            resetHideTimer();
	            final boolean playing = togglePlayPause();
	            // activityRef only holds a PlayerControlsFragment here. A cleared reference just
	            // skips the icon update.
	            if (activityRef != null && activityRef.get() != null) {
	                ((PlayerControlsFragment) activityRef.get()).updatePlayPauseIcon(playing);
	            }
	            return true;
	        } else if (handleExtraKey(keyCode)) {
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
	            // Each colour button runs an action code stored as a string preference, falling
	            // back to the default shown. A non-numeric value throws NumberFormatException,
	            // which the outer catch logs before passing the key on.
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_blue", "2")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_red", "5")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_yellow", "6")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_green", "3")));
	            return true;
	        } else if ((BasePlayerActivity.isSelectKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO)
	                && currentChannel != null) {
	            resetHideTimer();
	            if (ScreenNavigator.detailsOverlayShown) {
	                return false;
	            } else if (audioDelaySettingsShown || speedSettingsShown) {
	                closeSettings();
	            } else if (ScreenNavigator.hasOpenList()) {
	                return false;
	            } else {
	                // If timeshift is paused or blockMenu is set and the player is not playing,
	                // select resumes playback instead of toggling the controls.
	                if ((!(TimeshiftManager.getInstance(this).timeshiftActive && TimeshiftManager.getInstance(this).paused)
	                        && !blockMenu) || player.isPlaying()) {
	                    if (!blockIntermediateInput) {
	                        toggleControls();
	                    } else if (blockIntermediateInput) {
	                        AppHelper.log("Ignoring ENTER because blockIntermediateInput", false, false, false);
	                    }
	                } else {
	                    resumePlayback();
	                }
	            }
	            return true;
	        } else if (BasePlayerActivity.isBackKey(keyCode)) {
	            // Back closes one layer at a time, from the topmost overlay down. Only when
	            // nothing is open does it stop timeshift or leave the player.
	            if (ScreenNavigator.mainListShown) {
	                releaseFragments();
	                return true;
	            } else if (serviceListShown) {
	                resetHideTimer();
	                return true;
	            } else if (ScreenNavigator.detailsOverlayShown) {
	                ScreenNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
	                if (ScreenNavigator.channelListShown) {
	                    try {
	                        Thread.sleep(500);
	                    } catch (final InterruptedException e) {
	                    }
	                    return true;
	                }
	                return true;
	            } else if (audioDelaySettingsShown || speedSettingsShown) {
	                closeSettings();
	                return true;
	            } else if (detailsLayout.getVisibility() == View.VISIBLE) {
	                detailsLayout.setVisibility(View.GONE);
	                tableRowHelp.setVisibility(View.GONE);
	                return true;
	            } else if (progressBarLayout.getVisibility() == View.VISIBLE) {
	                detailsLayout.setVisibility(View.GONE);
	                findViewById(R.id.buttonBarLayoutServices).setVisibility(View.GONE);
	                buttonBarVisible = false;
	                progressBarLayout.setVisibility(View.GONE);
	                tableRowHelp.setVisibility(View.GONE);
	                return true;
	            } else if (TimeshiftManager.getInstance(this).timeshiftActive || blockMenu) {
	                this.confirmStopTimeshift(keyCode, msg, null, -1);
	                return true;
	            } else if (exitCallback != null) {
	                exitPlayer();
	                return true;
	            } else {
	                if (ProfilePreferences.initInstance(this).getBoolean2("ask_close_video", false)) {
	                    MessageDialogFragment.showFiveButtons(this, R.string.close, R.string.ask_close_video_question,
	                                                  R.string.ok, R.string.cancel, null, new TVVideoDialogCallback(this, 6));
	                } else if (exitCallback != null) {
	                    exitPlayer();
	                }
	            }
	        } else {
	            AppHelper.log("Unknown key pressed: " + keyCode, false, false, false);
	        }
	        AppHelper.log("Key pressed: " + keyCode, false, false, false);
	    } catch (final Exception e) {
	        AppHelper.logException("Exception: onKeyDown ", e);
	    }
	    return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Returns the list position of delay moved by step. The result can be -1 or size(), which the
	 * caller rejects with its range check. For example, a match at index 0 with step -1 gives -1,
	 * and nothing is applied. An unknown delay falls back to the middle entry, e.g. index 4 for 9
	 * values, and step is ignored.
	 */
	public final int stepDelayIndex(final int delay, final int step) {
		int counter = 0;
		ArrayList delayValues = AppHelper.getInstanceFor(this).buildDelayValues();
		final Iterator i = delayValues.iterator();
		while (i.hasNext()) {
			final Integer value = (Integer) i.next();
			if (value.equals(delay)) {
				return counter + step;
			}
			++counter;
		}
		AppHelper.log("Delay not found: " + delay + "/" + step, false, false, false);
		return delayValues.size()/2;
	}

	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent msg) {
		if (activeDialog != null) {
			return super.onKeyUp(keyCode, msg);
		}
		if (isPinVerified) {
			AppHelper.log("KeyUp: settingsOpened" + keyCode, false, false, false);
			return super.onKeyUp(keyCode, msg);
		}
		
		double mSec = 0;
		if (keyDownTime != 0L) {
			// Despite its name, mSec holds seconds. It stays 0 when no channel key press was
			// recorded, which makes the call below a short press.
			mSec = (android.support.v4.media.e_2.c() - keyDownTime) / 1000.0;
		}
		// Finishes a channel up/down press started in onKeyDown. eventsLoaded suppresses this
		// final step. All hold state is then reset, so the next press starts from keyHoldState 0.
		if (keyHoldState == 1) {
			if (!eventsLoaded) {
				this.handleUpButton(mSec > 0.8);
			}
		} else if (keyHoldState == 2) {
			if (!eventsLoaded) {
				this.handleDownButton(mSec > 0.8);
			}
		}
		
		eventsLoaded = false;
		keyHoldState = 0;
		keyDownTime = 0L;
		
		lastKeyDown = null;
		
		// lastInteraction is only refreshed on key up in fullscreen.
		if (fullscreen)
			lastInteraction = new Date();
		return super.onKeyUp(keyCode, msg);
	}

	
	@Override
	public final void onPause() {
		super.onPause();
		// In picture-in-picture the activity keeps playing, so no state is torn down and alive
		// stays unchanged.
		if (isInPipMode()) {
			AppHelper.log("Ignoring onPause() as in PiP mode", false, false, false);
			return;
		} else {
			alive = false;

			// With a verified PIN the controls, channel list and timeline are kept. Only alive is
			// cleared.
			if (isPinVerified)
				return;

			AppHelper.log("Removing playback controls", false, false, false);
			releaseFragments();
	
			ScreenNavigator.getInstance().removeChannelList(this);
			ScreenNavigator.getInstance().cachedHolder = null;
			hideTimeline();

			// The session's transport controls are turned off here and turned back on in onResume.
			if (mediaSession != null) {
				// Release the transport controls
				mediaSession.c(false);
			}
			
			// Add to watch next
			if (currentChannel != null) {
				boolean ignoreProtected = ProfilePreferences.initInstance(this).getBoolean2("watchnext_ignore_protected", true);
				if (currentChannel.hasContent()) {
					if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false)) {
						if (ignoreProtected && androidx.mediarouter.media.c_2.j(ProfilePreferences.getInstance(), "protected_dirs").contains(currentChannel.getReference())) {
							AppHelper.log("Watchnext: Ignoring protected dir", false, false, false);
							return;
						}
					}
					
					TvRecommendations.addWatchNext(this, currentChannel);
				} else {
					BaseService bq = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
					if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false) && bq != null) {
						if (ignoreProtected && androidx.mediarouter.media.c_2.j(ProfilePreferences.getInstance(), "protected_bqs").contains(bq.tag)) {
							AppHelper.log("Watchnext: Ignoring protected bq", false, false, false);
							return;
						}
					}
					
					TvRecommendations.addWatchNext(this, currentChannel);
				}
			}
		}
	}

	@Override
	public final void onResume() {
		// Reset before super.onResume so the resumed screen reloads EPG data.
		epgLoaded = false;
		super.onResume();

		AppHelper.getInstanceFor(this).hideSystemUi(this);

		// Returning from an external player shows the controls again without a pending pause. The
		// flag is cleared so this runs once.
		if (externalPlayerStarted) {
			PlayerControlsFragment.pendingPause = false;
			showPlaybackControls();
			externalPlayerStarted = false;
		}
		
		if (mediaSession != null)
			mediaSession.c(true);
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Only ACTION_DOWN is handled, and only when no details overlay or touch block is active.
		// Each handled tap flips buttonBarVisible after changing the controls.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !ScreenNavigator.detailsOverlayShown && !touchBlocked) {
			if (active) {
				// Touches are consumed while the timeline is shown
				return true;
			} else {
				if (buttonBarVisible) {
					toggleControls();
					buttonBarVisible = !buttonBarVisible;
				} else {
					if (isServiceBarHidden()) {
						showControls(true, false, false);
						buttonBarVisible = !buttonBarVisible;
					} else {
						findViewById(R.id.buttonBarLayoutServices).setVisibility(View.VISIBLE);
						showControls(true, false, false);
						buttonBarVisible = !buttonBarVisible;
					}
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public final void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Auto PiP defaults to on and is skipped while a PIN is verified. The hint flag is written
		// before the toast, so the hint appears at most once.
		if (ProfilePreferences.initInstance(this).getBoolean2("auto_pip", true)
				&& isPipSupported() && !isPinVerified) {
			if (enterPictureInPicture()) {
				if (!ProfilePreferences.initInstance(this).getBoolean2("system_pip_hint_shown", false)) {
					ProfilePreferences.initInstance(this).putBoolean("system_pip_hint_shown", true);
					AppHelper.getInstanceFor(this).showStyledToast(this,
							Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
							getString(R.string.auto_pip_hint));
				}
			}
		}
	}

}

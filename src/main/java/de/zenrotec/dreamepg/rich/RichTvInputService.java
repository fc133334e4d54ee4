/*
 * TV input service that creates playback sessions and keeps watchers running for its lifetime.
 * onCreate calls registerReceivers, which starts a channel HandlerThread, registers the input id,
 * observes the provider's channel table and listens for blocked-rating and parental-control
 * broadcasts. onDestroy undoes these steps through deregisterReceivers. Sessions run on a second
 * HandlerThread, their type is chosen by the live_player preference, and each one stays in the
 * static sessions list until the service is destroyed.
 */
package de.zenrotec.dreamepg.rich;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.e_2;

import app.epg.AppHelper;

import tvinput.ChannelObserver;

import receiver.ScanReceiver;

import registry.InputRegistry;

import java.util.ArrayList;

import app.tvrecommend.SimplePlaybackSession;
import app.tvrecommend.DefaultDialogFactory;

import app.ui.ProfilePreferences;

public class RichTvInputService extends TvInputService {
	/**
	 * Holds each session made by onCreateSession and is cleared in onDestroy. Because it is
	 * static, service instances share it.
	 */
	public static final ArrayList sessions = new ArrayList();
	public Handler serviceHandler;
	public HandlerThread serviceThread;
	public final ScanReceiver blockReceiver = new ScanReceiver(this, 1);
	public static ChannelObserver channelObserver = null;
	public static ContentResolver resolver = null;
	public static HandlerThread channelThread = null;

	/**
	 * Calls super.onCreate itself, and onCreate relies on this for the superclass call. It fills
	 * the static resolver and channelObserver, which deregisterReceivers later uses.
	 */
	public final void registerReceivers() {
		super.onCreate();
		RichTvInputService.channelThread = new HandlerThread(this.getClass().getSimpleName());
		RichTvInputService.channelThread.start();
		RichTvInputService.resolver = getContentResolver();

		String inputId = TvContract.buildInputId(new ComponentName(this
				.getPackageName(), this.getClass().getName()));
		InputRegistry.registerInput(resolver, inputId);
		RichTvInputService.channelObserver = new ChannelObserver(this, new Handler(RichTvInputService.channelThread.getLooper()));

		// Passing true for notifyForDescendants means changes to individual channel URIs under
		// CONTENT_URI are reported as well.
		resolver.registerContentObserver(TvContract.Channels.CONTENT_URI, true, RichTvInputService.channelObserver);
		IntentFilter blockFilter = new IntentFilter();
		blockFilter.addAction(TvInputManager.ACTION_BLOCKED_RATINGS_CHANGED);
		blockFilter
				.addAction(TvInputManager.ACTION_PARENTAL_CONTROLS_ENABLED_CHANGED);
		registerReceiver(blockReceiver, blockFilter);
	}

	/**
	 * Calls super.onDestroy first, then unregisters in the reverse order of registration. It needs
	 * registerReceivers to have run, because it uses resolver and channelThread directly.
	 */
	public final void deregisterReceivers() {
		super.onDestroy();
		unregisterReceiver(blockReceiver);
		resolver.unregisterContentObserver(RichTvInputService.channelObserver);
		RichTvInputService.channelThread.quit();
		RichTvInputService.channelThread = null;
	}

	@Override
	public final void onCreate() {
		registerReceivers();
		this.serviceThread = new HandlerThread(this.getClass()
				.getSimpleName());
		this.serviceThread.start();
		this.serviceHandler = new Handler(serviceThread.getLooper());
	}

	@Override
	public final Session onCreateSession(String inputId) {

		// Example: live_player set to EXO creates a SimplePlaybackSession. Internal, which is the
		// default when the key is unset, or any other value creates a DefaultDialogFactory
		// session. Both kinds share serviceHandler.
		String livePlayer = ProfilePreferences.initInstance(this).getString3("live_player", "Internal");

		AppHelper.log("LIVECHANNELS: Create session " + inputId + " " + livePlayer, false, false, false);
		Session session;
		if ("EXO".equals(livePlayer)) {
			session = new SimplePlaybackSession(this, this.serviceHandler, inputId);
		} else {
			session = new DefaultDialogFactory(this,
					this.serviceHandler, inputId);
		}
		session.setOverlayViewEnabled(false);
		sessions.add(session);
		return session;
	}

	@Override
	public final void onDestroy() {
		deregisterReceivers();
		// The session thread is stopped after the receivers are removed, and both references are
		// cleared.
		this.serviceThread.quit();
		this.serviceThread = null;
		this.serviceHandler = null;
		sessions.clear();
	}

}

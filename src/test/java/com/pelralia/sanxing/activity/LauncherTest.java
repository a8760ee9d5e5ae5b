/*
 * Starts the app through AppStart and checks three things: the first screen is the login screen
 * with its two buttons, an early SMS leaves it running, and each time the video surface is created
 * it gets a new media player after the old one has been released.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.pelralia.sanxing.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppStart.Runner.class)
public class LauncherTest {

	@Test
	public void launcherShowsLoginAndRegister() throws Exception {
		Activity activity = AppStart.launch();
		assertTrue(activity instanceof LoginMainActivity);
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertEquals("登录", ((Button) activity.findViewById(R.id.login_mian_btn)).getText().toString());
		assertEquals("注册", ((Button) activity.findViewById(R.id.login_main_reg_btn1)).getText().toString());
		AccountTest.sms(activity, "Hello"); // an SMS before any screen waits for a code: the app goes on
		// the video's surface goes and comes back, as when the user returns to this screen
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each player created from here on, so the two surfaceCreated calls below should
		// add one each.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.surface)).getHolder();
		((LoginMainActivity) activity).surfaceCreated(holder);
		((LoginMainActivity) activity).surfaceDestroyed(holder);
		((LoginMainActivity) activity).surfaceCreated(holder);
		// Two creations for two surfaceCreated calls. The first player must be in END, the state
		// MediaPlayer reaches only through release, so surfaceDestroyed has to release it.
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}
}

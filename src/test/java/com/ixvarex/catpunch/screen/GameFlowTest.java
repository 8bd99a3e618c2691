package com.ixvarex.catpunch.screen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvarex.catpunch.AppHost;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.ShadowGameSurface;
import com.ixvarex.catpunch.game.GameRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
public class GameFlowTest {

	@Test
	public void playsARound() {
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		menu.findViewById(R.id.mainmenu_btn_startGame).performClick();
		ActivityController<? extends Activity> game = AppHost.startNext();
		GameScreen screen = (GameScreen) game.get();
		GameRenderer renderer = (GameRenderer) screen.findViewById(R.id.gameRenderer);
		AppHost.idleFor(500);
		AppHost.swipeUp(renderer);
		AppHost.idleFor(500);
		System.out.println("frame " + ((ShadowGameSurface) Shadow.extract(renderer)).getFrame());
		for (int i = 0; i < 3; i++) screen.updateLife(true);
		AppHost.idleFor(500);
		ActivityController<? extends Activity> over = AppHost.startNext();
		System.out.println("over " + over.get());
		assertTrue(over.get() instanceof GameOverScreen);
	}
}

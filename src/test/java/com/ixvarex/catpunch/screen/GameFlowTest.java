/*
 * Plays the game through its activities with native graphics, so the frames drawn on the game
 * surface are real bitmaps that ShadowGameSurface keeps. The tests cover the menu's start-up
 * calls, frame drawing and scoring by punches, the end of a round with its high score, and the
 * ranking button with the back-key dialog. Punches are staged by pausing the renderer, then
 * setting the target's type and angle by hand before each swipe up.
 */
package com.ixvarex.catpunch.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ad_stir.AdstirView;
import com.ixvarex.catpunch.AppHost;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.ShadowGameSurface;
import com.ixvarex.catpunch.game.GameRenderer;
import com.ixvarex.catpunch.game.objects.TargetObject;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;

import jp.co.valraria.library.gcm.C2DMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
	}

	@After
	public void stopServer() {
		System.clearProperty("server");
		server.stop();
	}

	private GameScreen startRound() {
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		menu.findViewById(R.id.mainmenu_btn_startGame).performClick();
		// Starting a round finishes the menu; the next started activity must be the game.
		assertTrue(menu.isFinishing());
		return (GameScreen) AppHost.startNext().get();
	}

	private static int digit(ImageView view) {
		// Maps a digit view to the drawable resource it was made from, or 0 when the view is
		// hidden, so a hidden tens place compares as 0.
		return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void openingTheAppShowsTheMenuAndCallsItsServers() {
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainmenu_btn_ranking).getVisibility());
		// The ad container's first child must be the ad view, and the first service the menu
		// started must be C2DMService.
		assertTrue(((ViewGroup) menu.findViewById(R.id.adStir)).getChildAt(0) instanceof AdstirView);
		assertEquals(C2DMService.class.getName(),
				shadowOf(menu).getNextStartedService().getComponent().getClassName());
		// These requests may arrive after setup returns, so the test idles up to 10000 ms until
		// the server has seen both paths.
		assertTrue(AppHost.idleUntil(10000, () -> !server.requests("/BackKeyAd").isEmpty()
				&& !server.requests("/MailMagazineSystem").isEmpty()));
	}

	@Test
	public void aRoundDrawsFramesAndCountsPunches() {
		GameScreen game = startRound();
		GameRenderer renderer = (GameRenderer) game.findViewById(R.id.gameRenderer);
		ShadowGameSurface surface = Shadow.extract(renderer);
		// getFrame returns a copy, so first keeps its pixels while later frames are posted; a
		// differing frame shows that drawing goes on.
		assertTrue(AppHost.idleUntil(10000, () -> surface.getFrame() != null));
		Bitmap first = surface.getFrame();
		assertTrue("frames advance", AppHost.idleUntil(10000, () -> !first.sameAs(surface.getFrame())));
		assertEquals(R.drawable.score_0, digit((ImageView) game.findViewById(R.id.iv_score01)));
		assertEquals(View.VISIBLE, game.findViewById(R.id.iv_life03).getVisibility());

		// The renderer is paused before its target is read by reflection, so the punches below act
		// on the type and angle that punch sets.
		renderer.pause();
		TargetObject target = ReflectionHelpers.getField(renderer, "gameTargetObject");
		// A NORMAL target at angle 0 is a hit worth 1; the SPECIAL one at 15 then brings the score
		// to 6, so it counts 5.
		punch(renderer, target, TargetObject.TargetType.NORMAL, 0);
		assertEquals("1", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(game, null));
		punch(renderer, target, TargetObject.TargetType.SPECIAL, 15);
		assertEquals("6", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(game, null));
		ImageView[] score = GameScreen.scoreViews(game);
		assertEquals(R.drawable.score_6, digit(score[0]));
		// Each NORMAL punch at angle 60 takes one point: 6 → 5 → 4 → 3 → 2.
		for (int i = 0; i < 4; i++) {
			punch(renderer, target, TargetObject.TargetType.NORMAL, 60);
		}
		// 6 → 2: the tens place shown at 10 is gone again.
		assertEquals("2", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(game, null));
		assertEquals(0, digit(score[1]));
		// A FAKE target costs a life and hides the third life icon; it is visible again after two
		// updateLife(false) calls.
		punch(renderer, target, TargetObject.TargetType.FAKE, -10);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_life03).getVisibility());
		game.updateLife(false);
		game.updateLife(false);
		assertEquals(View.VISIBLE, game.findViewById(R.id.iv_life03).getVisibility());
		// Two more misses at angle 60 take the score from 2 to 0.
		punch(renderer, target, TargetObject.TargetType.NORMAL, 60);
		punch(renderer, target, TargetObject.TargetType.NORMAL, 60);
		// At 0 a miss costs a life instead of a point.
		punch(renderer, target, TargetObject.TargetType.NORMAL, 60);
		assertEquals("0", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(game, null));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_life03).getVisibility());

		// Back during a round finishes the game and leads to the menu.
		game.onBackPressed();
		assertTrue(game.isFinishing());
		assertTrue(AppHost.startNext().get() instanceof MainMenuScreen);
	}

	/**
	 * Sets the target's type and angle directly, then swipes up on the renderer; above, angle 60
	 * misses and angles 0 and 15 hit.
	 */
	private static void punch(GameRenderer renderer, TargetObject target, TargetObject.TargetType type, float angle) {
		target.setTargetType(type);
		target.setAngle(angle);
		AppHost.swipeUp(renderer);
	}

	@Test
	public void losingAllLivesEndsTheRoundOnce() {
		// A stored high score of 12 makes this round's 15 a new record, while the later round
		// ending at 0 must not show the record mark.
		ScoreManager_IxvaRexSocialMediaLibrary.updateUserHighScore(RuntimeEnvironment.getApplication(), "12", null);
		GameScreen game = startRound();
		game.updateScore(15);
		for (int i = 0; i < 3; i++) game.updateLife(true);
		// These calls come after the third lost life has ended the round; the shown score stays 15
		// and only one game-over screen starts.
		game.updateScore(1);
		game.updateLife(false);
		assertTrue(AppHost.idleUntil(10000, AppHost::askedForActivity));
		assertTrue(game.isFinishing());
		ActivityController<? extends Activity> next = AppHost.startNext();
		GameOverScreen over = (GameOverScreen) next.get();
		// No second activity was asked for, so the round ended only once.
		assertNull(AppHost.startNext());
		assertEquals("15", ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(over, null));
		ImageView[] score = GameScreen.scoreViews(over);
		// score[0] is the ones digit and score[1] the tens, so 15 shows 5 and 1; highScoreViews
		// index 1 holds the tens of the new high score.
		assertEquals(R.drawable.score_5, digit(score[0]));
		assertEquals(R.drawable.score_1, digit(score[1]));
		assertEquals(R.drawable.highscore_1, digit(GameScreen.highScoreViews(over)[1]));
		assertEquals(View.VISIBLE, over.findViewById(R.id.iv_new_record).getVisibility());

		// Try again starts a fresh game at score 0, and losing three lives there ends it without a
		// new record.
		over.findViewById(R.id.gameover_btn_tryAgain).performClick();
		GameScreen again = (GameScreen) AppHost.startNext().get();
		assertEquals("0", ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(again, null));
		for (int i = 0; i < 3; i++) again.updateLife(true);
		assertTrue(AppHost.idleUntil(10000, AppHost::askedForActivity));
		assertTrue(again.isFinishing());
		over = (GameOverScreen) AppHost.startNext().get();
		assertEquals(View.GONE, over.findViewById(R.id.iv_new_record).getVisibility());
		over.onBackPressed();
		assertTrue(AppHost.startNext().get() instanceof MainMenuScreen);
	}

	@Test
	public void rankingButtonAndBackKeyDialog() {
		ActivityController<MainMenuScreen> controller = Robolectric.buildActivity(MainMenuScreen.class).setup();
		MainMenuScreen menu = controller.get();
		menu.findViewById(R.id.mainmenu_btn_ranking).performClick();
		assertTrue(AppHost.startNext().get() instanceof RankingScreen);

		// The back key on the menu opens a confirm dialog with backkey_msg; idleFor lets it
		// appear, and its positive button finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idleFor(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.backkey_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleFor(100);
		assertTrue(menu.isFinishing());
	}
}

/*
 * Plays whole rounds through the menu, game and game-over screens and checks that each score is
 * posted to the ranking server under the name typed at game over, then listed on the ranking
 * screen. Every test starts its own StandInServer and puts its base address in the "server" system
 * property before any screen is built, then clears it afterwards. The helpers run in a fixed
 * order: playRound ends a round, answer names the score, openRanking follows to the ranking
 * screen, and rows reads its list back as text.
 */
package com.ixvarex.catpunch.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.catpunch.AppHost;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.ShadowGameSurface;
import com.ixvarex.catpunch.game.MyConst;
import com.ixvarex.catpunch.screen.GameOverScreen;
import com.ixvarex.catpunch.screen.GameScreen;
import com.ixvarex.catpunch.screen.MainMenuScreen;
import com.ixvarex.catpunch.screen.RankingScreen;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
public class RankingTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, so its address is only known from base()
		// after start.
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
	}

	@After
	public void stopServer() {
		// The property is cleared before the server stops, so a later test cannot pick up the
		// address of a stopped server.
		System.clearProperty("server");
		server.stop();
	}

	/** Plays a round that ends with the score and returns the game-over screen. */
	private GameOverScreen playRound(int score) {
		Robolectric.buildActivity(MainMenuScreen.class).setup().get()
				.findViewById(R.id.mainmenu_btn_startGame).performClick();
		// Clicking start on the menu asks for the next activity; AppHost.startNext builds it, and
		// it must be the game.
		GameScreen game = (GameScreen) AppHost.startNext().get();
		game.updateScore(score);
		// Three updateLife(true) calls end the round; idleUntil then waits up to 10000 ms for the
		// game to ask for the next activity.
		for (int i = 0; i < 3; i++) game.updateLife(true);
		assertTrue(AppHost.idleUntil(10000, AppHost::askedForActivity));
		assertTrue(game.isFinishing());
		return (GameOverScreen) AppHost.startNext().get();
	}

	private static AlertDialog answer(String name) {
		// Game over asks for a name in an AlertDialog whose view is the EditText; the positive
		// button submits it, and idleFor(50) lets the follow-up run.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleFor(50);
		return dialog;
	}

	private static RankingScreen openRanking() {
		assertTrue(AppHost.idleUntil(10000,
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return (RankingScreen) AppHost.startNext().get();
	}

	private static String rows(RankingScreen ranking) {
		ListView list = (ListView) ranking.findViewById(R.id.ranking_lv_ranklist);
		AppHost.idleUntil(10000, () -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.rankingList_tv_rankName)).getText()).append('/')
					.append(((TextView) row.findViewById(R.id.rankingList_tv_rankScore)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void postsTheScoreWithTheNameAndShowsTheRanking() {
		GameOverScreen over = playRound(15);
		// An empty name is refused with a toast and a new dialog is shown, so the second answer
		// must get a different dialog object.
		AlertDialog first = answer("");
		assertEquals(ConstBase.PLS_ENTER_NAME, ShadowToast.getTextOfLatestToast());
		assertNotSame(first, answer("Tom"));
		RankingScreen ranking = openRanking();
		assertEquals(2, ranking.getIntent().getIntExtra(ConstBase.REFRESH_RANKING, -1));
		assertEquals("Score 15 of Tom is ranked.", ShadowToast.getTextOfLatestToast());
		assertEquals("1. Tom/15;", rows(ranking));
		// The first post makes two getID requests for keys; the later round below checks that the
		// count stays at 2.
		assertEquals(2, server.requests("/IxvaRexBaseGameSystemRankDB").stream()
				.filter(r -> r.get("getID") != null).count());

		// A later round of the same player reuses both keys; the all-time list keeps the best.
		over = playRound(7);
		answer("Tom");
		assertEquals("1. Tom/15;", rows(openRanking()));
		assertEquals(2, server.requests("/IxvaRexBaseGameSystemRankDB").stream()
				.filter(r -> r.get("getID") != null).count());

		// Another player (a fresh install: no keys, no name) ranks above.
		over.getSharedPreferences(MyConst.MY_PREFS_NAME, 0).edit().clear().commit();
		playRound(20);
		assertEquals(ConstBase.PLAYER_NAME_DEFAULT,
				((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString());
		answer("Ann");
		// Rows run from the highest score down and are numbered from 1: Ann's 20 comes before
		// Tom's 15.
		assertEquals("1. Ann/20;2. Tom/15;", rows(openRanking()));
	}

	@Test
	public void rankingButtonListsTheServersRanking() throws Exception {
		// Seeds the ranking straight over HTTP: a key is fetched with getID=getkey, then the name
		// and score are posted with that key.
		for (String[] player : new String[][] { { "Bob", "3" }, { "Eve", "42" } }) {
			String base = server.base() + "/IxvaRexBaseGameSystemRankDB";
			String key = read(base + "?getID=getkey&mode=0");
			read(base + "?userKey=" + key + "&mode=0&userName=" + player[0] + "&userScore=" + player[1]);
		}
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		menu.findViewById(R.id.mainmenu_btn_ranking).performClick();
		// Eve's 42 is listed above Bob's 3 even though Bob was posted first.
		assertEquals("1. Eve/42;2. Bob/3;", rows((RankingScreen) AppHost.startNext().get()));

		// With the server stopped the list stays empty and a connection-failure toast must appear;
		// the application's userStats are cleared too, so nothing from the first visit is left to
		// list.
		server.stop();
		((com.ixvarex.catpunch.game.MyApplication) RuntimeEnvironment.getApplication()).userStats.clear();
		menu.findViewById(R.id.mainmenu_btn_ranking).performClick();
		RankingScreen ranking = (RankingScreen) AppHost.startNext().get();
		assertEquals("", rows(ranking));
		assertTrue(AppHost.idleUntil(10000,
				() -> ConstBase.INTERNET_CONNECTION_FAILED.equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Reads the whole response body as UTF-8; try-with-resources closes the stream even when
	 * reading fails.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}

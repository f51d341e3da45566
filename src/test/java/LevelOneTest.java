/*
 * Plays one game from level 1 through a win, the level select, pausing, a top-five entry and play
 * again. Each test drives the game with Emulator's keys, then asserts on game fields. The tests
 * share the static game and run in name order, so each depends on the screen the one before left
 * behind.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One player's run through level 1 and on; each test goes on from where the one before left. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelOneTest {
	static KnightRaid_SE1 game;

	@BeforeClass
	public static void start() {
		game = Emulator.start();
	}

	@Test
	public void a_levelOneIsWonByShootingItsSixSoldiers() {
		Emulator.open(1, 52);
		// With only level 1 open, the selection is 1 after one down press; b shows the same bound
		// for level 2 with three presses.
		Emulator.press(Emulator.DOWN);
		assertEquals(1, game.menuSelection);
		Emulator.press(Emulator.FIRE, 10);
		Emulator.waitFor(() -> game.levelState == 1);
		for (int i = 0; i < 6; i++) {
			Emulator.kill(i);
		}
		assertEquals(Player.STARTED, game.players[2].getState());
		assertEquals(0, game.gameScreen.soldiersLeft);
		assertEquals(2, game.levelState);
		// Six kills give 300, fifty each, the same rate as the 500 for ten hits in LateLevelsTest.
		assertEquals(300, KnightRaid_SE1.score);
		Emulator.press(Emulator.FIRE);
		// Fire after the win loads level 2 straight away, so by the next test the level store
		// already holds "2".
		Emulator.waitFor(() -> KnightRaid_SE1.currentLevel == 2 && game.levelState == 1);
	}

	@Test
	public void b_levelTwoIsSavedAsUnlockedAndBoundsTheLevelSelect() throws Exception {
		assertEquals("2", Emulator.savedLevel());
		// STAR opens the pause menu from the running level, and its second item leads to the level
		// select.
		Emulator.press(Emulator.STAR, 9);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 52);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(2, game.menuSelection);
		Emulator.press(Emulator.FIRE, 10);
		Emulator.waitFor(() -> KnightRaid_SE1.screenMode == 2 && game.levelState == 1 && KnightRaid_SE1.currentLevel == 2);
	}

	@Test
	public void c_poundPausesTheClockAndStarOpensThePauseMenu() {
		KnightRaid_SE1.GameScreen screen = game.gameScreen;
		// The first POUND pauses the clock. One tick lets the pause take effect before timeLeft is
		// sampled, and the next five ticks must leave it unchanged. The second POUND resumes the
		// clock, and three ticks must lower it.
		Emulator.press(Emulator.POUND);
		Emulator.ticks(1);
		int time = screen.timeLeft;
		Emulator.ticks(5);
		assertEquals(time, screen.timeLeft);
		Emulator.press(Emulator.POUND);
		Emulator.ticks(3);
		assertTrue(screen.timeLeft < time);
		Emulator.press(Emulator.STAR, 9);
		Emulator.press(Emulator.FIRE, 10);
		Emulator.waitFor(() -> KnightRaid_SE1.screenMode == 2);
		// STAR, UP and FIRE on the pause menu return to the main menu, whose first item then reads
		// Continue2play.
		Emulator.press(Emulator.STAR, 9);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE, 2);
		Emulator.waitFor(() -> "Continue2play".equals(game.menuItems[0]));
	}

	@Test
	public void d_aScoreThatBeatsTheTopFiveIsNamedSortedAndSaved() throws Exception {
		// The first item now resumes level 2 through screenState 10, without the level select.
		Emulator.open(1, 10);
		Emulator.waitFor(() -> KnightRaid_SE1.screenMode == 2);
		Emulator.nameEntry(Emulator.POUND);
		// OK with the field left as it is keeps the form shown and saves nothing, as the null load
		// checks.
		Emulator.command(game.nameEntryForm, "okCommand");
		Emulator.ticks(3);
		assertSame(game.nameEntryForm, game.display.getCurrent());
		assertNull(ScoreStore.load());
		// The & is stored as _, in both the in-memory table and the table parsed back from
		// ScoreStore. The new score of 300 sorts to the top above the zero defaults.
		game.nameField.setString("Ann&Bo");
		Emulator.command(game.nameEntryForm, "okCommand");
		Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
		assertEquals("Play again", game.menuItems[0]);
		assertArrayEquals(new String[] {"Ann_Bo", "Allen", "Weaver", "Sachs", "Rickman ", "Enrico"}, game.playerNames);
		assertArrayEquals(new int[] {300, 0, 0, 0, 0, 0}, game.scores);
		// The arrays are replaced before parsing, so the match shows the table came from the
		// stored text and not from the fields already set.
		game.playerNames = new String[6];
		game.scores = new int[6];
		game.parseSaveData(ScoreStore.load());
		assertArrayEquals(new String[] {"Ann_Bo", "Allen", "Weaver", "Sachs", "Rickman ", "Enrico"}, game.playerNames);
		assertArrayEquals(new int[] {300, 0, 0, 0, 0, 0}, game.scores);
		Emulator.open(5, 5);
	}

	@Test
	public void e_playAgainThenCancelOnNameEntryReturnsToTheMenu() throws Exception {
		// The saved table is read first, so the check after cancel can show it was left untouched.
		String saved = ScoreStore.load();
		Emulator.playLevel(1);
		Emulator.nameEntry(Emulator.POUND);
		Emulator.command(game.nameEntryForm, "cancelCommand");
		Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
		assertEquals(2, game.screenState);
		assertEquals(saved, ScoreStore.load());
	}
}

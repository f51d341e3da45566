/*
 * Walks the main menu's items on one shared game: wrapping selection, the two scrolling text
 * screens, the sound toggle and its intro music, and the credit pages. The order of these tests is
 * not set, so each one begins with menu or open, which reach the menu from the title, a text
 * screen or the menu itself.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	static KnightRaid_SE1 game;

	@BeforeClass
	public static void start() {
		game = Emulator.start();
	}

	@Test
	public void upAndDownWrapThroughTheEightItemsAndFireOpensOne() {
		Emulator.menu();
		assertEquals("Start2play", game.menuItems[0]);
		Emulator.press(Emulator.UP);
		assertEquals(8, game.menuSelection);
		Emulator.press(Emulator.DOWN);
		assertEquals(1, game.menuSelection);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 3);
	}

	@Test
	public void storyAndHowToPlayScrollByPagesBetweenTheirEnds() {
		// Last scroll offsets: 12 for the story and 28 for how to play. One up press from the end
		// goes back 4.
		int[] lastPage = {12, 28};
		for (int item = 2; item <= 3; item++) {
			Emulator.open(item, item + 1);
			Emulator.waitFor(() -> game.listState == 2);
			Emulator.press(Emulator.UP);
			assertEquals(0, game.listScroll);
			while (game.listState != 8) {
				Emulator.press(Emulator.DOWN);
				// Three ticks after each down press let the game update listState before the loop
				// checks it again.
				Emulator.ticks(3);
			}
			assertEquals(lastPage[item - 2], game.listScroll);
			Emulator.press(Emulator.DOWN);
			assertEquals(lastPage[item - 2], game.listScroll);
			Emulator.press(Emulator.UP);
			assertEquals(lastPage[item - 2] - 4, game.listScroll);
			Emulator.press(Emulator.POUND, 2);
		}
	}

	@Test
	public void soundTogglesTheLabelAndTheIntroMusic() {
		Emulator.open(4, 2);
		Emulator.waitFor(() -> "Sound (off)".equals(game.menuItems[3]));
		// Three ticks let the sound change reach the player before its state is read: off leaves
		// the intro prefetched, and on starts it.
		Emulator.ticks(3);
		assertEquals(Player.PREFETCHED, game.players[0].getState());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> "Sound (on)".equals(game.menuItems[3]));
		Emulator.ticks(3);
		assertEquals(Player.STARTED, game.players[0].getState());
	}

	@Test
	public void aboutStepsThroughSevenCreditPages() {
		Emulator.open(7, 7);
		// Eight down presses over seven pages show that the last page, 7, holds.
		for (int i = 0; i < 8; i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(7, game.creditPage);
		Emulator.press(Emulator.UP);
		assertEquals(6, game.creditPage);
		Emulator.press(Emulator.POUND, 2);
	}
}

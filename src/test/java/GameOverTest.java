/*
 * Starts level 1 and fires no shot until the clock ends it, allowing two minutes. Then checks that
 * FIVE and POUND lead from the game-over screen back to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void theClockRunningOutEndsTheGameAndNoTopScoreReturnsToTheMenu() throws Exception {
		KnightRaid_SE1 game = Emulator.start();
		Emulator.playLevel(1);
		long end = System.currentTimeMillis() + 120000;
		while (game.screenState != 11) {
			assertTrue(System.currentTimeMillis() < end);
			Emulator.sleep(100);
		}
		assertEquals(1, KnightRaid_SE1.screenMode);
		Emulator.ticks(2);
		assertEquals("1", Emulator.savedLevel());
		Emulator.press(Emulator.FIVE, 14);
		Emulator.press(Emulator.POUND, 2);
		assertEquals("Play again", game.menuItems[0]);
		// Two ticks later the canvas must still be current, so no form has taken over from the
		// menu.
		Emulator.ticks(2);
		assertSame(game.gameCanvas, game.display.getCurrent());
	}
}

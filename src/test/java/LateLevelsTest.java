/*
 * Seeds the level store with "8" before any level is played, so the select can reach the late
 * levels. The tests share one game and run in name order: b picks up at the submit prompt that a
 * leaves open.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A saved game that has reached level 8; level 8 is played first, straight from the select. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LateLevelsTest {
	static KnightRaid_SE1 game;

	@BeforeClass
	public static void start() throws Exception {
		game = Emulator.start();
		// Fire opens the main menu; its first press runs loadProgress, which creates the level store.
		Emulator.press(Emulator.FIRE, 2);
		RecordStore store = Emulator.levelStore();
		// The record is added, not set. It gets ID 1, the one savedLevel reads, only because the
		// store loadProgress created is still empty here.
		store.addRecord("8".getBytes(), 0, 1);
		store.closeRecordStore();
	}

	@Test
	public void a_tenHitsOnRavanWinTheGameAndFireOpensTheSubmitPrompt() {
		Emulator.playLevel(8);
		KnightRaid_SE1.GameScreen screen = game.gameScreen;
		// The loop also stops if the level ends some other way, such as the clock running out, so
		// it cannot spin forever; the asserts below then fail.
		while (screen.deadSoldiers < 10 && KnightRaid_SE1.screenMode == 2) {
			Emulator.steer(() -> screen.ravanX, 17, 22, Emulator.RIGHT, Emulator.LEFT);
			Emulator.steer(() -> screen.ravanY, -1, 4, Emulator.DOWN, Emulator.UP);
			// Looks at a frame painted after the aim instead of spinning on targetInRange.
			Emulator.ticks(2);
			if (screen.targetInRange) {
				Emulator.shoot();
			}
		}
		assertEquals(2, game.levelState);
		assertEquals(500, KnightRaid_SE1.score);
		Emulator.press(Emulator.FIRE, 14);
	}

	@Test
	public void b_levelSevenSoldiersComeBackOnce() throws Exception {
		// POUND answers the submit prompt that the first test left open. Cancel then returns to
		// the menu, so playLevel can start.
		Emulator.press(Emulator.POUND);
		Emulator.waitFor(() -> game.display.getCurrent() == game.nameEntryForm);
		Emulator.command(game.nameEntryForm, "cancelCommand");
		Emulator.playLevel(7);
		int[] soldier = game.soldierState[0];
		Emulator.kill(0);
		assertEquals(1, soldier[2]);
		// The first kill sets soldier[2] to 1 and the soldier's return sets it back to 0. After
		// the second kill, sixty ticks pass with it still at 1, which shows the soldier comes back
		// only once.
		Emulator.waitFor(() -> soldier[2] == 0);
		Emulator.kill(0);
		Emulator.ticks(60);
		assertEquals(1, soldier[2]);
		assertEquals(34, game.gameScreen.soldiersLeft);
	}
}

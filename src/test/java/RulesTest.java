/*
 * Calls the game's helpers directly on one started game rather than through keys: text wrapping
 * with MenuRenderer's scrolled drawing, the score sort, the save-text parser and the random
 * picker.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
	static KnightRaid_SE1 game;

	@BeforeClass
	public static void start() {
		game = Emulator.start();
	}

	/** Draws rows of the wrapped text through MenuRenderer and returns the rows drawn. */
	static List<String> draw(Vector ends, String text, int first, int rows, byte[] status) {
		// The anonymous Graphics records each drawString instead of painting, so the list holds
		// exactly the rows drawScrolledText drew, in order. Its return value goes back through
		// status[0].
		List<String> drawn = new ArrayList<String>();
		Graphics g = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.add(s);
			}
		};
		status[0] = MenuRenderer.drawScrolledText(g, ends, text, 128, 128, 5, 56, (byte) 14, 64, 37, first, rows);
		return drawn;
	}

	@Test
	public void wrappedRowsEndAtSpacesAndHashBreaksAndScrollWithStatus() {
		String text = "Hit the soldier.# Press 5 or FIRE to shoot him";
		Vector ends = new Vector();
		// Each end is the index just past a row. Row one is characters 0..17, "Hit the soldier.#
		// ", row two ends at 37 after "to ", and row three ends at 46, the text's length.
		game.wrapText(text, ends, 18);
		assertEquals(Arrays.asList(18, 37, 46), ends);
		// Room for more rows than the text has must not count as rows.
		ends.ensureCapacity(10);
		// # becomes a space in the drawn text, so the length stays the same and the ends still
		// line up.
		String shown = text.replace('#', ' ');
		byte[] status = new byte[1];
		assertEquals(Arrays.asList("Hit the soldier.  ", "Press 5 or FIRE to ", "shoot him"), draw(ends, shown, 0, 4, status));
		// Across these calls, status is 1 when all three rows fit, 2 when the first two of three
		// are shown, 8 when the last two are, and 0 when there are rows on both sides of the one
		// shown.
		assertEquals(1, status[0]);
		assertEquals(Arrays.asList("Hit the soldier.  ", "Press 5 or FIRE to "), draw(ends, shown, 0, 2, status));
		assertEquals(2, status[0]);
		assertEquals(Arrays.asList("Press 5 or FIRE to ", "shoot him"), draw(ends, shown, 1, 2, status));
		assertEquals(8, status[0]);
		// Inserting 4 at the front makes row 1 run from index 4 to 18, so it starts at "the
		// soldier.".
		ends.insertElementAt(4, 0);
		assertEquals(Arrays.asList("the soldier.  "), draw(ends, shown, 1, 1, status));
		assertEquals(0, status[0]);
	}

	@Test
	public void sortScoresPlacesTheNewEntryInSlotFive() {
		// The sixth entry is the new score. 350 lands third, and the old entries below it shift
		// down one, so 100 ends up sixth.
		game.playerNames = new String[] {"a", "b", "c", "d", "e", "new"};
		game.scores = new int[] {500, 400, 300, 200, 100, 350};
		game.sortScores();
		assertArrayEquals(new String[] {"a", "b", "new", "c", "d", "e"}, game.playerNames);
		assertArrayEquals(new int[] {500, 400, 350, 300, 200, 100}, game.scores);
	}

	@Test
	public void parseSaveDataReadsATableAndKeepsDefaultsOnABrokenOne() {
		// Six name and score pairs, each joined and separated by different marks, parse in order.
		// A text without a table and null must leave them as they are.
		game.parseSaveData("Ann@9/Bo*8~Cy^7(Di)6!Ed#5%Fe&4");
		assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fe"}, game.playerNames);
		assertArrayEquals(new int[] {9, 8, 7, 6, 5, 4}, game.scores);
		game.parseSaveData("no table");
		game.parseSaveData(null);
		assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fe"}, game.playerNames);
		assertArrayEquals(new int[] {9, 8, 7, 6, 5, 4}, game.scores);
	}

	@Test
	public void randomInRangeNeverRepeatsItself() {
		int last = -1;
		// Over 5000 draws in 0..9, both ends included, no draw may equal the one before it.
		for (int i = 0; i < 5000; i++) {
			int n = game.randomInRange(0, 9);
			assertTrue(n >= 0 && n <= 9 && n != last);
			last = n;
		}
	}
}

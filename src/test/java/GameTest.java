/*
 * Drives the snake game in a headless MIDP emulator through JUnit. The MIDlet is launched once,
 * keys go straight to the game canvas, and results are read from M's static fields, the offscreen
 * frame image and the highscore record store. Helpers wait on the game thread by polling shared
 * state or comparing frame reads, so the sleeps matter. Each test relies on the state the previous
 * ones leave, from menu moves through play, collisions, scoring and pausing to exit.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// One MIDlet runs for the whole class, so the tests go in name order and each starts and ends
// on the menu with New game chosen; the exit test comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		// The system class loader option lets the test read the same static fields the game
		// writes.
		Headless.main(new String[] {"--appclassloader", "system", "FW"});
		// Waits up to about 10 s (100 × 100 ms) for the highscore store to appear as a sign the
		// game has started, then 300 ms more for a frame.
		for (int t = 0; t < 100 && !Arrays.asList(stores()).contains("highscore"); t++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	static String[] stores() {
		String[] names = RecordStore.listRecordStores();
		// MIDP returns null rather than an empty array when no store exists.
		return names == null ? new String[0] : names;
	}

	static void press(int key) throws Exception {
		M.T.keyPressed(key);
		M.T.keyReleased(key);
		// Waits up to 2 s for the game thread to clear M.KC, taken as the key being handled, then
		// lets a few frames draw.
		for (int t = 0; t < 100 && M.KC != 0; t++) {
			Thread.sleep(20);
		}
		Thread.sleep(250);
	}

	static int code(int gameAction) {
		return M.T.getKeyCode(gameAction);
	}

	// The frame as the game thread last drew it, read until two reads agree.
	static int[] screen() throws Exception {
		int w = M.I.getWidth();
		int h = M.I.getHeight();
		int[] a = new int[w * h];
		int[] b = new int[w * h];
		do {
			// A frame caught mid-draw differs from one read 30 ms later, so the loop repeats until
			// both match.
			M.I.getRGB(a, 0, w, 0, 0, w, h);
			Thread.sleep(30);
			M.I.getRGB(b, 0, w, 0, 0, w, h);
		} while (!Arrays.equals(a, b));
		return b;
	}

	static int[] scores() throws Exception {
		// Opens without creating, so this throws if the game never made the store; records are
		// numbered from 1 and hold decimal strings.
		RecordStore rs = RecordStore.openRecordStore("highscore", false);
		int[] s = new int[rs.getNumRecords()];
		for (int i = 0; i < s.length; i++) {
			s[i] = Integer.parseInt(new String(rs.getRecord(i + 1)));
		}
		rs.closeRecordStore();
		return s;
	}

	static void startGame() throws Exception {
		// Cleared first so the wait below only ends once the game has built a fresh snake of
		// three.
		M.size = 0;
		press(code(Canvas.FIRE));
		for (int t = 0; t < 100 && M.size != 3; t++) {
			Thread.sleep(20);
		}
		Thread.sleep(50);
		// keeps the apple off the snake's way, so the score stays as the test sets it
		M.apple.x = 1;
		M.apple.y = 1;
	}

	// '#' opens the pause screen at the next step, '0' there ends the game at the next FIRE.
	static void endGame() throws Exception {
		press(Canvas.KEY_POUND);
		press(Canvas.KEY_NUM0);
		press(code(Canvas.FIRE));
		// Gives the game over time to return to the menu before the next test starts.
		Thread.sleep(3500);
	}

	@Test
	public void test1StartShowsMenuWithEmptyHighscores() throws Exception {
		// The cell size is a twentieth of the width, so a 240-pixel screen gives 12.
		assertEquals(M.I.getWidth() / 20, M.s);
		assertEquals(0, scores().length);
		// With no stored records, the loaded table is five zeros.
		assertArrayEquals(new int[5], M.highscore);
		int[] menu = screen();
		// The menu must not change over 600 ms.
		Thread.sleep(600);
		assertArrayEquals("the menu waits", menu, screen());
	}

	@Test
	public void test2MenuChoiceMovesAndStopsAtEnds() throws Exception {
		int[] newGame = screen();
		// UP on the first entry keeps New game; DOWN twice reaches Exit, a third DOWN stays there,
		// and UP twice goes back.
		press(code(Canvas.UP));
		assertArrayEquals(newGame, screen());
		press(code(Canvas.DOWN));
		int[] highscores = screen();
		assertFalse(Arrays.equals(newGame, highscores));
		press(code(Canvas.DOWN));
		int[] exit = screen();
		assertFalse(Arrays.equals(highscores, exit));
		assertFalse(Arrays.equals(newGame, exit));
		press(code(Canvas.DOWN));
		assertArrayEquals(exit, screen());
		press(code(Canvas.UP));
		assertArrayEquals(highscores, screen());
		press(code(Canvas.UP));
		assertArrayEquals(newGame, screen());
	}

	@Test
	public void test3GameMovesTurnsAndWraps() throws Exception {
		startGame();
		assertEquals(3, M.size);
		// A new snake starts at (10,10) heading up, with its body below.
		assertEquals(10, M.snake[0].x);
		assertEquals(10, M.snake[0].y);
		assertEquals(11, M.snake[1].y);
		assertEquals(12, M.snake[2].y);
		assertEquals(0, M.speed.x);
		assertEquals(-1, M.speed.y);

		press(code(Canvas.LEFT));
		assertEquals(-1, M.speed.x);
		assertEquals(0, M.speed.y);
		int x = M.snake[0].x;
		assertTrue(x < 10);

		// RIGHT reverses the leftward move, so it is ignored and the head keeps going left.
		press(code(Canvas.RIGHT));
		assertEquals(-1, M.speed.x);
		assertTrue(M.snake[0].x < x);
		endGame();

		// With the game over, movesnake is called by hand: from x 1 going left the head wraps to
		// 20, and from y 20 going down it wraps to 1.
		M.fillmap(0);
		M.resetsnake();
		M.snake[0].x = 1;
		M.speed.x = -1;
		M.speed.y = 0;
		M.movesnake();
		assertEquals(20, M.snake[0].x);
		M.snake[0].y = 20;
		M.speed.x = 0;
		M.speed.y = 1;
		M.movesnake();
		assertEquals(1, M.snake[0].y);
	}

	@Test
	public void test4AppleScoresGrowsAndSpeedsUp() throws Exception {
		M.fillmap(0);
		M.resetsnake();
		M.score = 0;
		// The apple one cell above the head is eaten on the first move: score rises by 5, size
		// goes from 3 to 4 and dels drops from 500 to 495.
		M.dels = 500;
		M.apple.x = 10;
		M.apple.y = 9;
		M.drawsnake();
		M.movesnake();
		assertEquals(5, M.score);
		assertEquals(4, M.size);
		assertEquals(495, M.dels);
		assertFalse(M.apple.x == 10 && M.apple.y == 9);
	}

	@Test
	public void test5CollisionEndsGameAndRanksScore() throws Exception {
		M.fillmap(0);
		M.resetsnake();
		// Reset so that the -1 below can only come from this move.
		M.coll = 0;
		M.size = 5;
		// The head at (10,10) goes left into (9,10), where the body curls round from below.
		M.snake[1].x = 10;
		M.snake[1].y = 11;
		M.snake[2].x = 9;
		M.snake[2].y = 11;
		M.snake[3].x = 9;
		M.snake[3].y = 10;
		M.snake[4].x = 9;
		M.snake[4].y = 9;
		M.speed.x = -1;
		M.speed.y = 0;
		M.drawsnake();
		M.movesnake();
		assertEquals(-1, M.coll);

		// addscore(35) inserts in rank and drops the 10; a later 20 only ties the last entry and
		// leaves the table unchanged.
		M.highscore = new int[] {50, 40, 30, 20, 10};
		M.savescore();
		M.addscore(35);
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, scores());
		M.addscore(20);
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, scores());
	}

	@Test
	public void test6PauseResumesAndEndsThroughGameOver() throws Exception {
		startGame();
		// When the game ends, 45 is ranked into the table test5 left, pushing out 20.
		M.score = 45;
		// While paused, the head's row must hold for 1.2 s; FIRE then resumes movement.
		press(Canvas.KEY_POUND);
		int y = M.snake[0].y;
		Thread.sleep(1200);
		assertEquals("paused", y, M.snake[0].y);

		press(code(Canvas.FIRE));
		Thread.sleep(600);
		assertTrue("resumed", y != M.snake[0].y);

		endGame();
		assertArrayEquals(new int[] {50, 45, 40, 35, 30}, scores());
	}

	@Test
	public void test7HighscoresShowsStoreAndFireReturns() throws Exception {
		// Zeroing the in-memory table shows that opening Highscores reloads it from the store.
		M.highscore = new int[5];
		press(code(Canvas.DOWN));
		int[] menu = screen();
		press(code(Canvas.FIRE));
		assertArrayEquals(scores(), M.highscore);
		assertFalse(Arrays.equals(menu, screen()));
		press(code(Canvas.FIRE));
		assertArrayEquals(menu, screen());
		// Puts the choice back on New game for the next test.
		press(code(Canvas.UP));
	}

	@Test
	public void test8ExitEndsMidlet() throws Exception {
		assertSame(FW.fw, MIDletBridge.getCurrentMIDlet());
		// DOWN twice selects Exit, and FIRE on it must end the MIDlet.
		press(code(Canvas.DOWN));
		press(code(Canvas.DOWN));
		press(code(Canvas.FIRE));
		assertNotSame(FW.fw, MIDletBridge.getCurrentMIDlet());
	}
}

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class M extends GameCanvas implements Runnable {

	public M() {
		// Passing false leaves key events going to keyPressed and keyReleased, which the loops
		// depend on for input.
		super(false);
		setFullScreenMode(true);
	}

	public void paint(Graphics g) {
		g.drawImage(I, 0, 0, g.TOP | g.LEFT);
	}

	/**
	 * Any exception thrown by the game is swallowed here, so the thread just ends.
	 */
	public void run() {

		try {
			program();
		} catch (Exception e) {
		}
	}

	/**
	 * KC holds one press until a loop reads and clears it, so only the latest press between two
	 * reads counts. KP is polled every frame to see whether a key is held.
	 */
	public void keyPressed(int keyCode) {
		KC = keyCode;
		KP = keyCode;
	}

	/**
	 * KP is cleared whatever key is released.
	 */
	public void keyReleased(int keyCode) {
		KP = 0;
	}

	public static Random RNG;

	/**
	 * The entries are passed to RS in slot order, slot 0 first, each as a decimal string.
	 */
	public static void savescore() throws Exception {
		int i = 0;

		RS.delete("highscore");

		RecordStore rs = RS.open("highscore");

		for (i = 1; i <= 5; i++) {
			RS.add(rs, "" + highscore[i - 1]);

		}

		RS.close(rs);
	}

	/**
	 * Reads five entries in order into highscore slots 0 to 4, matching the order savescore writes
	 * them.
	 */
	public static void loadscore() throws Exception {
		int i = 0;

		RecordStore rs = RS.open("highscore");

		for (i = 1; i <= 5; i++) {

			highscore[i - 1] = S.parseInt(RS.get(rs, i));
		}

		RS.close(rs);
	}

	/**
	 * Inserts scr into the descending list held in highscore and drops the last entry. Example:
	 * [50,40,30,20,10] with scr 35 stops at i=3, shifts 30 and 20 down and gives [50,40,35,30,20].
	 * A score equal to an entry goes after it, and one not above any entry leaves the list as it
	 * was, though it is still saved.
	 */
	public static void addscore(int scr) throws Exception {
		int i = 0;
		int j = 0;

		loadscore();

		for (i = 1; i <= 5; i++) {
			if (scr > highscore[i - 1]) {
				for (j = 5; j >= i + 1; j--) {
					highscore[j - 1] = highscore[j - 1 - 1];
				}
				highscore[i - 1] = scr;
				break;
			}
		}

		savescore();
	}

	// off-screen buffer that paint() copies to the display
	public static Image I;

	public static void drawbg() throws Exception {
		G.setColor(124, 140, 114);

		// The two lines frame the top and bottom of the grid area, which spans s*20 pixels from
		// dy.
		G.fillRect(0, 0, I.getWidth(), I.getHeight());

		G.setColor(0, 0, 0);
		G.drawLine(2, dy - 2, I.getWidth() - 2, dy - 2);
		G.drawLine(2, dy + 2 + s * 20, I.getWidth() - 2,
				dy + 2 + s * 20);

	}

	public static int[][] map;

	/**
	 * Each cell is drawn as three nested squares: an outer square in the cell colour, a background
	 * ring, then an inner square in the cell colour again. With s=12, these are 10, 6 and 4 pixels
	 * wide. Value 1 is drawn black, value 2 red, and anything else in the empty colour.
	 */
	public static void drawmap() throws Exception {
		int i = 0;
		int j = 0;

		for (i = 1; i <= 20; i++) {
			for (j = 1; j <= 20; j++) {
				G.setColor(119, 135, 109);

				if ((map[i - 1][j - 1] == 1)) {
					G.setColor(0, 0, 0);
				}

				if ((map[i - 1][j - 1] == 2)) {
					G.setColor(140, 40, 40);
				}

				G.fillRect(dx + 1 + (i - 1) * s, dy + 1
						+ (j - 1) * s, s - 2, s - 2);

				G.setColor(124, 140, 114);
				G.fillRect(dx + 3 + (i - 1) * s, dy + 3
						+ (j - 1) * s, s - 6, s - 6);

				G.setColor(119, 135, 109);

				if ((map[i - 1][j - 1] == 1)) {
					G.setColor(0, 0, 0);
				}

				if ((map[i - 1][j - 1] == 2)) {
					G.setColor(140, 40, 40);
				}

				G.fillRect(dx + 4 + (i - 1) * s, dy + 4
						+ (j - 1) * s, s - 8, s - 8);
			}
		}
	}

	public static void fillmap(int random) throws Exception {
		int i = 0;

		int j = 0;

		for (i = 1; i <= 20; i++) {
			for (j = 1; j <= 20; j++) {
				if ((random == 1)) {
					// Masking the sign bit keeps the remainder non-negative, so each cell gets 0,
					// 1 or 2.
					map[i - 1][j - 1] = ((RNG.nextInt() & Integer.MAX_VALUE) % 3);
				}

				else
				{
					map[i - 1][j - 1] = 0;
				}
			}
		}
	}

	// loop counters used while initialising arrays
	public static int[] IC;

	// size of one map cell in pixels
	public static int s;

	public static void start() throws Exception {
		int i = 0;
		// The grid fills the screen width. dy centres it vertically; for a 240 by 320 screen, s is
		// 12 and dy is 40.
		s = I.getWidth() / 20;

		sh = G.getFont().getHeight();

		dy = (I.getHeight() - I.getWidth()) / 2;

		// The title alternates between black on odd passes and a colour close to the background on
		// even ones, so it blinks three times over three seconds.
		for (i = 1; i <= 6; i++) {
			drawbg();

			G.setColor(119, 135, 109);

			if ((i & 1) == 1) {
				G.setColor(0, 0, 0);
			}

			G.drawString("NORVELTA", (I.getWidth() - G.getFont()
					.stringWidth("NORVELTA")) / 2, I.getHeight() / 2,
					G.TOP | G.LEFT);

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(500);
		}

		Thread.sleep(1000);
	}

	public static void menu() throws Exception {
		int i = 0;

		int j = 0;

		int key = 0;

		int choice = 0;

		int screen = 0;

		String[] menu = new String[3];

		IC[0] = 0;
		do {
			menu[IC[0]] = new String();

			IC[0]++;
		} while (!(IC[0] > 2));

		// The map is cleared and its four corners are set to the wall value, giving the menu a
		// decorated frame.
		fillmap(0);

		map[1 - 1][1 - 1] = 1;

		map[1 - 1][20 - 1] = 1;

		map[20 - 1][20 - 1] = 1;

		map[20 - 1][1 - 1] = 1;

		screen = 0;

		choice = 1;

		menu[1 - 1] = "New game";

		menu[2 - 1] = "Highscores";

		menu[3 - 1] = "Exit";

		loadscore();

		do {
			drawbg();

			drawmap();

			// screen 1 shows the high score table until FIRE is pressed, and screen 0 shows the
			// main menu.
			if ((screen == 1)) {
				G.setColor(0, 0, 0);

				G.drawString("HIGHSCORE", I.getWidth() / 2
						- (G.getFont().stringWidth("HIGHSCORE")) / 2, dy
						+ s * 3, G.TOP | G.LEFT);

				for (j = 1; j <= 5; j++) {
					G.drawString(j + "..", I.getWidth() / 2 - sh
							* 3, dy + s * 4 + sh * j,
							G.TOP | G.LEFT);

					G.drawString("" + highscore[j - 1], I.getWidth() / 2,
							dy + s * 4 + sh * j,
							G.TOP | G.LEFT);
				}

				T.repaint();
				T.serviceRepaints();

				Thread.sleep(100);

				key = KC;
				KC = 0;

				if (((key != 0 ? T.getGameAction(key) : 0) == FIRE)) {
					screen = 0;
				}
			}

			else if ((screen == 0)) {
				G.setColor(0, 0, 0);

				G.drawString("~ ::: SNAKE ::: ~", I.getWidth() / 2
						- (G.getFont().stringWidth("~ ::: SNAKE ::: ~")) / 2,
						dy + s * 3, G.TOP | G.LEFT);

				G.drawString("Norvelta", 2, dy - sh - 1,
						G.TOP | G.LEFT);

				G.drawString("2014", I.getWidth()
						- G.getFont().stringWidth("2014") - 1, dy
						- sh - 1, G.TOP | G.LEFT);

				G.drawString("http://norvelta.example", 2, dy + s
						* 20 + 1, G.TOP | G.LEFT);

				for (j = 1; j <= 3; j++) {
					if ((choice == j)) {
						G.drawString(
								"> " + menu[j - 1] + " <",
								(I.getWidth() - G.getFont().stringWidth(
										"> " + menu[j - 1] + " <")) / 2, dy
										+ s * 4 + sh * j,
								G.TOP | G.LEFT);
					}

					else
					{
						G.drawString(menu[j - 1], (I.getWidth() - G
								.getFont().stringWidth(menu[j - 1])) / 2,
								dy + s * 4 + sh * j,
								G.TOP | G.LEFT);
					}
				}

				T.repaint();
				T.serviceRepaints();

				Thread.sleep(100);

				key = KC;
				KC = 0;

				// The key is read once per 100 ms pass. UP and DOWN move choice, which is clamped
				// to the range 1 to 3.
				i = ((key != 0 ? T.getGameAction(key) : 0));

				if ((i == UP)
						&& (choice > 1)) {
					choice = choice - 1;
				}

				if ((i == DOWN)
						&& (choice < 3)) {
					choice = choice + 1;
				}

				if ((i == FIRE)) {
					if ((choice == 1)) {
						// game() blocks until the round ends, then the menu loop carries on.
						game();
					}

					if ((choice == 2)) {

						loadscore();

						screen = 1;
					}

					if ((choice == 3)) {
						FW.fw.destroyApp(true);

						Thread.currentThread().join();
						Thread.sleep(1000);
					}
				}
			}

		} while (true);
	}

	public static Graphics G;

	// last pressed key code, cleared once read
	public static int KC;

	// key code currently held down, 0 when released
	public static int KP;

	public static M T;

	public static int score;

	public static int[] highscore;

	// milliseconds left until the next snake step
	public static int tim;

	public static int size;

	public static Point speed;

	public static Point apple;

	public static int dy;

	public static int dx;

	// non-zero once the snake has crashed or the game was quit
	public static int coll;

	public static Point[] snake;

	// font height in pixels
	public static int sh;

	// frame counter, makes the snake head blink
	public static int od;

	// delay between snake steps in milliseconds
	public static int dels;

	/**
	 * Sets to 0 the map cell under each of the size segments.
	 */
	public static void clearsnake() throws Exception {
		int k = 0;

		for (k = 1; k <= size; k++) {
			map[snake[k - 1].x - 1][snake[k - 1].y - 1] = 0;
		}
	}

	/**
	 * Keeps drawing random cells until it finds one with value 0, so the apple never lands on a
	 * marked snake cell or on the current apple. The loop needs at least one free cell to end.
	 */
	public static void setapple() throws Exception {
		int x = 0;
		int y = 0;

		do {
			x = ((RNG.nextInt() & Integer.MAX_VALUE) % 20 + 1);

			y = ((RNG.nextInt() & Integer.MAX_VALUE) % 20 + 1);

			System.out.println("find [" + x + ";" + y + "]");
		} while (!((map[x - 1][y - 1] == 0)));

		apple.x = x;

		apple.y = y;

		System.out.println("apple set to [" + x + ";" + y + "]");
	}

	/**
	 * The new segment starts on top of the old tail and separates on the next move. The cap of 100
	 * matches the length of the snake array.
	 */
	public static void addsize() throws Exception {
		if (size < 100) {
			size = size + 1;

			snake[size - 1].x = snake[size - 1 - 1].x;

			snake[size - 1].y = snake[size - 1 - 1].y;
		}
	}

	/**
	 * Each segment takes its predecessor's place, back to front, before the head moves by speed. A
	 * head leaving the grid wraps to the opposite edge, so x=0 becomes 20.
	 */
	public static void movesnake() throws Exception {
		int i = 0;

		for (i = size; i >= 2; i--) {
			snake[i - 1].x = snake[i - 1 - 1].x;

			snake[i - 1].y = snake[i - 1 - 1].y;
		}

		snake[1 - 1].x = snake[1 - 1].x + speed.x;

		snake[1 - 1].y = snake[1 - 1].y + speed.y;

		if (snake[1 - 1].x < 1) {
			snake[1 - 1].x = 20;
		}

		if (snake[1 - 1].x > 20) {
			snake[1 - 1].x = 1;
		}

		if (snake[1 - 1].y < 1) {
			snake[1 - 1].y = 20;
		}

		if (snake[1 - 1].y > 20) {
			snake[1 - 1].y = 1;
		}

		// The test reads the marks that drawsnake placed earlier in the same frame, which are the
		// positions from before this move.
		if (map[snake[1 - 1].x - 1][snake[1 - 1].y - 1] == 1) {
			coll = -1;
		}

		if (map[snake[1 - 1].x - 1][snake[1 - 1].y - 1] == 2) {
			// Each apple adds 5 points and cuts the step delay by 5 ms, so after 10 apples dels is
			// 450.
			score = score + 5;
			dels = dels - 5;
			addsize();
			setapple();
		}
	}

	/**
	 * The apple is marked first, so a snake mark on the same cell overwrites it. The head is
	 * marked only on odd values of od, which makes it blink.
	 */
	public static void drawsnake() throws Exception {
		int i = 0;

		map[apple.x - 1][apple.y - 1] = 2;

		for (i = 2; i <= size; i++) {
			map[snake[i - 1].x - 1][snake[i - 1].y - 1] = 1;
		}

		if ((od & 1) == 1) {
			map[snake[1 - 1].x - 1][snake[1 - 1].y - 1] = 1;
		}
	}

	/**
	 * Puts the head at (10,10) with the body at (10,11) and (10,12), moving towards smaller y.
	 */
	public static void resetsnake() throws Exception {
		int i = 0;

		size = 3;

		for (i = 0; i <= size - 1; i++) {
			snake[0 + i + 1 - 1].x = 20 / 2;

			snake[0 + i + 1 - 1].y = (20 / 2) + i;
		}

		speed.x = 0;

		speed.y = -1;

		od = 1;
	}

	public static void game() throws Exception {
		int i = 0;

		int stepspeed = 0;

		int action = 0;

		int gameover = 0;

		int lastTime = 0;

		int key = 0;

		fillmap(0);

		resetsnake();

		gameover = 0;

		dels = 500;

		tim = dels;

		score = 0;

		apple.x = 5;

		apple.y = 5;

		// Marking the snake and the placeholder apple first stops setapple from choosing one of
		// those cells.
		drawsnake();
		System.out.println(String.valueOf('2'));
		setapple();

		coll = 0;

		// Truncating to int keeps differences correct, since the subtraction wraps the same way as
		// long as less than about 24 days pass between samples.
		lastTime = (int) System.currentTimeMillis();

		do {
			fillmap(0);

			drawsnake();

			drawbg();

			drawmap();

			G.setColor(0, 0, 0);

			G.drawString("SCORE: " + score, 2, dy - sh - 1,
					G.TOP | G.LEFT);

			G.drawString("PAUSE", 2, I.getHeight() - sh - 1,
					G.TOP | G.LEFT);

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(10);

			stepspeed = 1;

			i = ((KP != 0 ? T.getGameAction(KP) : 0));

			// holding FIRE doubles the speed
			if (i == FIRE) {
				stepspeed = 2;
			}

			// Elapsed time drains tim, and twice as fast while FIRE is held. With dels at 500,
			// that gives a step about every 500 ms, or 250 ms with FIRE held.
			tim = tim
					- (((int) System.currentTimeMillis() - lastTime) * stepspeed);

			od = od + 1;
			lastTime = (int) System.currentTimeMillis();

			// Direction keys are only read when a step is due, so only the last press since the
			// previous step takes effect.
			if (tim <= 0) {

				key = KC;
				KC = 0;

				// These raw key codes open the pause screen, which waits in 100 ms polls until
				// FIRE.
				if (((key == '#')
						| (key == '*') | (key == -6) | (key == -7))) {
					fillmap(0);

					drawbg();

					drawmap();

					G.setColor(0, 0, 0);

					G.drawString("PAUSE", (I.getWidth() - G.getFont()
							.stringWidth("PAUSE")) / 2, I.getHeight() / 2
							- sh - 1, G.TOP | G.LEFT);

					G.drawString("SCORE: " + score, (I.getWidth() - G
							.getFont().stringWidth("SCORE: " + score)) / 2,
							I.getHeight() / 2 + 1, G.TOP | G.LEFT);

					G.drawString("Press FIRE to continue", (I.getWidth() - G
							.getFont().stringWidth("Press FIRE to continue")) / 2,
							I.getHeight() / 2 + 1 + sh, G.TOP | G.LEFT);

					G.drawString("Press 0 to exit in menu", (I.getWidth() - G
							.getFont().stringWidth("Press 0 to exit in menu")) / 2,
							dy + s * 20 + 2, G.TOP | G.LEFT);

					T.repaint();
					T.serviceRepaints();

					do {
						key = KC;
						KC = 0;

						// Setting coll sends the game through the
						// game over path, so the score is still recorded.
						if ((key == KEY_NUM0)) {
							key = '5';
							coll = -1;
						}

						key = ((key != 0 ? T.getGameAction(key) : 0));

						Thread.sleep(100);
					} while (!((key == FIRE)));

					// Restarting the clock stops the time spent paused from being counted against
					// tim.
					lastTime = (int) System.currentTimeMillis();
					// The FIRE that resumed is a game action, not a key code, and turns nothing.
					key = 0;
				}

				if (key != 0) {
					action = T.getGameAction(key);

				}

				else
				{
					action = 0;
				}

				// Each turn is refused when it would reverse the snake. For example, while speed.y
				// is 1, UP is ignored.
				if ((action == UP)
						&& (speed.y <= 0)) {
					speed.x = 0;

					speed.y = -1;
				}

				if ((action == DOWN)
						&& (speed.y >= 0)) {
					speed.x = 0;

					speed.y = 1;
				}

				if ((action == LEFT)
						&& (speed.x <= 0)) {
					speed.x = -1;

					speed.y = 0;
				}

				if ((action == RIGHT)
						&& (speed.x >= 0)) {
					speed.x = 1;

					speed.y = 0;
				}

				movesnake();

				// Adding dels, rather than setting it, carries any overshoot into the next step.
				tim = tim + dels;
			}

			if (coll != 0) {
				fillmap(0);

				drawbg();

				drawmap();

				G.setColor(0, 0, 0);

				G.drawString("GAME OVER", (I.getWidth() - G.getFont()
						.stringWidth("GAME OVER")) / 2, I.getHeight() / 2
						- sh - 1, G.TOP | G.LEFT);

				G.drawString("SCORE: " + score, (I.getWidth() - G
						.getFont().stringWidth("SCORE: " + score)) / 2,
						I.getHeight() / 2 + 1, G.TOP | G.LEFT);

				T.repaint();
				T.serviceRepaints();

				// The score is recorded before the three-second game over screen, and then the
				// loop ends and control goes back to menu().
				addscore(score);
				Thread.sleep(3000);
				gameover = -1;

			}

		} while (!((gameover == -1)));
	}

	/**
	 * Every shared array and Point must be allocated here before start() and menu() run, because
	 * they index into them without checks.
	 */
	public static void program() throws Exception {
		int exitalready = 0;

		RNG = new Random();

		IC = new int[25];

		KC = 0;
		KP = 0;

		map = new int[20][20];

		s = 0;
		sh = 0;

		dx = 0;
		dy = 0;

		od = 0;

		snake = new Point[100];

		IC[0] = 0;
		do {
			snake[IC[0]] = new Point();

			IC[0]++;
		} while (!(IC[0] > 99));

		speed = new Point();

		size = 0;
		coll = 0;

		dels = 0;
		tim = 0;

		score = 0;

		apple = new Point();

		highscore = new int[5];

		start();

		menu();
		do {
			fillmap(1);

			drawbg();

			drawmap();

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(1000);

		} while (!((exitalready == 1)));

		FW.fw.destroyApp(true);
	}
}

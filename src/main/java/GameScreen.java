import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's one screen and its thread. It holds the state that SaveTask stores, at the sizes of
 * SaveTask's records.
 */
public final class GameScreen extends Canvas implements Runnable {
	public Midlet midlet;
	public Font font;
	// Width of "a" in the font.
	public int charWidth;
	// The font's height.
	public int lineHeight;
	// Rows of text that fit in 192 pixels (each at least 22 high), in 260 pixels (less 3) and in
	// 150 pixels.
	public int rowsIn192;
	public int linesIn260;
	public int rowsIn150;
	// The current player's index; startApp sets -1.
	public byte currentPlayerIndex;
	public Thread thread;
	public boolean gameOver;

	// The screen that paint draws; startApp opens screen 1.
	public int screen;
	// The position that setCachedPosition keeps.
	public int cachedX;
	public int cachedY;

	// Settings, stored in the 25-byte header.
	public boolean aiEnabled;
	public boolean finished;
	public boolean soundOn;
	public boolean vibrateOn;
	public byte difficulty;
	// The store "dataCiv" while a save runs.
	public RecordStore saveStore;
	// Runs the saves that FIRE asks for.
	public Timer timer = new Timer();

	// 150 tiles, 30 units and 5 players.
	public Tile[] tiles = new Tile[150];
	public Unit[] units = new Unit[30];
	public Group[] players = new Group[5];

	// The map, column by column: 36 × 30 = 1080 cells.
	public int mapWidth = 36;
	public int mapHeight = 30;
	public byte[][] mapTerrain = new byte[mapWidth][mapHeight];
	public short[][] cellFlags = new short[mapWidth][mapHeight];
	public byte[][] cellHeights = new byte[mapWidth][mapHeight];
	// 8 cursor offsets of 3 bytes.
	public byte[][] cursorOffsets = new byte[8][3];

	// Per player: an achieved flag, 43 explored flags and 4 plan bytes.
	public boolean[] achieved = new boolean[5];
	public boolean[][] explored = new boolean[5][43];
	public byte[][] attackPlans = new byte[5][4];

	public int cameraY;
	public int levelIndex;
	public int cameraX;
	public int scoreValue;
	public int cursorX;
	public int cursorY;
	public int playerCount;
	public int gameSpeed;
	// Per player: score, unit moves, last action and best score.
	public int[] scores = new int[5];
	public int[] unitMoves = new int[5];
	public int[] lastAction = new int[5];
	public int[] bestScores = new int[5];

	public GameScreen() {
		for (int i = 0; i < 150; ++i) {
			tiles[i] = new Tile();
		}
		for (int i = 0; i < 30; ++i) {
			units[i] = new Unit();
			units[i].skillLevels = new short[10];
			units[i].skillCosts = new short[10];
			units[i].learned = new boolean[13];
		}
		for (int i = 0; i < 5; ++i) {
			players[i] = new Group();
			players[i].isMember = new boolean[14];
			players[i].memberIds = new short[14];
		}
	}

	// Writes value high byte first into 2 bytes at offset.
	public static void writeShort(int offset, byte[] buffer, int value) {
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	// Writes value high byte first into 4 bytes at offset.
	public static void writeInt(int offset, byte[] buffer, int value) {
		writeShort(offset, buffer, value >> 16);
		writeShort(offset + 2, buffer, value);
	}

	public void setScreen(int _screen) {
		screen = _screen;
	}

	public void setCachedPosition(int x, int y) {
		cachedX = x;
		cachedY = y;
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (screen == 1) {
			g.setColor(0);
			g.setFont(font);
			g.drawString(midlet.version, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	// FIRE saves the game.
	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE) {
			timer.schedule(new SaveTask(this, false, false), 0);
		}
	}

	public void run() {
		while (true) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

/*
 * Entry point. On the first startApp it creates one game screen, shows it, works out text-layout
 * sizes from the small system font, and starts the screen's thread. Later startApp calls, such as
 * resuming after a pause, reuse that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	private GameScreen game = null;

	public String version = "V.1.0.0";

	public void startApp() {
		try {
			// If the descriptor has no version property, the built-in default stays, and any
			// failure while reading it is ignored.
			String ver = getAppProperty("MIDlet-Version");
			if (ver != null) {
				version = ver;
			}
		} catch (Exception e) {
		}
		if (game == null) {
			game = new GameScreen();
			game.midlet = this;
			Display.getDisplay(this).setCurrent(game);
			game.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			game.charWidth = game.font.stringWidth("a");
			game.lineHeight = game.font.getHeight();
			// For example, with lineHeight 14 this is 192 / max(22, 16) = 8 rows; the floor of 22
			// caps the count at 8.
			game.rowsIn192 = 192 / Math.max(22, game.lineHeight + 2);
			// With lineHeight 14 this gives 260 / 15 − 3 = 14.
			game.linesIn260 = 260 / (game.lineHeight + 1) - 3;
			game.rowsIn150 = 150 / (game.lineHeight + 2);
			game.currentPlayerIndex = -1;
			game.setScreen(1);
			game.repaint();
			game.setCachedPosition(-1, -1);
			game.gameOver = true;
			if (game.thread == null) {
				game.thread = new Thread(game);
				game.thread.start();
			}
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

}

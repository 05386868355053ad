/*
 * Checks what starting the MIDlet leaves behind: the current display is a GameScreen whose row
 * counts follow from its font height and whose thread is running. A second startApp call must keep
 * the same screen and thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MidletTest {
	private static Midlet midlet;

	// Starts the MIDlet once, as the host does, with record stores in memory.
	static Midlet start() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	@Test
	public void startShowsTheGameScreenOnce() {
		Midlet m = start();
		GameScreen game = (GameScreen) Display.getDisplay(m).getCurrent();
		int h = game.font.getHeight();
		assertEquals(192 / Math.max(22, h + 2), game.rowsIn192);
		assertEquals(260 / (h + 1) - 3, game.linesIn260);
		assertEquals(150 / (h + 2), game.rowsIn150);
		assertEquals(-1, game.currentPlayerIndex);
		Thread thread = game.thread;
		assertTrue(thread.isAlive());

		// Calling startApp again mirrors a host resuming the MIDlet after a pause.
		m.startApp();
		assertSame(game, Display.getDisplay(m).getCurrent());
		assertSame(thread, game.thread);
	}
}

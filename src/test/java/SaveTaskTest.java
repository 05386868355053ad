/*
 * Runs SaveTask directly or through FIRE and reads the store "dataCiv" back byte by byte. The
 * records hold the tiles, units, players, terrain with cursor offsets, cell flags, cell heights,
 * per-player tables and a 25-byte header. Each test pins offsets, record counts and what a failed
 * save leaves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTaskTest {
	private GameScreen game;

	@Before
	public void setUp() {
		// Starting the emulator once is needed before RecordStore can be used; each test then gets
		// a fresh GameScreen.
		MidletTest.start();
		game = new GameScreen();
	}

	// The records of the store "dataCiv".
	private static int records() throws Exception {
		RecordStore store = RecordStore.openRecordStore("dataCiv", false);
		int n = store.getNumRecords();
		store.closeRecordStore();
		return n;
	}

	private static byte[] record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("dataCiv", false);
		byte[] b = store.getRecord(id);
		store.closeRecordStore();
		return b;
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; ++i) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static byte[] slice(byte[] b, int from, int length) {
		return Arrays.copyOfRange(b, from, from + length);
	}

	@Test
	public void fireSavesTheGame() throws Exception {
		GameScreen screen = (GameScreen) Display.getDisplay(MidletTest.start()).getCurrent();
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		final CountDownLatch saved = new CountDownLatch(1);
		// The Timer runs its tasks one after another, so when this task counts down, the save
		// queued by FIRE has finished.
		screen.timer.schedule(new TimerTask() {
			public void run() {
				saved.countDown();
			}
		}, 0);
		saved.await(10, TimeUnit.SECONDS);

		// For example, 3000 = 150 tiles × 20 bytes, 2520 = 30 units × 84 bytes and 280 = 5 players
		// × 56 bytes.
		int[] sizes = { 3000, 2520, 280, 1112, 2160, 1080, 332, 25 };
		assertEquals(8, records());
		for (int i = 0; i < 8; ++i) {
			assertEquals(sizes[i], record(i + 1).length);
		}
		assertEquals(1, record(8)[0]);
		assertEquals((byte) 0xFF, record(8)[4]);
	}

	@Test
	public void fullSaveWritesEachFieldAtItsOffset() throws Exception {
		game.tiles[1].fortified = true;
		game.tiles[1].xp = 0x1234;
		game.tiles[149].maxHp = -2;
		game.units[2].learned[12] = true;
		game.units[2].defense = 0x0102;
		game.units[29].skillCosts[9] = 0x0A0B;
		game.players[4].memberIds[13] = 0x0C0D;
		game.players[4].y = 0x0E0F;
		game.mapTerrain[1][0] = 7;
		game.cellFlags[1][0] = 0x1122;
		game.cellHeights[35][29] = 9;
		game.cursorOffsets[7][2] = 5;
		game.explored[4][42] = true;
		game.attackPlans[4][3] = 6;
		game.gameSpeed = 0x01020304;
		game.bestScores[4] = -3;
		new SaveTask(game, false, false).run();

		// Tile 1 starts at 20, so fortified is tile byte 4 and xp is tile bytes 10–11, high byte
		// first.
		assertArrayEquals(bytes(1, 0, 0, 0, 0, 0, 0x12, 0x34), slice(record(1), 24, 8));
		assertArrayEquals(bytes(0xFF, 0xFE), slice(record(1), 2998, 2));
		// Unit 2 starts at 2 × 84 = 168; learned[12] at +15 puts learned[0] at +3.
		assertEquals(1, record(2)[168 + 15]);
		assertArrayEquals(bytes(1, 2), slice(record(2), 168 + 42, 2));
		assertArrayEquals(bytes(0x0A, 0x0B), slice(record(2), 2518, 2));
		// Player 4 starts at 4 × 56 = 224; memberIds[13] at +40 puts memberIds[0] at +14.
		assertArrayEquals(bytes(0x0C, 0x0D), slice(record(3), 224 + 40, 2));
		assertArrayEquals(bytes(0x0E, 0x0F), slice(record(3), 278, 2));
		// Record 4 opens with width and height as 4-byte ints, then 1080 terrain bytes column by
		// column: cell [1][0] sits at 8 + 1 × 30.
		assertArrayEquals(bytes(0, 0, 0, 36, 0, 0, 0, 30), slice(record(4), 0, 8));
		assertEquals(7, record(4)[8 + 30]);
		assertEquals(5, record(4)[1111]);
		// Cell [1][0] is short number 30, so it sits at byte 60.
		assertArrayEquals(bytes(0x11, 0x22), slice(record(5), 60, 2));
		assertEquals(9, record(6)[1079]);
		// Player 4's block starts after 5 achieved flags and 4 blocks of 47: explored[42], then
		// the 4 plan bytes.
		assertArrayEquals(bytes(1, 0, 0, 0, 6), slice(record(7), 5 + 4 * 47 + 42, 5));
		assertArrayEquals(bytes(1, 2, 3, 4), slice(record(7), 328, 4));
		// -3 written as a 4-byte int, high byte first, is FF FF FF FD.
		assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFD), slice(record(8), 21, 4));
	}

	@Test
	public void headerOnlyAndResetSavesLeaveTheAiFlag() throws Exception {
		// A header-only save of an unfinished game leaves one 25-byte record.
		new SaveTask(game, false, true).run();
		assertEquals(1, records());
		assertEquals(25, record(1).length);
		assertEquals(0, record(1)[0]);

		// This save leaves aiEnabled false and writes a 0 AI byte into the header record 8.
		new SaveTask(game, true, false).run();
		assertFalse(game.aiEnabled);
		assertEquals(8, records());
		assertEquals(0, record(8)[0]);
	}

	@Test
	public void finishedGameRewritesItsHeaderInPlace() throws Exception {
		// A full save creates record 8, which the finished header-only save then overwrites.
		new SaveTask(game, false, false).run();
		game.finished = true;
		game.difficulty = 3;
		new SaveTask(game, false, true).run();
		assertEquals(8, records());
		assertEquals(3, record(8)[3]);

		// With no earlier full save there is no record 8: the save fails and closes the store.
		game.finished = false;
		new SaveTask(game, false, true).run();
		game.finished = true;
		game.difficulty = 4;
		new SaveTask(game, false, true).run();
		// Closed, it is dropped by the next save, which starts again at record 1.
		game.finished = false;
		new SaveTask(game, false, true).run();
		assertEquals(1, records());
		assertEquals(4, record(1)[3]);
	}

	@Test
	public void failedSaveLeavesNoPartialStore() throws Exception {
		// A 37th column overflows the terrain record.
		game.mapWidth = 37;
		game.mapTerrain = new byte[37][30];
		new SaveTask(game, false, false).run();
		// listRecordStores gives null when no store exists, so the failed save left no "dataCiv".
		assertNull(RecordStore.listRecordStores());
	}
}

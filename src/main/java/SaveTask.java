/*
 * Saves the game to the "dataCiv" record store when run as a timer task. A full save writes eight
 * records in a fixed order: tiles, units, groups, map terrain with cursor offsets, cell flags,
 * cell heights, progress data, and then a 25-byte header of settings and best scores. With
 * headerOnly set, only the header is written. Record ids follow the order in which records are
 * added, so the header lands at id 8 only after the seven data records. A game that is not
 * finished first deletes the store so that the ids restart.
 */
import java.util.TimerTask;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveTask extends TimerTask {

	/**
	 * Its only effect is in run: when both reset and headerOnly are false, aiEnabled is switched
	 * on before anything is written.
	 */
	private boolean reset;
	/**
	 * When set, the seven data records are skipped and only the header is added or rewritten.
	 */
	private boolean headerOnly;

	/**
	 * The task holds the screen and reads its state only when run fires, so it saves the values
	 * current at that moment, not at construction.
	 */
	public SaveTask(GameScreen _game, boolean _reset, boolean _headerOnly) {
		game = _game;
		reset = _reset;
		headerOnly = _headerOnly;
	}

	private final GameScreen game;

	public final void run() {
		GameScreen g = game;
		// This runs before the header is built, so a plain full save always stores aiEnabled as 1.
		if (!reset && !headerOnly) {
			g.aiEnabled = true;
		}

		// Deleting the store makes the new records take ids 1 to 8 from scratch. The exception
		// thrown when no store exists yet is ignored.
		if (!g.finished) {
			try {
				RecordStore.deleteRecordStore("dataCiv");
			} catch (RecordStoreException e) {
			}
		}
		try {
			g.saveStore = RecordStore.openRecordStore("dataCiv", true);
			if (!headerOnly) {
				// 150 tiles at 20 bytes each give 3000 bytes. Bytes 0–9 are flags and small
				// values, and bytes 10–19 hold five two-byte fields. For example, tile 3 starts at
				// 60, and its hp sits at 76.
				byte[] record = new byte[3000];
				int position = 0;
				for (int i = 0; i < 150; ++i) {
					position = i * 20;
					record[position] = (byte) (g.tiles[i].alive ? 1 : 0);
					record[position + 1] = (byte) (g.tiles[i].moved ? 1 : 0);
					record[position + 2] = (byte) (g.tiles[i].attacked ? 1 : 0);
					record[position + 3] = (byte) (g.tiles[i].hidden ? 1 : 0);
					record[position + 4] = (byte) (g.tiles[i].fortified ? 1 : 0);
					record[position + 5] = g.tiles[i].rank;
					record[position + 6] = g.tiles[i].facing;
					record[position + 7] = g.tiles[i].kind;
					record[position + 8] = g.tiles[i].team;
					record[position + 9] = g.tiles[i].level;
					GameScreen.writeShort(position + 10, record, g.tiles[i].xp);
					GameScreen.writeShort(position + 12, record, g.tiles[i].x);
					GameScreen.writeShort(position + 14, record, g.tiles[i].y);
					GameScreen.writeShort(position + 16, record, g.tiles[i].hp);
					GameScreen.writeShort(position + 18, record, g.tiles[i].maxHp);
				}
				g.saveStore.addRecord(record, 0, record.length);

				// 30 units at 84 bytes each give 2520 bytes. Bytes 3–15 hold the 13 learned flags,
				// bytes 30–43 hold seven shorts, 44–63 hold skillLevels and 64–83 hold skillCosts.
				// For example, skill 9's cost goes to 82–83, the last two bytes of the slot.
				record = new byte[2520];
				int i;
				for (i = 0; i < 30; ++i) {
					position = i * 84;
					record[position] = (byte) (g.units[i].active ? 1 : 0);
					record[position + 1] = (byte) (g.units[i].alive ? 1 : 0);
					record[position + 2] = (byte) (g.units[i].ready ? 1 : 0);

					for (int j = 0; j < 13; ++j) {
						record[position + 3 + j] = (byte) (g.units[i].learned[j] ? 1 : 0);
					}
					record[position + 16] = g.units[i].race;
					record[position + 17] = g.units[i].level;
					record[position + 18] = g.units[i].rank;
					record[position + 19] = g.units[i].age;
					record[position + 20] = g.units[i].morale;
					record[position + 21] = g.units[i].fatigue;
					record[position + 22] = g.units[i].mana;
					record[position + 23] = g.units[i].stamina;
					record[position + 24] = g.units[i].strength;
					record[position + 25] = g.units[i].agility;
					record[position + 26] = g.units[i].wisdom;
					record[position + 27] = g.units[i].luck;
					record[position + 28] = g.units[i].skillPoints;
					record[position + 29] = g.units[i].reserve;

					GameScreen.writeShort(position + 30, record, g.units[i].hp);
					GameScreen.writeShort(position + 32, record, g.units[i].maxHp);
					GameScreen.writeShort(position + 34, record, g.units[i].gold);
					GameScreen.writeShort(position + 36, record, g.units[i].cost);
					GameScreen.writeShort(position + 38, record, g.units[i].value);
					GameScreen.writeShort(position + 40, record, g.units[i].attack);
					GameScreen.writeShort(position + 42, record, g.units[i].defense);

					for (int j = 0; j < 10; ++j) {
						GameScreen.writeShort(position + 44 + (j << 1), record, g.units[i].skillLevels[j]);
						GameScreen.writeShort(position + 64 + (j << 1), record, g.units[i].skillCosts[j]);
					}
				}
				g.saveStore.addRecord(record, 0, record.length);

				// 5 groups at 56 bytes each give 280 bytes. Bytes 0–13 hold the membership flags
				// and bytes 14–41 hold the 14 member ids as shorts, so isMember and memberIds must
				// each have at least 14 entries.
				record = new byte[280];
				for (i = 0; i < 5; ++i) {
					position = i * 56;
					for (int j = 0; j < 14; ++j) {
						record[position + j] = (byte) (g.players[i].isMember[j] ? 1 : 0);
						GameScreen.writeShort(position + 14 + (j << 1), record, g.players[i].memberIds[j]);
					}

					record[position + 42] = (byte) (g.players[i].active ? 1 : 0);
					record[position + 43] = g.players[i].kind;
					record[position + 44] = g.players[i].mood;
					record[position + 45] = g.players[i].size;
					record[position + 46] = g.players[i].leader;
					record[position + 47] = g.players[i].stance;
					record[position + 48] = g.players[i].speed;
					record[position + 49] = g.players[i].count;
					record[position + 50] = g.players[i].target;
					record[position + 51] = g.players[i].morale;
					GameScreen.writeShort(position + 52, record, g.players[i].x);
					GameScreen.writeShort(position + 54, record, g.players[i].y);
				}
				g.saveStore.addRecord(record, 0, record.length);

				i = 0;
				// The first 8 bytes hold the width and height ints. Terrain is then copied one
				// column at a time, mapHeight bytes per column, and the 8 three-byte cursor
				// offsets follow.
				position = 8;

				// 1112 = 8 + 1080 + 24, so this record fits only while mapWidth × mapHeight is at
				// most 1080 cells.
				record = new byte[1112];
				GameScreen.writeInt(0, record, g.mapWidth);
				GameScreen.writeInt(4, record, g.mapHeight);

				for (int j = 0; j < g.mapWidth; ++j) {
					System.arraycopy(g.mapTerrain[j], 0, record, position + i, g.mapHeight);
					i += g.mapHeight;
				}

				for (int j = 0; j < 8; ++j) {
					System.arraycopy(g.cursorOffsets[j], 0, record, position + i, 3);
					i += 3;
				}
				g.saveStore.addRecord(record, 0, record.length);

				i = 0;

				// Two bytes per cell; a cell's index is column × mapHeight + row, so 2160 bytes
				// cover 1080 cells, the same limit as the terrain record.
				record = new byte[2160];
				for (int j = 0; j < g.mapWidth; ++j) {
					for (int k = 0; k < g.mapHeight; ++k) {
						GameScreen.writeShort(i << 1, record, g.cellFlags[j][k]);
						++i;
					}
				}
				g.saveStore.addRecord(record, 0, record.length);
				int j = 0;
				// One height byte per cell, laid out column by column like the terrain.
				record = new byte[1080];
				for (i = 0; i < g.mapWidth; ++i) {
					System.arraycopy(g.cellHeights[i], 0, record, j, g.mapHeight);
					j += g.mapHeight;
				}
				g.saveStore.addRecord(record, 0, record.length);

				j = 0;
				// 332 = 5 achieved flags + 5 × (43 explored flags + 4 plan bytes) + 7 ints + 5 × 3
				// ints + the gameSpeed int, giving 5 + 235 + 28 + 60 + 4.
				record = new byte[332];
				for (i = 0; i < 5; ++i) {
					record[j] = (byte) (g.achieved[i] ? 1 : 0);
					++j;
				}
				for (i = 0; i < 5; ++i) {
					for (int k = 0; k < 43; ++k) {
						record[j] = (byte) (g.explored[i][k] ? 1 : 0);
						++j;
					}
					System.arraycopy(g.attackPlans[i], 0, record, j, 4);
					j += 4;
				}

				// From here j advances by 4 after each int, so the order of these writes is the
				// layout that any loader must read back.
				GameScreen.writeInt(j, record, g.cameraY);
				j += 4;
				GameScreen.writeInt(j, record, g.levelIndex);
				j += 4;
				GameScreen.writeInt(j, record, g.cameraX);
				j += 4;
				GameScreen.writeInt(j, record, g.scoreValue);
				j += 4;
				GameScreen.writeInt(j, record, g.cursorX);
				j += 4;
				GameScreen.writeInt(j, record, g.cursorY);
				j += 4;
				GameScreen.writeInt(j, record, g.playerCount);
				j += 4;
				for (i = 0; i < 5; ++i) {
					GameScreen.writeInt(j, record, g.scores[i]);
					j += 4;
					GameScreen.writeInt(j, record, g.unitMoves[i]);
					j += 4;
					GameScreen.writeInt(j, record, g.lastAction[i]);
					j += 4;
				}
				GameScreen.writeInt(j, record, g.gameSpeed);

				g.saveStore.addRecord(record, 0, record.length);
			}

			int j = 0;
			// 5 single-byte settings followed by 5 four-byte best scores give 25 bytes. j counts
			// up to 5 so that the scores start right after the settings.
			byte[] header = new byte[25]; // kalıcı yazılan degerler
			header[0] = (byte) (g.aiEnabled ? 1 : 0);
			j++;
			header[1] = (byte) (g.soundOn ? 1 : 0);
			j++;
			header[2] = (byte) (g.vibrateOn ? 1 : 0);
			j++;
			header[3] = g.difficulty;
			j++;
			header[4] = g.currentPlayerIndex;
			j++;
			for (int i = 0; i < 5; ++i) {
				GameScreen.writeInt(j, header, g.bestScores[i]);
				j += 4;
			}

			// A finished game keeps its store and overwrites record 8 in place. Without a record 8
			// from an earlier full save, setRecord throws and the catch below closes the store.
			if (!g.finished) {
				g.saveStore.addRecord(header, 0, header.length);
			} else {
				g.saveStore.setRecord(8, header, 0, header.length);
			}

			g.saveStore.closeRecordStore();
		} catch (Exception ex) {
			// A failed save closes the store, and drops what it wrote unless the game is finished.
			try {
				// Errors from closing are swallowed so that the cleanup below still runs.
				g.saveStore.closeRecordStore();
			} catch (Exception e) {
			}
			if (!g.finished) {
				try {
					RecordStore.deleteRecordStore("dataCiv");
				} catch (RecordStoreException e) {
				}
			}
		}
	}
}

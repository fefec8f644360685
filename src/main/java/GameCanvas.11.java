/*
 * Acts as the game's full-screen canvas and as a static hub of shared state and helpers. Settings,
 * the player name, scores and per-entry statistics are packed into a single 795-byte record store
 * entry split into eight parts, using little-endian byte helpers. Text comes from '^'-separated
 * resources loaded into textTable, and is drawn and measured through whichever Sprite
 * setActiveScreen selected. Formatting, clip-stack, easing and random helpers support drawing. The
 * synchronized canvas callbacks hand paint and key events to static handlers, so they never run at
 * the same time as each other.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Separator byte that ends each string in a resource parsed by parseStringTable.
	 */
	private static final char DELIMITER = '^';

	/**
	 * A text code keeps the table index in its upper 16 bits, so codes are built as (table <<
	 * TABLE_SHIFT) | string.
	 */
	private static final int TABLE_SHIFT = 16;

	private static final int TABLE_MASK = 65535;

	public static long lastTime;

	public static int frameCount;

	public static History history = new History(10);

	public static int gameState;

	public static int gameSubState;

	public static int nextState = -1;

	public static int stateCounter;

	public static int pendingState = -1;

	public static int stateTimer;

	public static boolean paused;

	public static String playerName;

	public static String messageText;

	public static int menuIndex;

	public static int menuCount;

	public static int menuTop;

	public static int menuScroll;

	/**
	 * This array and the nine after it hold five entries each, and saveField/loadField part 7
	 * persist them as 33-byte entries.
	 */
	public static short[] levelIndexes;

	public static byte[] packedData;

	public static int[] phraseScores;

	public static int[] bestScores;

	public static short[] digitBuffer;

	public static short[] phraseRight;

	public static short[] phraseTop;

	public static long[] phraseSeeds;

	public static int[] phraseFlags;

	public static int[] awardScores;

	public static GloftCP midlet;

	public static boolean initialized;

	public static String titleText;

	public static boolean inputEnabled;

	public static Sprite[] screens;

	public static Sprite mainSprite;

	public static Sprite menuSprite;

	public static Sprite titleSprite;

	public static Sprite buttonSprite;

	public static Sprite arrowSprite;

	public static Sprite iconSprite;

	public static Sprite frameSprite;

	public static int loadingStep;

	public static int loadingTotal;

	public static int currentScore;

	public static int currentRound;

	public static String versionText;

	public static int bestScore;

	public static int highlightIndex;

	public static int boardIndex;

	public static char[][] charRows;

	public static Vector messageQueue;

	public static char[] inputChars;

	public static boolean darkMode;

	/**
	 * Persisted by part 5 as 16-bit values; after its 12-byte header the 612-byte block has room
	 * for 300 items.
	 */
	public static int[] optionalItems;

	/**
	 * Five 16-bit values stored ahead of optionalItems in part 5, and only written there when
	 * optionalItems is non-null.
	 */
	public static int[] groupPositions;

	/**
	 * Filled by readResource, with readCount giving the number of valid bytes; parseStringTable
	 * consumes it.
	 */
	public static byte[] readBuffer;

	public static int readCount;

	public static InputStream resourceStream;

	public static Player player;

	/**
	 * State stack driven by pushState and popState, with stateTop as the index of the top element.
	 */
	public static int[] stateStack;

	public static byte stateTop;

	/**
	 * In-memory copy of the 795-byte save record, which saveField patches and writes back.
	 */
	public static byte[] recordCache;

	public static Sprite activeScreen;

	public static String[][] textTable;

	public static byte[] emptyBytes;

	public static Random random;

	public static int clipDepth;

	/**
	 * Holds saved clip rectangles as four ints each (x, y, width, height), with clipDepth as the
	 * next free slot.
	 */
	public static int[] clipStack;

	/**
	 * Runs the top state with argument 2 before removing it; when the stack is empty (stateTop
	 * below 0) nothing happens.
	 */
	private static void popState() {
		if (stateTop >= 0) {
			runState(stateStack[stateTop], 2);
			stateTop--;
		}
	}

	/**
	 * Increments the index before storing, so the first push from -1 lands in slot 0, then runs
	 * the new state with argument 0.
	 */
	private static void pushState(int stateId) {
		stateTop++;
		stateStack[stateTop] = stateId;
		runState(stateId, 0);
	}

	/**
	 * Does no bounds check, so it needs at least one state pushed.
	 */
	private static int topState() {
		return stateStack[stateTop];
	}

	private static byte readByte(byte[] data, int offset) {
		return data[offset];
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234. The short cast makes values from 0x8000 upward
	 * negative.
	 */
	private static short readShort(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
	}

	private static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16))
				| ((data[offset + 3] & 0xFF) << 24);
	}

	private static long readLong(byte[] data, int offset) {
		// The low word is masked to 32 bits so that its sign bit does not spill into the high
		// word; the high word is shifted into bits 32 to 63.
		return (readInt(data, offset) & 0xffffffffL) | (((long) readInt(data, offset + 4)) << 32);
	}

	private static void writeByte(byte[] data, int offset, byte value) {
		data[offset] = value;
	}

	/**
	 * Writes the low byte first, matching readShort; a negative short keeps its low 16 bits after
	 * promotion to int.
	 */
	private static void writeShort(byte[] data, int offset, short value) {
		data[offset] = (byte) (value & 0xff);
		data[offset + 1] = (byte) ((value & 0xff00) >> 8);
	}

	/**
	 * The top byte's arithmetic shift can bring in sign bits, but the byte cast keeps only the low
	 * eight, so negative ints round-trip through readInt.
	 */
	private static void writeInt(byte[] data, int offset, int value) {
		data[offset] = (byte) (value & 0xff);
		data[offset + 1] = (byte) ((value & 0xff00) >> 8);
		data[offset + 2] = (byte) ((value & 0xff0000) >> 16);
		data[offset + 3] = (byte) ((value & 0xff000000) >> 24);
	}

	private static void writeLong(byte[] data, int offset, long value) {
		writeInt(data, offset, (int) (value & 0xffffffffL));
		writeInt(data, offset + 4, (int) ((value & 0xffffffff00000000L) >> 32));
	}

	/**
	 * Patches one part and writes the whole record straight away.
	 */
	private static boolean saveData(int part) {
		return saveField(part, true);
	}

	// Copies one part of the settings into the 795-byte save record and optionally rewrites the store.
	private static boolean saveField(int part, boolean commit) {
		// Layout: 0-3 flags, 4 record index, 5-11 name, 12-15 best score, 16 record page, 17-628
		// items, 629 board index, 630-794 five entries.
		byte[] data = null;
		int offset = 0;
		RecordStore store = null;
		try {
			// The boolean true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore("Catchphrase", true);
			// A store that is not exactly one record of 795 bytes is treated as having no save.
			if (store != null && store.getNumRecords() == 1 && store.getRecordSize(1) == 795) {
				// Once read, the record stays cached in recordCache and later calls only patch
				// it, so successive saves accumulate in memory.
				if (recordCache == null) {
					recordCache = store.getRecord(1);
				}
			} else {
				// Without a valid record the cache starts zero-filled, replacing any earlier
				// cached copy, so parts not yet saved read back as zeros.
				recordCache = new byte[795];
			}
			store.closeRecordStore();
			switch (part) {
			case 0: {
				offset = 0;
				data = new byte[4];
				data[0] = (byte) (inputEnabled ? 1 : 0);
				data[1] = (byte) (darkMode ? 1 : 0);
				data[2] = (byte) (isMusicEnabled() ? 1 : 0);
				data[3] = (byte) (isSfxEnabled() ? 1 : 0);
				break;
			}
			case 1: {
				offset = 4;
				data = new byte[1];
				data[0] = (byte) getRecordIndex();
				break;
			}
			case 2: {
				offset = 5;
				data = new byte[7];
				// Part 2 holds a length byte followed by at most six name bytes from getBytes().
				byte[] nameBuf = playerName.getBytes();
				data[0] = (byte) (nameBuf.length);
				System.arraycopy(nameBuf, 0, data, 1, nameBuf.length);
				break;
			}
			case 3: {
				offset = 12;
				data = new byte[4];
				data[0] = (byte) (bestScore & 0xff);
				data[1] = (byte) ((bestScore >> 8) & 0xff);
				data[2] = (byte) ((bestScore >> 16) & 0xff);
				data[3] = (byte) ((bestScore >> 24) & 0xff);
				break;
			}
			case 4: {
				offset = 16;
				data = new byte[1];
				data[0] = (byte) (getRecordPage());
				break;
			}
			case 5: {
				offset = 17;
				data = new byte[612];
				if (optionalItems != null) {
					data[0] = (byte) (optionalItems.length & 0xff);
					data[1] = (byte) ((optionalItems.length & 0xff00) >> 8);
					// Group positions go at block bytes 2 to 11, and items start at byte 12, which
					// is record offset 29, where loadField reads them.
					for (int i = 0; i < 5; i++) {
						data[2 + i * 2 + 0] = (byte) (groupPositions[i] & 0xff);
						data[2 + i * 2 + 1] = (byte) ((groupPositions[i] & 0xff00) >> 8);
					}
					final int baseOffset = 12;
					for (int i = 0; i < optionalItems.length * 2; i += 2) {
						data[baseOffset + i] = (byte) (optionalItems[i / 2] & 0xff);
						data[baseOffset + i + 1] = (byte) ((optionalItems[i / 2] & 0xff00) >> 8);
					}
				} else {
					// A zero count tells loadField to leave groupPositions and optionalItems as
					// they are.
					data[0] = 0;
				}
				break;
			}
			case 6: {
				// Sums to 629, the byte just after the 612-byte part 5 block that begins at 17.
				offset = 5 + 16 + 608;
				data = new byte[1];
				data[0] = (byte) boardIndex;
				break;
			}
			case 7: {
				offset = 5 + 16 + 608 + 1;

				// 33 bytes per entry, 5 entries
				data = new byte[165];
				// already 0x00

				int dataOffset = 0;
				for (int i = 0; i < 5; i++) {
					dataOffset += 0;
					writeShort(data, dataOffset, levelIndexes[i]);
					dataOffset += 2;
					writeByte(data, dataOffset, packedData[i]);
					dataOffset += 1;
					writeInt(data, dataOffset, phraseScores[i]);
					dataOffset += 4;
					writeInt(data, dataOffset, bestScores[i]);
					dataOffset += 4;
					writeShort(data, dataOffset, digitBuffer[i]);
					dataOffset += 2;
					writeShort(data, dataOffset, phraseRight[i]);
					dataOffset += 2;
					writeShort(data, dataOffset, phraseTop[i]);
					dataOffset += 2;
					writeLong(data, dataOffset, phraseSeeds[i]);
					dataOffset += 8;
					writeInt(data, dataOffset, phraseFlags[i]);
					dataOffset += 4;
					writeInt(data, dataOffset, awardScores[i]);
					dataOffset += 4;
				}
				break;
			}
			default:
				break;
			}
			// Only an unknown part leaves data null, and then nothing is patched or written.
			if (data == null) {
				return false;
			}
			// Patches the cached copy only, so with commit false the change stays in memory until
			// a later committed save.
			System.arraycopy(data, 0, recordCache, offset, data.length);
			if (commit) {
				// The store is deleted and rebuilt so that it again holds a single record with id
				// 1, the id both loaders read.
				RecordStore.deleteRecordStore("Catchphrase");
				store = RecordStore.openRecordStore("Catchphrase", true);
				store.addRecord(recordCache, 0, recordCache.length);
				store.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			// Any record store or array error is logged and reported as false.
			logException(e);
			return false;
		}
	}

	/**
	 * Reads a fresh copy of the record rather than recordCache, so uncommitted changes from
	 * saveField are not seen here.
	 */
	private static boolean loadField(int part) {
		try {
			byte[] recordData = null;
			RecordStore store = null;
			store = RecordStore.openRecordStore("Catchphrase", true);
			if (store != null && store.getNumRecords() == 1 && store.getRecordSize(1) == 795) {
				recordData = store.getRecord(1);
				store.closeRecordStore();
				switch (part) {
				// An unknown part changes nothing but still counts as success.
				default: {
					return true;
				}
				case 0: {
					inputEnabled = (recordData[0] == 1);
					darkMode = (recordData[1] == 1);
					setMusicEnabled(recordData[2] == 1);
					setSfxEnabled(recordData[3] == 1);
					break;
				}
				case 1: {
					setRecordIndex(recordData[4]);
					break;
				}
				case 2: {
					byte length = recordData[5];
					// A zero length means no name was stored, and the default "NAME" is used.
					if (length == 0) {
						playerName = "NAME";
						return true;
					}
					char[] textBuf = new char[length];
					for (int i = 0; i < length; i++) {
						// Each stored byte becomes one char in the range 0 to 255, so only
						// single-byte names round-trip.
						textBuf[i] = (char) (recordData[5 + i + 1]);
					}
					playerName = String.valueOf(textBuf);
					break;
				}
				case 3: {
					bestScore = ((recordData[12] & 0xFF) | ((recordData[13] & 0xFF) << 8)
							| ((recordData[14] & 0xFF) << 16) | ((recordData[15] & 0xFF) << 24));
					break;
				}
				case 4: {
					setRecordPage(recordData[16]);
					break;
				}
				case 5: {
					// The 16-bit item count at offsets 17 and 18; zero leaves groupPositions and
					// optionalItems unchanged.
					int size = (recordData[17] & 0xFF) | ((recordData[18] & 0xFF) << 8);
					if (size > 0) {
						for (int i = 0; i < 5; i++) {
							groupPositions[i] = recordData[19 + i * 2] & 0xFF;
							groupPositions[i] |= ((recordData[19 + i * 2 + 1] & 0xFF) << 8);
						}
						optionalItems = new int[size];
						// 5 + 16 + 8 = 29, the same offset saveField used (17 + 12).
						final int baseOffset = 5 + 16 + 8;
						for (int i = 0; i < size * 2; i += 2) {
							optionalItems[i / 2] = recordData[baseOffset + i] & 0xFF;
							optionalItems[i / 2] |= ((recordData[baseOffset + i + 1] & 0xFF) << 8);
						}
					}
				}
					break;
				case 6: {
					final int offset = 629;
					// The byte is signed, so stored values above 127 come back negative.
					boardIndex = (recordData[offset]);
					break;
				}
				case 7: {
					// Reads the five 33-byte entries in exactly the field order that saveField
					// part 7 writes.
					final int offset = 630;
					int dataOffset = offset;
					for (int i = 0; i < 5; i++) {
						dataOffset += 0;
						levelIndexes[i] = readShort(recordData, dataOffset);
						dataOffset += 2;
						packedData[i] = readByte(recordData, dataOffset);
						dataOffset += 1;
						phraseScores[i] = readInt(recordData, dataOffset);
						dataOffset += 4;
						bestScores[i] = readInt(recordData, dataOffset);
						dataOffset += 4;
						digitBuffer[i] = readShort(recordData, dataOffset);
						dataOffset += 2;
						phraseRight[i] = readShort(recordData, dataOffset);
						dataOffset += 2;
						phraseTop[i] = readShort(recordData, dataOffset);
						dataOffset += 2;
						phraseSeeds[i] = readLong(recordData, dataOffset);
						dataOffset += 8;
						phraseFlags[i] = readInt(recordData, dataOffset);
						dataOffset += 4;
						awardScores[i] = readInt(recordData, dataOffset);
						dataOffset += 4;
					}
					break;
				}
				}
			} else {
				// A missing or wrong-sized record leaves every loaded field untouched and returns
				// false.
				store.closeRecordStore();
				return false;

			}
		} catch (Exception e) {
			logException(e);
			return false;
		}

		return true;
	}

	/**
	 * Splits the resource's bytes at each '^' into strings kept in textTable[slot]; bytes after
	 * the last '^' form no string.
	 */
	private static void parseStringTable(int index, int slot) {
		readResource(index);
		StringBuffer word = new StringBuffer();
		Vector strings = new Vector();
		for (int i = 0; i < readCount; i++) {
			int character = readBuffer[i] & 0xFF;
			if (character == DELIMITER) {
				strings.addElement(word.toString());
				word.setLength(0);
			} else {
				word.append((char) character);
			}
		}
		// Each table is sized to the number of strings found, so the string indexes in text codes
		// must stay within it.
		textTable[slot] = new String[strings.size()];
		strings.copyInto(textTable[slot]);
	}

	/**
	 * Drops the table so its strings can be collected, then requests collection.
	 */
	private static void clearStringTable(int index) {
		textTable[index] = null;
		collectGarbage();
	}

	// The high 16 bits select the table, the low 16 bits the string within it.
	private static String getMenuText(int code) {
		// For example, code 0x00020005 selects textTable[2][5].
		return textTable[(code >> TABLE_SHIFT)][(code & TABLE_MASK)];
	}

	/**
	 * Resets the line spacing, character map and palette so that settings from the previously
	 * active font do not carry over.
	 */
	private static void setActiveScreen(int index) {
		activeScreen = screens[index];
		activeScreen.lineSpacing = 1;
		activeScreen.charMap = emptyBytes;
		setBoldFlag(0);
	}

	public static void setBoldFlag(int flag) {
		activeScreen.setPalette(flag);
	}

	public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		// Null or empty text, or no active screen, draws nothing.
		if (text == null || text.equals("")) {
			return;
		}
		Sprite screen = activeScreen;
		if (screen != null) {
			screen.drawString(graphics, text, x, y, anchor);
		}
	}

	/**
	 * Draws at most count lines, starting at from and stopping at the end of the array.
	 */
	private static void drawLinesInRange(Graphics graphics, String[] lines, int x, int y, int anchor, int from,
			int count) {
		for (int i = from; i < (from + count) && i < lines.length; i++) {
			drawText(graphics, lines[i], x, y, anchor);
			// Moves down by the character height plus lineSpacing, which setActiveScreen sets to
			// 1.
			y += (getFontHeight() + fontAscent());
		}
	}

	private static void drawLines(Graphics graphics, String[] lines, int x, int y, int anchor) {
		drawLinesInRange(graphics, lines, x, y, anchor, 0, lines.length);
	}

	private static void drawStringById(Graphics graphics, int id, int x, int y, int anchor) {
		drawText(graphics, getMenuText(id), x, y, anchor);
	}

	/**
	 * Any exception, for example no active screen, gives a width of 0.
	 */
	private static int charWidthValue() {
		Sprite sprite = activeScreen;
		try {
			return sprite.getCharWidth(0);
		} catch (Exception ignored) {
			return 0;
		}
	}

	private static int getFontHeight() {
		return activeScreen.getCharHeight();
	}

	private static int fontAscent() {
		return activeScreen.lineSpacing;
	}

	private static int measureText(String text) {
		if (text == null || text.equals("")) {
			return 0;
		}
		// updateStringSize leaves its result in the shared Sprite.stringWidth, so that value must
		// be read before another measurement.
		activeScreen.updateStringSize(text.getBytes());
		return Sprite.stringWidth;
	}

	/**
	 * Maps each byte to itself; entries 128 to 255 are stored as negative bytes.
	 */
	private static byte[] createIdentityTable() {
		byte[] table = new byte[256];
		for (int i = 0; i < table.length; i++) {
			table[i] = (byte) i;
		}
		return table;
	}

	/**
	 * Splits text into lines no wider than maxWidth where possible, breaking at spaces and always
	 * at '\n'.
	 */
	private static String[] wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		// wordStart marks the start of the current line, and tempStart the index just after the
		// last space seen in it.
		int wordStart = 0;
		int tempStart = 0;
		// Runs one step past the end, where a '\n' sentinel flushes the final line.
		for (int i = 0; i <= text.length(); i++) {
			char character = '\n';
			if (i < text.length()) {
				character = text.charAt(i);
			}
			if (character == ' ') {
				if (measureText(text.substring(wordStart, i)) > maxWidth) {
					// When the line has no earlier space, the one over-long word becomes a line of
					// its own; otherwise the line breaks at the previous space.
					if (tempStart <= wordStart) {
						lines.addElement(text.substring(wordStart, i));
						wordStart = i + 1;
					} else {
						lines.addElement(text.substring(wordStart, tempStart - 1));
						wordStart = tempStart;
					}
				}
				tempStart = i + 1;
			} else if (character == '\n') {
				if (measureText(text.substring(wordStart, i)) > maxWidth && tempStart > wordStart) {
					lines.addElement(text.substring(wordStart, tempStart - 1));
					wordStart = tempStart;
				}
				lines.addElement(text.substring(wordStart, i));
				wordStart = i + 1;
				tempStart = i + 1;
			}
		}
		String[] wrapped = new String[lines.size()];
		lines.copyInto(wrapped);
		return wrapped;
	}

	/**
	 * Literal, not pattern, replacement of the first match; text with no match is returned
	 * unchanged.
	 */
	private static String replaceFirst(String str, String oldStr, String newStr) {
		String result = str;
		int index = str.indexOf(oldStr);
		if (index != -1) {
			result = str.substring(0, index) + newStr
					+ str.substring((index + oldStr.length()), str.length());
		}
		return result;
	}

	/**
	 * Whole minutes and seconds with two-digit seconds: 125000 ms gives "2:05".
	 */
	private static String formatTime(int ms) {
		int minutes = (ms / 60000);
		int seconds = ((ms - (minutes * 60000)) / 1000);
		return "" + minutes + ((seconds < 10) ? ":0" : ":") + seconds;
	}

	/**
	 * Adds leading zeros up to width: (7, 3) gives "007", and longer values are left as they are.
	 */
	private static String padNumber(int value, int width) {
		String base = "" + value;
		while (base.length() < width) {
			base = "0" + base;
		}
		return base;
	}

	/**
	 * Groups digits in threes from the right: 1234567 with "," gives "1,234,567". Values of 999 or
	 * less, negatives included, are returned plain.
	 */
	private static String formatWithSeparator(int value, String separator) {
		String result = "";
		int count = 0;
		if (value > 999) {
			while (value > 0) {
				result = (value % 10) + result;
				value /= 10;
				count++;
				if (count % 3 == 0 && value > 0) {
					result = separator + result;
				}
			}
		} else {
			result = "" + value;
		}

		return result;
	}

	/**
	 * Each save takes four slots, so clipStack.length / 4 limits the nesting depth; each save must
	 * pair with a restoreClip.
	 */
	private static void saveClip(Graphics graphics) {
		if (clipDepth + 4 > clipStack.length) {
			logError("CLIP STACK FULL!!!");
		}

		clipStack[clipDepth++] = graphics.getClipX();
		clipStack[clipDepth++] = graphics.getClipY();
		clipStack[clipDepth++] = graphics.getClipWidth();
		clipStack[clipDepth++] = graphics.getClipHeight();
	}

	private static void restoreClip(Graphics graphics) {
		if (clipDepth - 4 < 0) {
			logError("CLIP STACK EMPTY!!!");
		}

		// Pops in reverse push order. A null graphics still pops the entry without applying it.
		int height = clipStack[--clipDepth];
		int width = clipStack[--clipDepth];
		int y = clipStack[--clipDepth];
		int x = clipStack[--clipDepth];
		if (graphics != null) {
			graphics.setClip(x, y, width, height);
		}
	}

	/**
	 * Maps nextInt() to 0..4294967295 and scales it to min..max. For example (0, 10) gives 10 only
	 * when nextInt() is Integer.MAX_VALUE.
	 */
	public static int randomRange(int min, int max) {
		return (int) (min + (random.nextInt() - (long) Integer.MIN_VALUE) * (max - min) / 4294967295L);
	}

	/**
	 * Returns the trimmed MIDlet-Version property, or an empty string when it is not set.
	 */
	private static String getAppVersion() {
		String version = midlet.getAppProperty("MIDlet-Version");
		if (version != null) {
			return version.trim();
		}
		return "";
	}

	/**
	 * Fills a fixed 176 by 206 area from the origin, whatever the real canvas size.
	 */
	private static void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 176, 206);
	}

	// 16.16 fixed-point interpolation; mode 1 eases in, 2 eases out, 3 eases in and out.
	private static int interpolate(int position, int domain, int start, int end, int mode) {
		// The position becomes a fraction of domain where 65536 stands for 1; for example 1 of 4
		// gives 16384. Positions outside 0..domain clamp to start or end.
		int key = (int) (((long) position << 16) / domain);
		if (key < 0) {
			return start;
		}
		if (key > 65536) {
			return end;
		}

		if (mode == 1) {
			// Squares the fraction: 16384 becomes 4096, so from 0 to 100 the result is 100 * 4096
			// / 65536, which is 6.
			key = (int) ((key * ((long) key)) >> 16);
		} else if (mode == 2) {
			key = (int) (65536L - ((((key - 65536L) * (key - 65536L)) >> 16)));
		} else if (mode == 3) {
			if (key < 65536 / 2) {
				// The shift is by 15 because of operator precedence, which doubles the square so
				// the first half ends at 0.5.
				key = (int) ((key * ((long) key)) >> 16 - 1);
			} else {
				key = (int) (65536L - (((((key - 65536L) * (key - 65536L)) >> 16) << 1)));
			}
		}
		// (end - start) in 16.16 format is multiplied by the key, and the product is shifted down
		// by 32 to remove both scale factors.
		return start + (int) (((long) (end - start) << 16) * key >> 32);
	}

	/**
	 * These callbacks synchronize on the canvas, so paint, key and visibility events never run at
	 * the same time as each other.
	 */
	@Override
	public final synchronized void hideNotify() {
		resumeFromPause();
	}

	@Override
	public final synchronized void showNotify() {
		markPending();
	}

	@Override
	public final synchronized void paint(Graphics graphics) {
		paintFrame(graphics);
	}

	@Override
	public final synchronized void keyPressed(int keyCode) {
		addKeyState(keyCode);
	}

	@Override
	public final synchronized void keyReleased(int keyCode) {
		addPendingKey(keyCode);
	}

	/**
	 * Repeat events are ignored; only press and release are passed on.
	 */
	@Override
	public final synchronized void keyRepeated(int keyCode) {
	}

	/**
	 * Registers this instance with setCanvas before switching to full-screen mode.
	 */
	public GameCanvas() {
		setCanvas(this);
		setFullScreenMode(true);
	}

	/**
	 * The thread body is the game loop in runLoop.
	 */
	@Override
	public final void run() {
		runLoop();
	}

	@Override
	public final synchronized void commandAction(Command command, Displayable displayable) {
	}
}

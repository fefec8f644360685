/*
 * Collects a typed answer through multi-tap keypad entry, in one of two modes chosen by
 * m_useInputSquares: free text kept in m_inputText and wrapped into display lines, or a grid of
 * squares built from the correct answer where only letter cells can be filled. Each frame Update
 * runs HandleUserInput, which turns digit presses into a pending character m_nextChar that cycles
 * on repeated presses. AddChar commits that character when another key arrives, the cursor moves,
 * or a tick countdown ends. All state is static and shared, so Init must run before
 * SetCorrectAnswer, and SetCorrectAnswer must fill m_characters before square mode updates or
 * paints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Input extends MergeDest {

	/**
	 * Committed text; in square mode it is rebuilt from m_characters by getInputText, so it can
	 * lag behind the grid between rebuilds.
	 */
	private static String m_inputText = "";
	/**
	 * Row of m_keyIndexToChar being cycled, or -1 when no multi-tap sequence is open.
	 */
	private static int m_keyIndexSelected;
	private static int m_keySubIndexSelected;
	/**
	 * Ticks left before the pending character is committed on its own; 0 means no countdown is
	 * running.
	 */
	private static int m_ticksLeftToAddChar;
	/**
	 * Letters per key index 0..9 as assigned in HandleUserInput; rows 0 and 1 can only be reached
	 * outside square mode.
	 */
	static char m_keyIndexToChar[][] = {
		{' '},
		{'.', '\'', '-'},
		{'A', 'B', 'C'},
		{'D', 'E', 'F'},
		{'G', 'H', 'I'},
		{'J', 'K', 'L'},
		{'M', 'N', 'O'},
		{'P', 'Q', 'R', 'S'},
		{'T', 'U', 'V'},
		{'W', 'X', 'Y', 'Z'}
	};
	static boolean m_inputChanged = false;
	static String m_nextChar = "";
	/**
	 * Wrapped free-text lines, with the pending character embedded between control-character
	 * marker pairs.
	 */
	static String m_displayLines[] = null;
	static int m_cursorX = 0;
	static int m_cursorY = 0;
	/**
	 * In free text, the insertion index into m_inputText; in square mode, the index of the
	 * selected cell in m_characters.
	 */
	static int m_cursorPos = 0;
	static int m_inputMaxLength = 255;
	static Vector m_correctAnswerWords;
	static String m_correctAnswer;
	static boolean m_useInputSquares = true;
	static int m_font = 1;
	/**
	 * Square grid: '?' marks an empty letter cell, spaces and punctuation are copied from the
	 * answer, and letters replace '?' as they are entered.
	 */
	static char m_characters[];
	static int m_lineCount = 0;
	/**
	 * Cell count per display row; the fixed size of 6 bounds how many rows SetCorrectAnswer may
	 * produce.
	 */
	static int m_lineSizes[] = new int[6];
	static int m_lineOffsets[] = new int[6];
	static String m_punctuationSigns;

	static void Init() {
		m_correctAnswerWords = new Vector();
		m_punctuationSigns = Text.GetString(84);
	}

	/**
	 * Empty cells are dropped, so a grid "C?T" yields "CT".
	 */
	private static void getInputText() {
		m_inputText = "";
		char ch;
		for (int i = 0; i < m_characters.length; i++) {
			ch = m_characters[i];
			if (ch == '?') {
				continue;
			}
			m_inputText += ch;
		}
	}

	/**
	 * Returns true on the frame the key mask 393216 is pressed: in square mode always, otherwise
	 * only for non-blank text.
	 */
	static boolean Update() {
		HandleUserInput();
		if (Keys.IsKeyPressed(393216)) {
			if (m_useInputSquares) {
				getInputText();
				ResetTicker();
				m_inputText = m_inputText.trim();
				return true;
			}
			if (m_inputText.trim().length() > 0) {
				ResetTicker();
				m_inputText = m_inputText.trim();
				return true;
			}
		}
		return false;
	}

	private static void OldPaint(Graphics g, int x, int y) {
		Text.SetFont(m_font);
		int fontWidth = Text.GetFontWidth() + 3;
		if (m_displayLines != null) {
			Text.DrawString(g, m_displayLines, x, y, 20);
		}
		// The underline shows on five of every eight ticks, which makes it blink.
		if (GameBase.m_elapsedTicks % 8 <= 4) {
			x += m_cursorX;
			y += m_cursorY;
			g.setColor(0xffffff);
			g.drawLine(x, y, x + fontWidth, y);
		}
	}

	static void Paint(Graphics g, int offsX, int offsY) {
		if (!m_useInputSquares) {
			OldPaint(g, offsX, offsY);
			return;
		}
		int charIndex = 0;
		// Rows are 13 px apart and centred in a 43 px band starting at y 102; two rows start at
		// 102 + (43 - 26) / 2 = 110.
		int lineY = 102 + ((43 - m_lineCount * 13) / 2);
		Text.SetFont(m_font);
		Text.SetPalette(0);
		int pal = 0;
		// Refreshes m_inputText from the grid so the hint check compares what is currently
		// entered.
		getInputText();
		if (Hints.m_showHints && m_inputText.equals(m_correctAnswer)) {
			pal = 2;
		}
		for (int line = 0; line < m_lineCount; line++) {
			// Each row is centred at 10 px per cell, overwriting the caller's offsX; a 5-cell row
			// starts at (SCREEN_WIDTH - 50) / 2.
			offsX = (Paint.SCREEN_WIDTH - m_lineSizes[line] * 10) >> 1;
			// A row that ends in its trailing space is shifted half a cell right, so its visible
			// cells stay centred.
			if (m_lineSizes[line] > 0 && m_characters[charIndex + m_lineSizes[line] - 1] == ' ') {
				offsX += 5;
			}
			for (int i = 0; i < m_lineSizes[line]; i++) {
				if (IsPunctuation(m_characters[charIndex])) {
					Text.SetPalette(1);
					Text.DrawString(g, "" + m_characters[charIndex], offsX + 4, lineY + 6, 0 | Graphics.VCENTER | Graphics.HCENTER);
				} else if (m_characters[charIndex] != ' ') {
					Imgs.m_spriteInput.PaintFrame(g, charIndex == m_cursorPos ? 1 : 0, offsX, lineY, 0);
					boolean displayChar = true;
					// The pending multi-tap character is shown in place of the selected cell's
					// content.
					if (charIndex == m_cursorPos && m_nextChar.compareTo("") != 0) {
						Text.SetPalette(0);
						Text.DrawString(g, m_nextChar, offsX + Text.GetFontWidth() + 3, lineY + 1, 0 | Graphics.HCENTER);
						displayChar = false;
					}
					if (displayChar && m_characters[charIndex] != '?') {
						Text.SetPalette(pal);
						Text.DrawString(g, "" + m_characters[charIndex], offsX + Text.GetFontWidth() + 3, lineY + 1, 0 | Graphics.HCENTER);
					}
				}
				// Spaces still advance the index and x, leaving a gap between words.
				charIndex++;
				offsX += 10;
			}
			lineY += 13;
		}
	}

	static void Reset(String text, int maxLength) {
		m_inputText = text;
		m_nextChar = "";
		ResetTicker();
		Text.SetFont(m_font);
		m_cursorPos = m_inputText.length();
		m_inputMaxLength = maxLength;
		BuildDisplayText();
	}

	/**
	 * Closes the multi-tap sequence and stops the countdown; it leaves m_nextChar alone, so
	 * callers clear it themselves.
	 */
	private static void ResetTicker() {
		m_ticksLeftToAddChar = 0;
		m_keyIndexSelected = -1;
		m_keySubIndexSelected = 0;
	}

	private static void CalculateCursorPosition() {
		Text.SetFont(m_font);
		// The cursor index counts from the start of the text, so the display line holding it is
		// found first; each line break drops one space.
		int line = 0;
		int pos = m_cursorPos;
		while (line < m_displayLines.length - 1 && pos > m_displayLines[line].length()) {
			pos -= m_displayLines[line].length() + 1;
			line++;
		}
		m_cursorX = Text.StringWidth(m_displayLines[line].substring(0, pos));
		m_cursorY = Text.GetHeight() + line * (Text.GetHeight() + Text.GetLineSpacing());
	}

	/**
	 * Compares each space-separated word with the answer word at the same position and wraps
	 * matches in the same marker pairs BuildDisplayText uses; input "RED BUS" against answer "RED
	 * CAR" marks only "RED".
	 */
	private static String SyntaxHighlight(String str) {
		if (m_useInputSquares) {
			return str;
		}

		if (m_correctAnswerWords.size() == 0) {
			return str;
		}
		String output = "";
		String word = "";
		int wordIndex = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ' ') {
				if (wordIndex < m_correctAnswerWords.size() && word.compareTo((String) m_correctAnswerWords.elementAt(wordIndex)) == 0) {
					output += (char) 1;
					output += (char) 2;
					output += word;
					output += (char) 1;
					output += (char) 0;
				} else {
					output += word;
				}
				word = "";
				output += " ";
				wordIndex++;
			} else {
				word += str.charAt(i);
			}
		}
		// The last word has no space after it, so it is checked here, and a trailing space is
		// appended.
		if (word.compareTo("") != 0) {
			if (wordIndex < m_correctAnswerWords.size() && word.compareTo((String) m_correctAnswerWords.elementAt(wordIndex)) == 0) {
				output += (char) 1;
				output += (char) 2;
				output += word;
				output += (char) 1;
				output += (char) 0;
			} else {
				output += word;
			}
			output += " ";
		}
		return output;
	}

	private static void BuildDisplayText() {
		String inputLine;
		if (m_nextChar.compareTo("") != 0) {
			if (m_cursorPos >= m_inputText.length()) {
				// At the end of the text only the opening marker pair is added before the pending
				// character.
				inputLine = m_inputText + (char) 1 + (char) 1 + m_nextChar;
			} else if (m_cursorPos == 0) {
				inputLine = "" + ((char) 1) + ((char) 1) + m_nextChar + ((char) 1) + ((char) 0) + m_inputText;
			} else {
				inputLine = m_inputText.substring(0, m_cursorPos) + ((char) 1) + ((char) 1) + m_nextChar + ((char) 1) + ((char) 0) + m_inputText.substring(m_cursorPos);
			}
		} else {
			inputLine = m_inputText;
		}
		inputLine = SyntaxHighlight(inputLine);
		Text.SetFont(m_font);
		// Wrapping happens after markers are inserted, and the cursor position is recomputed from
		// the new lines.
		m_displayLines = Text.BreakStringIntoLines(inputLine, Paint.SCREEN_WIDTH);
		CalculateCursorPosition();
	}

	/**
	 * Runs in a fixed order: digit keys are scanned, then the forward and back keys, then delete,
	 * then either the digit press or the countdown. If several digit keys are pressed in one
	 * frame, the last matching check wins.
	 */
	private static void HandleUserInput() {
		int newKeyIndex = -1;
		m_inputChanged = false;
		if (Keys.IsKeyPressed(32768) && !m_useInputSquares) {
			newKeyIndex = 0;
		}
		if (Keys.IsKeyPressed(64) && !m_useInputSquares) {
			newKeyIndex = 1;
		}
		if (Keys.IsKeyPressed(128)) {
			newKeyIndex = 2;
		}
		if (Keys.IsKeyPressed(256)) {
			newKeyIndex = 3;
		}
		if (Keys.IsKeyPressed(512)) {
			newKeyIndex = 4;
		}
		if (Keys.IsKeyPressed(1024)) {
			newKeyIndex = 5;
		}
		if (Keys.IsKeyPressed(2048)) {
			newKeyIndex = 6;
		}
		if (Keys.IsKeyPressed(4096)) {
			newKeyIndex = 7;
		}
		if (Keys.IsKeyPressed(8192)) {
			newKeyIndex = 8;
		}
		if (Keys.IsKeyPressed(16384)) {
			newKeyIndex = 9;
		}
		// Key mask 16 commits any pending character, then moves forward; in square mode it skips
		// spaces and punctuation but stops at the last cell, even if that cell is punctuation.
		if (Keys.IsKeyPressed(16)) {
			m_inputChanged = true;
			boolean rebuildDisplay = false;
			if (m_nextChar.compareTo("") != 0) {
				AddChar();
				m_nextChar = "";
				ResetTicker();
				rebuildDisplay = !m_useInputSquares;
			}
			if (!m_useInputSquares) {
				if (m_cursorPos < m_inputText.length()) {
					m_cursorPos++;
					if (!m_useInputSquares) {
						CalculateCursorPosition();
					}
				}
			} else if (m_cursorPos < m_characters.length - 1) {
				do {
					m_cursorPos++;
				} while ((m_characters[m_cursorPos] == ' ' || IsPunctuation(m_characters[m_cursorPos])) && m_cursorPos < m_characters.length - 1);
			}
			if (rebuildDisplay) {
				BuildDisplayText();
			}
		} else if (Keys.IsKeyPressed(8)) {
			m_inputChanged = true;
			boolean rebuildDisplay = false;
			if (m_nextChar.compareTo("") != 0) {
				AddChar();
				m_nextChar = "";
				ResetTicker();
				rebuildDisplay = !m_useInputSquares;
			}
			if (!m_useInputSquares) {
				if (m_cursorPos > 0) {
					m_cursorPos--;
					if (!m_useInputSquares) {
						CalculateCursorPosition();
					}
				}
			} else if (m_cursorPos > 0) {
				do {
					m_cursorPos--;
				} while ((m_characters[m_cursorPos] == ' ' || IsPunctuation(m_characters[m_cursorPos])) && m_cursorPos > 0);
			}
			if (rebuildDisplay) {
				BuildDisplayText();
			}
		}
		if (Keys.IsKeyPressed(1048608)) {
			m_inputChanged = true;
			if (!m_useInputSquares) {
				// Deleting needs no countdown running; while a pending character is counting down,
				// that character is discarded instead of the one before the cursor.
				if (m_inputText.length() > 0 && m_ticksLeftToAddChar == 0 && m_cursorPos > 0) {
					if (m_cursorPos >= m_inputText.length()) {
						m_inputText = m_inputText.substring(0, m_inputText.length() - 1);
					} else {
						m_inputText = m_inputText.substring(0, m_cursorPos - 1) + m_inputText.substring(m_cursorPos);
					}
					m_cursorPos--;
				} else if (m_nextChar.length() > 0) {
					m_nextChar = "";
				}
				if (!m_useInputSquares) {
					BuildDisplayText();
				}
				ResetTicker();
			} else {
				// Index 0 can be cleared only when it holds a letter.
				if (m_ticksLeftToAddChar == 0 && (m_cursorPos > 0 || m_characters[m_cursorPos] != '?')) {
					// An empty square steps back to the previous letter square before clearing
					if (m_characters[m_cursorPos] == '?') {
						do {
							m_cursorPos--;
						} while (m_characters[m_cursorPos] == ' ' || IsPunctuation(m_characters[m_cursorPos]));
					}
					m_characters[m_cursorPos] = '?';
				} else if (m_nextChar.length() > 0) {
					m_nextChar = "";
					m_characters[m_cursorPos] = '?';
				}
				ResetTicker();
			}
		}
		// A press sets a 10-tick countdown. The same key again cycles, so four presses of key 7
		// give P, Q, R, S and a fifth gives P again. A different key commits the pending character
		// and advances the cursor, in square mode past spaces and punctuation.
		if (newKeyIndex >= 0) {
			m_inputChanged = true;
			if (m_inputText.length() >= m_inputMaxLength) {
				return;
			}
			m_ticksLeftToAddChar = 10;
			if (m_cursorPos < m_inputMaxLength) {
				if (newKeyIndex == m_keyIndexSelected) {
					m_keySubIndexSelected = (m_keySubIndexSelected + 1) % m_keyIndexToChar[m_keyIndexSelected].length;
					m_nextChar = "" + m_keyIndexToChar[m_keyIndexSelected][m_keySubIndexSelected];
				} else {
					if (m_nextChar.compareTo("") != 0) {
						AddChar();
						m_cursorPos++;
						if (m_useInputSquares) {
							while (m_cursorPos < m_characters.length && (m_characters[m_cursorPos] == ' ' || IsPunctuation(m_characters[m_cursorPos]))) {
								m_cursorPos++;
							}
						}
					}
					m_nextChar = "" + m_keyIndexToChar[newKeyIndex][0];
					m_keySubIndexSelected = 0;
				}
			}
			m_keyIndexSelected = newKeyIndex;
			if (!m_useInputSquares) {
				BuildDisplayText();
			}
		} else if (m_ticksLeftToAddChar > 0) {
			if (m_inputText.length() < m_inputMaxLength) {
				m_ticksLeftToAddChar--;
				if (m_ticksLeftToAddChar == 0 && m_nextChar.compareTo("") != 0) {
					m_inputChanged = true;
					AddChar();
					m_cursorPos++;
					m_nextChar = "";
					ResetTicker();
					if (!m_useInputSquares) {
						BuildDisplayText();
					} else {
						// Past the end of the grid the cursor is clamped to the last cell.
						if (m_cursorPos > m_characters.length - 1) {
							m_cursorPos = m_characters.length - 1;
							return;
						}
						char ch;
						while ((ch = m_characters[m_cursorPos]) == ' ' || IsPunctuation(ch)) {
							if (m_cursorPos < m_characters.length - 1) {
								m_cursorPos++;
							} else {
								return;
							}
						}
					}
				}
			} else {
				m_nextChar = "";
				ResetTicker();
				if (!m_useInputSquares) {
					BuildDisplayText();
				}
			}
		}
	}

	/**
	 * Neither moves the cursor nor clears m_nextChar; callers do both. In square mode only the
	 * first character is written, and only into letter cells.
	 */
	private static void AddChar() {
		if (!m_useInputSquares) {
			if (m_cursorPos >= m_inputText.length()) {
				m_inputText = m_inputText + m_nextChar;
			} else if (m_cursorPos == 0) {
				m_inputText = m_nextChar + m_inputText.substring(m_cursorPos);
			} else {
				m_inputText = m_inputText.substring(0, m_cursorPos) + m_nextChar + m_inputText.substring(m_cursorPos);
			}
		} else {
			if (m_nextChar.length() > 0) {
				if (m_cursorPos > m_characters.length - 1) {
					m_cursorPos = m_characters.length - 1;
				}
				if (m_characters[m_cursorPos] != ' ' && !IsPunctuation(m_characters[m_cursorPos])) {
					m_characters[m_cursorPos] = m_nextChar.charAt(0);
				}
			}
		}
	}

	/**
	 * Commits the pending character without clearing it, then returns trimmed text, leaving out
	 * empty squares in square mode.
	 */
	public static String GetText() {
		if (!m_nextChar.equals("")) {
			AddChar();
		}

		if (m_useInputSquares) {
			getInputText();
		}
		return m_inputText.trim();
	}

	public static void SetCorrectAnswer(String answer) {
		m_correctAnswer = answer;
		m_correctAnswerWords.removeAllElements();

		if (m_correctAnswer.compareTo("") == 0) {
			return;
		}

		if (!m_useInputSquares) {
			int start = 0;
			boolean done = false;
			do {
				// Searching from start + 1 gives each later piece a leading space, which trim
				// removes; "RED CAR" yields "RED" from 0..3 and "CAR" from 3..7.
				int end = m_correctAnswer.indexOf(" ", start + 1);
				if (end == -1) {
					end = m_correctAnswer.length();
					done = true;
				}
				m_correctAnswerWords.addElement(m_correctAnswer.substring(start, end).trim());
				start = end;
			} while (!done);
			return;
		}
		// Build the squares from the answer: letters become empty squares, spaces and punctuation stay
		m_characters = new char[m_correctAnswer.length()];
		for (int i = 0; i < m_correctAnswer.length(); i++) {
			char ch = m_correctAnswer.charAt(i);

			if (IsPunctuation(ch)) {
				m_characters[i] = ch;
			} else if (ch == ' ') {
				m_characters[i] = ' ';
			} else {
				m_characters[i] = '?';
			}
		}
		// Wrap whole words into lines of at most 12 characters
		m_lineCount = 0;
		int lineSize = 0;
		int wordSize = 0;

		for (int i = 0; i < m_characters.length; i++) {
			char ch = m_characters[i];
			if (ch != ' ') {
				wordSize++;
				continue;
			}
			// A word that would push the row past 12 starts a new row, and the space after a word
			// counts toward its row. For "HELLO THERE FRIEND" the rows are 6 + 6 = 12 cells, then
			// "FRIEND" with 6.
			if (lineSize + wordSize > 12) {
				m_lineSizes[m_lineCount] = lineSize;
				m_lineCount++;
				lineSize = wordSize + 1;
			} else {
				lineSize += wordSize + 1;
			}
			wordSize = 0;
		}
		if (lineSize + wordSize > 12) {
			m_lineSizes[m_lineCount] = lineSize;
			m_lineCount++;
			m_lineSizes[m_lineCount] = wordSize;
		} else {
			m_lineSizes[m_lineCount] = lineSize + wordSize;
		}
		m_lineCount++;
		// The cursor starts at cell 0 without skipping non-letter cells.
		m_cursorPos = 0;
		m_nextChar = "";
		ResetTicker();
	}

	/**
	 * Takes effect at the next paint or display rebuild.
	 */
	static void SetFont(int font) {
		m_font = font;
	}

	/**
	 * Needs m_punctuationSigns, which is loaded by Init.
	 */
	private static boolean IsPunctuation(char ch) {
		if (m_punctuationSigns.indexOf(ch) != -1) {
			return true;
		}
		return false;
	}
}

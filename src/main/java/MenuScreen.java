/*
 * Runs a stack-based menu drawn over the game, where each numeric mode has its own item list,
 * title, icon and soft key, all loaded by setupMode. pushState and popState save and restore the
 * mode, cursor and selected item in fixed eight-slot stacks, and executeCommand acts on the id of
 * the chosen item. Each frame, update moves the cursor from key presses or the touch flags and
 * fires selection. paint draws the visible rows, calls layoutItems to rebuild the touch zones when
 * needed, and then calls handleKeys to map touches to rows and arrows. Activation takes two
 * updates: setupMode sets pending, the next update turns active on, and the update after that
 * clears pending and places the cursor.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameComponent
{
	/**
	 * Set by update when a pending menu comes up; cleared by commands that leave the menu, and by
	 * popState when the stack is empty.
	 */
	public static boolean active;
	/**
	 * Set by setupMode and by switchMode; update reads it first to turn the menu on, and then, on
	 * the next active frame, to reset the cursor and request a repaint.
	 */
	private static boolean pending;
	public static int textStyle;
	public static int menuItem;
	public static int mode;
	public static int cursor;
	public static int[] items;
	public static int iconId;
	public static int titleId;
	/**
	 * Number of saved entries in the three stacks; pushState only saves while it is below length
	 * minus one, so at most seven levels are kept.
	 */
	public static int stackDepth;
	public static int[] modeStack;
	public static int[] cursorStack;
	public static int[] itemStack;
	/**
	 * Counted up by each active update and reset to zero by input, commands and setupMode.
	 */
	private static int idleFrames;
	/**
	 * Index of the first visible item; paint and layoutItems slide it so the cursor stays inside
	 * the visible window.
	 */
	public static int scrollOffset;
	public static int holdFrames;
	public static int softKeyId;

	public static boolean showHint = true;

	public static boolean drawBackdrop = false;

	public static boolean keyHeld = false;

	public static boolean selectPending = false;

	/**
	 * Rows that got touch zones in the last layoutItems; the next call removes zone ids 2 up to 1
	 * + visibleCount before adding new ones.
	 */
	public static int visibleCount;
	/**
	 * When set, paint calls layoutItems once and clears it.
	 */
	public static boolean needsRedraw = true;

	public static boolean hoverActive = false;

	/**
	 * Set by handleKeys when the arrow zones 105 and 104 are touched and released; update consumes
	 * them together with TouchInput.released.
	 */
	public static boolean nextPressed = false;
	public static boolean prevPressed = false;

	/**
	 * Starts at -1 so it differs from scrollOffset on the first paint and forces a zone layout.
	 */
	public static int lastScrollOffset = -1;

	/**
	 * While set, paint also draws the backdrop, icon and title; paint clears it after drawing the
	 * rows.
	 */
	public static boolean itemsDirty = true;

	/**
	 * Counts drawn rows, not frames; the sound hint shows while it is 26 to 39, and it wraps to 0
	 * once it reaches 39.
	 */
	public static int blinkCounter = 0;

	public static boolean resetCursor = false;

	/**
	 * Must run before pushState, popState or stackContains, which index these arrays.
	 */
	public static void initStacks()
	{
		modeStack = new int[8];
		cursorStack = new int[8];
		itemStack = new int[8];
	}

	/**
	 * Also true in the frame between setupMode and the update that sets active, so callers treat a
	 * pending menu as already up.
	 */
	public static boolean isActive()
	{
		if (!active && !pending)
		{
			return false;
		}
		return true;
	}

	/**
	 * Clearing keys first stops the key that opened the new mode from acting in it. Saving reads
	 * items[cursor], so the current mode must have a list and the cursor must be in range. When
	 * seven entries are already stored, the save is skipped but the new mode still loads, so that
	 * level cannot be returned to.
	 */
	private static void pushState(int newMode)
	{
		KeyState.clearKeys();
		if (stackDepth < cursorStack.length - 1)
		{
			modeStack[stackDepth] = mode;
			cursorStack[stackDepth] = cursor;
			itemStack[stackDepth] = items[cursor];
			stackDepth++;
		}
		setupMode(newMode);
	}

	/**
	 * Returns to the saved mode, or closes the menu when nothing is saved; itemStack is not read
	 * back.
	 */
	private static void popState()
	{
		KeyState.clearKeys();
		if (stackDepth > 0)
		{
			stackDepth--;
			mode = modeStack[stackDepth];
			setupMode(modeStack[stackDepth]);
			// Set after setupMode, because setupMode zeroes the cursor while loading the list.
			cursor = cursorStack[stackDepth];
		}
		else
		{
			active = false;
		}
	}

	/**
	 * titleId and menuItem are set after pushState because setupMode(9) resets titleId to -1;
	 * menuItem later picks the action that executeCommand runs on item 2 in mode 9.
	 */
	private static void openScreen(int menuItem, int titleId)
	{
		pushState(9);
		MenuScreen.titleId = titleId;
		MenuScreen.menuItem = menuItem;
	}

	/**
	 * An unforced switch to a mode that is already on the stack only marks pending and loads
	 * nothing; any other switch loads the mode and drops all saved history.
	 */
	private static void switchMode(int newMode, boolean force)
	{
		KeyState.clearKeys();
		if (!force && stackContains(newMode))
		{
			pending = true;
		}
		else
		{
			setupMode(newMode);
			stackDepth = 0;
		}
		needsRedraw = true;
	}

	public static void setCursor(int cursor)
	{
		MenuScreen.cursor = cursor;
	}

	/**
	 * Linear scan of the saved modes below stackDepth; with an empty stack it returns false.
	 */
	private static boolean stackContains(int newMode)
	{
		boolean found = false;
		int index = 0;
		while (index < stackDepth && !found)
		{
			found = modeStack[index] == newMode;
			index++;
		}
		return found;
	}

	/**
	 * External entry point; the forced switch always discards the stack, and command 3 also flags
	 * the HUD and removes the arrow, side and dialog zones.
	 */
	public static void handleCommand(int command)
	{
		switchMode(command, true);
		needsRedraw = true;
		if (command == 3)
		{
			Hud.dirty = true;
			TouchInput.removeArrowZones();
			TouchInput.removeSideZones();
			TouchInput.removeDialogZones();
		}
	}

	/**
	 * Resets the cursor, scroll and per-mode fields, then fills the list for newMode. Modes 11 and
	 * any unlisted mode leave items null, so update stops after its counters and paint draws
	 * nothing. softKeyId becomes 41 when history exists; mode 2 clears it again and mode 3 sets it
	 * regardless.
	 */
	private static void setupMode(int newMode)
	{
		needsRedraw = true;
		int[] list = null;
		if (newMode != 9)
		{
			iconId = -1;
		}
		// The backdrop is drawn only when the current screen is 16.
		drawBackdrop = Screens.current() == 16;
		titleId = -1;
		softKeyId = -1;
		cursor = 0;
		scrollOffset = 0;
		holdFrames = 0;
		if (stackDepth > 0)
		{
			softKeyId = 41;
		}
		switch (newMode)
		{
			case 2:
				iconId = 13;
				// The fourth entry is sound item 43, 41 or 42 depending on Sound.getMode();
				// without sound support the list has seven entries and no sound item.
				if (Sound.isSupported() && Sound.getMode() == 2)
				{
					list = new int[]
					{ 10, 9, 11, 43, 33, 21, 35, 7 };
				}
				else if (Sound.isSupported() && Sound.getMode() == 0)
				{
					list = new int[]
					{ 10, 9, 11, 41, 33, 21, 35, 7 };
				}
				else if (Sound.isSupported() && Sound.getMode() == 1)
				{
					list = new int[]
					{ 10, 9, 11, 42, 33, 21, 35, 7 };
				}
				else
				{
					list = new int[]
					{ 10, 9, 11, 33, 21, 35, 7 };
				}
				if (SavedGame.instance != null)
				{
					// Item 30 replaces item 10 when a saved game exists; executeCommand handles
					// both ids the same way.
					list[0] = 30;
				}
				// Mode 2 becomes the root: history is cleared, and allowsBack refuses back here.
				stackDepth = 0;
				softKeyId = -1;
				break;
			case 3:
				TouchInput.removeListZones();
				Music.stopAll();
				cursor = 0;
				if (Music.currentTrack != -1)
				{
					// Music is stopped but the current track is preloaded, so resuming can play it
					// again.
					Music.preload(Music.currentTrack);
				}
				list = new int[]
				{ 6, 33, 21, 20, 13, 7 };
				softKeyId = 41;
				break;
			case 4:
				TouchInput.cancelPress();
				cursor = 0;
				resetCursor = true;
				iconId = 33;
				// Mode 4 has the same first three entries as mode 18 plus item 46; executeCommand
				// item 33 opens mode 4 from mode 2 and mode 18 from elsewhere.
				list = new int[4];
				list[0] = 17;
				list[1] = 44;
				list[2] = 23;
				list[3] = 46;
				cursor = 0;
				break;
			case 6:
				list = new int[]
				{ 4 };
				break;
			case 8:
				resetCursor = false;
				titleId = 27;
				list = new int[]
				{ 2, 3 };
				break;
			case 9:
				TouchInput.removeDialogZones();
				resetCursor = false;
				iconId = -1;
				list = new int[]
				{ 2, 3 };
				break;
			case 10:
				titleId = 28;
				list = new int[]
				{ 2, 3 };
				break;
			case 11:
				if (stackDepth != 0)
				{
					softKeyId = 41;
				}
				break;
			case 12:
				TouchInput.removeDialogZones();
				resetCursor = false;
				titleId = 31;
				list = new int[]
				{ 2, 3 };
				break;
			case 15:
				// Mode 15 uses icon 21, which moves its rows 40 pixels down in paint and
				// layoutItems.
				itemsDirty = true;
				cursor = 0;
				iconId = 21;
				list = new int[5];
				list[0] = 89;
				list[1] = 90;
				list[2] = 91;
				list[3] = 92;
				list[4] = 93;
				cursor = 0;
				break;
			case 17:
				TouchInput.removeDialogZones();
				resetCursor = false;
				titleId = 46;
				list = new int[]
				{ 2, 3 };
				// Dialog modes 17 and 1 start on the second entry, item 3.
				cursor = 1;
				break;
			case 18:
				cursor = 0;
				iconId = 33;
				list = new int[3];
				list[0] = 17;
				list[1] = 44;
				list[2] = 23;
				cursor = 0;
				break;
			case 1:
				TouchInput.removeDialogZones();
				resetCursor = false;
				titleId = 26;
				list = new int[]
				{ 2, 3 };
				cursor = 1;
				break;
		}
		mode = newMode;
		// items may be null here; paint and update check for that before reading it.
		items = list;
		pending = true;
		idleFrames = 0;
	}

	public static void update()
	{
		// The first update after setupMode only switches the menu on; input is handled from the
		// next frame.
		if (!active)
		{
			if (pending)
			{
				active = true;
				itemsDirty = true;
			}
			return;
		}
		if (pending)
		{
			RenderState.repaintFlags |= 256;
			pending = false;
			// Modes 17 and 9 open on the second entry; every other mode starts at the first.
			if (mode == 17 || mode == 9)
			{
				cursor = 1;
				resetCursor = false;
			}
			else
			{
				cursor = 0;
			}
			itemsDirty = true;
		}
		idleFrames++;
		holdFrames++;
		if (items == null)
		{
			return;
		}
		// The cursor wraps: with 5 items, next from 4 gives 0, and prev from 0 gives 4.
		if (KeyState.isPressed(8196) || nextPressed && TouchInput.released)
		{
			itemsDirty = true;
			nextPressed = false;
			idleFrames = 0;
			cursor++;
			holdFrames = 0;
			if (cursor >= items.length)
			{
				cursor = 0;
			}
			RenderState.repaintFlags |= 256;
			TouchInput.released = false;
			TouchInput.activeZone = null;
		}
		else if (KeyState.isPressed(130) || prevPressed && TouchInput.released)
		{
			itemsDirty = true;
			prevPressed = false;
			idleFrames = 0;
			cursor--;
			holdFrames = 0;
			if (cursor < 0)
			{
				cursor = items.length - 1;
			}
			RenderState.repaintFlags |= 256;
			TouchInput.released = false;
			TouchInput.activeZone = null;
		}
		else if (TouchInput.backRequested)
		{
			TouchInput.backRequested = false;
			itemsDirty = true;
			RenderState.repaintFlags |= 1023;
			if (mode == 3)
			{
				selectFromKey();
			}
			else if (allowsBack())
			{
				popState();
			}
			TouchInput.released = false;
			TouchInput.activeZone = null;
		}
		else if ((keyHeld && TouchInput.released) || TouchInput.selectRequested)
		{
			TouchInput.pressed = true;
			itemsDirty = true;
			// the selection runs once the press has been shown for 300 ms
			if (System.currentTimeMillis() - TouchInput.pressTime > 300L)
			{
				TouchInput.pressed = false;
				TouchInput.selectRequested = false;
				itemsDirty = true;
				keyHeld = false;
				TouchInput.released = false;
				TouchInput.activeZone = null;
				executeCommand(items[cursor], 0);
				RenderState.repaintFlags |= 1023;
				keyHeld = false;
				TouchInput.released = false;
				TouchInput.activeZone = null;
				itemsDirty = true;
			}
		}
		else if (KeyState.isPressed(2064))
		{
			itemsDirty = true;
			executeCommand(items[cursor], 1);
			RenderState.repaintFlags |= 256;
		}
		else if (KeyState.isPressed(520))
		{
			itemsDirty = true;
			executeCommand(items[cursor], -1);
			RenderState.repaintFlags |= 256;
		}
	}

	/**
	 * Back is refused in root mode 2, in mode 12, and while the current screen is 5 or 3.
	 */
	private static boolean allowsBack()
	{
		if (mode != 2 && Screens.current() != 5 && Screens.current() != 3 && mode != 12)
		{
			return true;
		}
		return false;
	}

	/**
	 * Called by paint after the zone layout. In list modes 2, 3 and 15, zones 104 and 105 act as
	 * prev and next arrows, and update picks them up on release. Zone 1 means the touched zone
	 * must be looked up. Any zone from 2 on moves the cursor to that row.
	 */
	private static void handleKeys()
	{
		int zone = TouchInput.zoneId;
		if (mode == 2 || mode == 3 || mode == 15)
		{
			if (TouchInput.zoneId == 104)
			{
				if (TouchInput.released)
				{
					prevPressed = true;
				}
				TouchInput.activeZone = null;
				return;
			}
			if (TouchInput.zoneId == 105)
			{
				if (TouchInput.released)
				{
					nextPressed = true;
				}
				TouchInput.activeZone = null;
				return;
			}
		}
		if (TouchInput.zoneId == 1)
		{
			zone = TouchInput.touchedZone();
		}
		// Only a pointer held down on an item row counts as hover; paint then shifts the selected
		// row by one pixel.
		hoverActive = zone != -1 && zone >= 2 && TouchInput.pointerDown;
		if (zone != -1 && zone >= 2)
		{
			// item zones are registered from id 2 on
			zone -= 2;
			boolean enabled = isItemEnabled(items[zone]);
			// zone is now the visible row, so the list index adds scrollOffset: row 2 at offset 3
			// selects item 5.
			cursor = zone + scrollOffset;
			RenderState.repaintFlags |= 256;
			// A release on an enabled row only sets selectPending.
			if (enabled && TouchInput.released)
			{
				selectPending = true;
			}
		}
	}

	/**
	 * Must match the geometry in paint, because each zone id 2 + row has to cover the row paint
	 * draws. Old row zones are removed first, the scroll window is recomputed, and then the
	 * mode-specific zone sets are rebuilt.
	 */
	public static void layoutItems()
	{
		int fontHeight = 0;
		TouchInput.removeListZones();
		for (int i = 0; i < visibleCount; i++)
		{
			TouchInput.removeZone(2 + i);
			TouchInput.activeZone = null;
		}
		Text.setFont(3);
		fontHeight = Text.getHeight();
		int rowStep = Text.getHeight() + 30;
		int visibleRows = 8;
		if (mode == 3)
		{
			visibleRows = 6;
		}
		// Example: 10 items, 8 rows, scrollOffset 0 and cursor 9 give end 8; the second loop runs
		// twice, leaving scrollOffset 2 and end 10.
		int end = Math.min(scrollOffset + visibleRows, items.length);
		while (cursor < scrollOffset)
		{
			scrollOffset--;
			end--;
		}
		while (cursor >= end)
		{
			scrollOffset++;
			end++;
		}
		// Example: a 20-pixel font gives rowStep 50; 8 rows make 400, a title adds 100, and startY
		// = 320 - 250 = 70. Modes 2, 3 and 4 instead start at 160.
		int blockHeight = rowStep * Math.min(visibleRows, items.length);
		int extra = rowStep * 2;
		if (titleId != -1)
		{
			blockHeight += extra;
		}
		int startY = 320 - blockHeight / 2;
		if (mode == 2)
		{
			startY = 160;
		}
		if (mode == 3)
		{
			startY = 160;
		}
		if (mode == 4)
		{
			startY = 160;
		}
		Text.setFont(3);
		int y = startY;
		if (titleId != -1)
		{
			y += extra;
		}
		y += 8;
		int drawn = 0;
		for (int idx = scrollOffset; idx < end; idx++)
		{
			int id = items[idx];
			String label = itemLabel(id);
			int labelY = y;
			if (iconId == 21)
			{
				labelY += 40;
			}
			Text.getWidth(label);
			// Each zone is 360 pixels wide, from fontHeight + 15 above labelY to 15 below it; with
			// a 20-pixel font, labelY 178 spans 143 to 193.
			TouchInput.addZone(0, labelY - fontHeight - 15, 360, fontHeight + 30, 2 + drawn);
			drawn++;
			y += rowStep;
		}
		visibleCount = drawn;
		// The root menu turns game zones off and menu zones on, then adds the HUD zones and strips
		// the other zone groups.
		if (mode == 2)
		{
			itemsDirty = true;
			TouchInput.menuZonesEnabled = true;
			TouchInput.gameZonesEnabled = false;
			TouchInput.rebuildZones();
			TouchInput.removeHudZones();
			TouchInput.removePauseZones();
			TouchInput.addMenuZones();
			TouchInput.removeScrollZones();
			TouchInput.removeMapZones();
			TouchInput.removeOverlayZones();
			TouchInput.removeActionZones();
			TouchInput.removeListZones();
			Hud.addZones();
			TouchInput.removeArrowZones();
			TouchInput.removeSideZones();
			TouchInput.removeOverlayZones();
		}
		if (mode == 3)
		{
			itemsDirty = true;
			TouchInput.gameZonesEnabled = false;
			TouchInput.rebuildZones();
			TouchInput.removeHudZones();
			TouchInput.removePauseZones();
			TouchInput.menuZonesEnabled = true;
			TouchInput.addMenuZones();
			TouchInput.removeScrollZones();
			TouchInput.removeMapZones();
			TouchInput.removeOverlayZones();
			TouchInput.removeActionZones();
			TouchInput.removeArrowZones();
			TouchInput.removeListZones();
			// Only the mode 3 layout marks the game menu as open.
			Game.menuOpen = true;
			Hud.addZones();
			TouchInput.removeArrowZones();
			TouchInput.removeListZones();
			TouchInput.removeSideZones();
			TouchInput.removeDialogZones();
		}
		if (mode == 15 || mode == 4 || mode == 18)
		{
			itemsDirty = true;
			TouchInput.gameZonesEnabled = false;
			TouchInput.rebuildZones();
			TouchInput.removeScrollZones();
			TouchInput.addMenuZones();
			Hud.addZones();
			TouchInput.removeArrowZones();
			TouchInput.removeOverlayZones();
		}
	}

	/**
	 * Draws the frame, then updates the zones and touch state, so a touch is mapped to the rows
	 * this call has just laid out.
	 */
	public static synchronized void paint(Graphics graphics)
	{
		// A mode with no item list, such as 11, draws nothing.
		if (!active || items == null)
		{
			return;
		}
		if (itemsDirty && drawBackdrop)
		{
			// The backdrop sprite is created on first use and drawn into Engine.bufferGraphics,
			// not into the given graphics.
			if (Assets.backdrop == null)
			{
				Assets.backdrop = SpriteFactory.create(262148, -1);
			}
			Assets.backdrop.drawFrame(Engine.bufferGraphics, 0, 0, 0, 0);
		}
		Text.setFont(3);
		int rowStep = Text.getHeight() + 30;
		int visibleRows = 8;
		if (mode == 3)
		{
			// Mode 3 stops all music on every paint and shows six rows instead of eight.
			Music.stopAll();
			visibleRows = 6;
		}
		int end = Math.min(scrollOffset + visibleRows, items.length);
		// Same window logic as layoutItems; the two must stay identical or the touch zones drift
		// from the drawn rows.
		while (cursor < scrollOffset)
		{
			scrollOffset--;
			end--;
		}
		while (cursor >= end)
		{
			scrollOffset++;
			end++;
		}
		int blockHeight = rowStep * Math.min(visibleRows, items.length);
		int extra = rowStep * 2;
		if (titleId != -1)
		{
			blockHeight += extra;
		}
		int startY = 320 - blockHeight / 2;
		if (mode == 2)
		{
			startY = 160;
		}
		if (mode == 3)
		{
			startY = 160;
		}
		if (mode == 4)
		{
			startY = 160;
		}
		if (iconId == 21)
		{
			startY += 40;
		}
		// Icon and title are redrawn only on dirty frames, when the rows change.
		if (iconId != -1 && itemsDirty)
		{
			Text.setFont(2);
			Text.drawString(graphics, iconId, 180, 65, 3);
		}
		if (titleId != -1 && itemsDirty)
		{
			Text.setFont(3);
			Text.setStyle(1);
			Text.drawString(graphics, titleId, 180, startY + 10, 3);
		}
		Text.setFont(3);
		int y = startY;
		if (titleId != -1)
		{
			y += extra;
		}
		for (int idx = scrollOffset; idx < end; idx++)
		{
			textStyle = 1;
			int id = items[idx];
			String label = itemLabel(id);
			boolean enabled = isItemEnabled(id);
			int rowY = y;
			boolean selected = idx == cursor;
			int frame;
			// The selected row uses frame 10, or 13 while pressed; other rows use frame 8 with
			// style 0.
			if (selected)
			{
				// pressOffset is shared with TouchInput and rewritten for every row, so only the
				// selected row keeps the one-pixel shift.
				TouchInput.pressOffset = TouchInput.pointerDown && hoverActive ? 1 : 0;
				textStyle = 1;
				if (!TouchInput.pressed)
				{
					frame = 10;
				}
				else
				{
					frame = 13;
				}
			}
			else
			{
				TouchInput.pressOffset = 0;
				textStyle = 0;
				frame = 8;
			}
			// the sound item shows the label of the current sound mode
			if (id == 43 || id == 41 || id == 42)
			{
				if (Sound.getMode() == 2)
				{
					label = label;
				}
				else if (Sound.getMode() == 0)
				{
					label = itemLabel(41);
				}
				else if (Sound.getMode() == 1)
				{
					label = itemLabel(42);
				}
				// An unselected sound row uses frame 9 and style 3.
				if (!selected)
				{
					textStyle = 3;
					frame = 9;
				}
				else
				{
					textStyle = 0;
				}
			}
			Text.setStyle(textStyle);
			Assets.buttons.drawFrame(graphics, frame, 5 + TouchInput.pressOffset, rowY - 26 + TouchInput.pressOffset, 0);
			Text.drawString(graphics, label, 180 + TouchInput.pressOffset, rowY - 3 + TouchInput.pressOffset, 3);
			Text.getWidth(label);
			// Gives 0 or 1, changing every two ticks; tick 6 gives 1, so the hint icon shifts one
			// pixel.
			int blink = (Engine.tick >> 1) & 1;
			blinkCounter++;
			if (blinkCounter > 25 && blinkCounter < 42)
			{
				// The hint appears only on the root menu's sound row, until choosing that row
				// clears showHint.
				if ((mode == 2) && (id == 41 || id == 42 || id == 43) && showHint)
					Assets.icons.drawFrame(graphics, 0, 185 + blink + (Text.getWidth(label) >> 1), rowY - 5, 0);
			}
			if (blinkCounter >= 39)
			{
				blinkCounter = 0;
			}
			if (!enabled)
			{
				// The markers sit 24 pixels beyond half the label width on both sides of the
				// centre at 180.
				int offset = (Text.getWidth(label) >> 1) + 24;
				Assets.icons.drawFrame(graphics, 15, 180 + offset, rowY, 0);
				Assets.icons.drawFrame(graphics, 15, 180 - offset, rowY, 0);
				Text.getWidth(label.trim());
			}
			y += rowStep;
		}
		itemsDirty = false;
		// Scroll arrows blink, shown during the first 250 ms of every 500 ms, and only when the
		// list is longer than the window.
		if (System.currentTimeMillis() % 500L < 250L)
		{
			if (items.length > visibleRows)
			{
				Assets.icons.drawFrame(graphics, 10, 180, startY - 3 - 35, 0);
				Assets.icons.drawFrame(graphics, 11, 180, startY - 3 + blockHeight - rowStep + 36, 0);
			}
		}
		// no soft key on these screens
		SoftKeys.draw(graphics, mode == 2 || mode == 3 || mode == 9 || mode == 17 ? -1 : softKeyId, -1, -1, -1);
		// A scroll change remaps zones to items, so it forces a new layout.
		if (lastScrollOffset != scrollOffset)
		{
			lastScrollOffset = scrollOffset;
			needsRedraw = true;
		}
		if (needsRedraw)
		{
			layoutItems();
			needsRedraw = false;
		}
		handleKeys();
		// A set resetCursor puts the cursor on the first entry once, then is cleared.
		if (resetCursor)
		{
			cursor = 0;
			resetCursor = false;
		}
	}

	/**
	 * Every item is reported enabled.
	 */
	private static boolean isItemEnabled(int itemId)
	{
		return true;
	}

	/**
	 * Toggle items show a string for their current state: 17 shows 18 or 19 by music, 23 shows 24
	 * or 25 by Options.enabled, and 44 or 45 shows 44 or 45 by effects; other ids show their own
	 * string.
	 */
	private static String itemLabel(int id)
	{
		String label = Text.getString(id);
		switch (id)
		{
			case 17:
				return Text.getString(Music.isEnabled() ? 18 : 19);
			case 23:
				return Text.getString(Options.enabled ? 24 : 25);
			case 44:
			case 45:
				return Text.getString(Music.isEffectsEnabled() ? 44 : 45);
			default:
				return label;
		}
	}

	/**
	 * Only arg 0 acts; any other value just resets idleFrames. Items 2 and 3, the two entries of
	 * the dialog modes, act according to the current mode, and in mode 9 according to menuItem.
	 */
	private static void executeCommand(int command, int arg)
	{
		idleFrames = 0;
		if (arg != 0)
		{
			return;
		}
		switch (command)
		{
			case 0:
			case 1:
			case 5:
			case 8:
			case 15:
			case 16:
			case 18:
			case 19:
			case 24:
			default:
				new StringBuffer().append("Unknown string index to excecute: ").append(command).toString();
				break;
			case 2:
				if (mode == 1)
				{
					active = false;
					Music.setEnabled(true);
					Screens.show(6);
					TouchInput.restoreGameZones();
				}
				else if (mode == 8)
				{
					active = false;
					Options.enabled = true;
				}
				else if (mode == 10)
				{
					active = false;
				}
				else if (mode == 12)
				{
					active = false;
				}
				else if (mode == 9)
				{
					// menuItem is the command that opened this dialog through openScreen.
					switch (menuItem)
					{
						case 7:
							itemsDirty = true;
							active = false;
							Screens.show(17);
							itemsDirty = true;
							break;
						case 13:
							Music.stop();
							active = false;
							Transition.start(8, 16, 3, true, true);
							Screens.show(14);
							break;
						case 20:
							if (!Game.quickStart)
							{
								Players.select(Players.currentIndex());
								Storage.save(7);
							}
							Transition.start(16, 8, 14, true, true, true, true);
							Screens.show(14);
							active = false;
							break;
						case 29:
							popState();
							// Replaces the dialog with mode 6 on top of the level it covered.
							pushState(6);
							break;
						case 39:
							active = false;
							break;
						default:
							break;
					}
				}
				else if (mode == 17)
				{
					Players.confirmName();
					popState();
					cursor = 0;
				}
				// Both dialog answers end by removing zones 100 and 101 and clearing the touch
				// release and hold flags.
				TouchInput.removeZone(101);
				TouchInput.removeZone(100);
				TouchInput.released = false;
				cursor = 0;
				TouchInput.holdActive = false;
				break;
			case 3:
				if (mode == 1)
				{
					active = false;
					Music.setEnabled(false);
					Screens.show(6);
					TouchInput.restoreGameZones();
				}
				else if (mode == 8)
				{
					active = false;
					Options.enabled = false;
				}
				else if (mode == 10)
					active = false;
				else if (mode == 9)
				{
					switch (menuItem)
					{
						case 39:
							active = false;
							break;
						// Any other dialog is dismissed by returning to the level below, with the
						// cursor reset.
						default:
							resetCursor = true;
							popState();
							break;
					}
				}
				else if (mode == 17)
				{
					resetCursor = true;
					popState();
				}
				TouchInput.removeZone(101);
				TouchInput.removeZone(100);
				TouchInput.released = false;
				TouchInput.holdActive = false;
				break;
			case 4:
				popState();
				break;
			case 6:
				// Resumes the game, then restores the menu zone set, and resumes the HUD if it is
				// waiting.
				selectFromKey();
				TouchInput.removeMenuZones();
				TouchInput.gameZonesEnabled = false;
				TouchInput.rebuildZones();
				TouchInput.menuZonesEnabled = true;
				TouchInput.addMenuZones();
				if (Hud.resumePending)
					Hud.resume();
				break;
			case 7:
				Music.pause();
				itemsDirty = true;
				// Pauses music and asks for confirmation; the answer is handled under item 2 in
				// mode 9 with menuItem 7.
				openScreen(command, 34);
				break;
			case 9:
				TouchInput.removeMenuZones();
				TouchInput.gameZonesEnabled = false;
				TouchInput.rebuildZones();
				active = false;
				Game.quickStart = true;
				Profiles.load(0);
				Transition.start(16, 8, 14, true, true, true, true);
				Screens.show(14);
				break;
			case 10:
			// Both start a game; the transition differs depending on whether the player name is
			// still "PLAYER".
			case 30:
				TouchInput.removeMenuZones();
				TouchInput.gameZonesEnabled = false;
				TouchInput.rebuildZones();
				active = false;
				Game.quickStart = false;
				if (Players.currentPlayerName.equals("PLAYER"))
				{
					Transition.start(15, 8, 4, true, true);
					Screens.show(14);
				}
				else
				{
					Transition.start(19, 8, 4, true, true);
					Screens.show(14);
				}
				break;
			case 11:
				TouchInput.removeMenuZones();
				TouchInput.gameZonesEnabled = false;
				TouchInput.rebuildZones();
				active = false;
				TouchInput.holdActive = false;
				Transition.start(7, 8, 3, true, true);
				Screens.show(14);
				break;
			case 12:
				active = false;
				break;
			case 13:
				openScreen(command, 32);
				break;
			case 14:
				break;
			case 17:
				Music.setEnabled(!Music.isEnabled());
				// When music is switched on, track 0 plays if the first history entry is screen 8,
				// and that time is recorded; otherwise track 14 plays.
				if (Music.isEnabled())
				{
					if (Screens.history[0] == 8)
					{
						Music.play(0, false);
						Players.lastActionTime = System.currentTimeMillis();
					}
					else
						Music.play(14, false);
				}
				break;
			case 20:
				openScreen(command, 31);
				break;
			case 21:
				resetCursor = true;
				TouchInput.holdActive = false;
				itemsDirty = true;
				pushState(15);
				TouchInput.cancelPress();
				break;
			case 22:
				active = false;
				Screens.open(12);
				break;
			case 23:
				Options.enabled = !Options.enabled;
				Storage.save(0);
				break;
			case 29:
				openScreen(29, -1);
				break;
			case 33:
				if (mode == 2)
				{
					pushState(4);
					TouchInput.cancelPress();
				}
				else
				{
					pushState(18);
					resetCursor = true;
					TouchInput.cancelPress();
				}
				break;
			case 35:
				active = false;
				TouchInput.removeMenuZones();
				Screens.open(11);
				break;
			case 36:
				pushState(11);
				break;
			case 37:
				Options.enabled = !Options.enabled;
				break;
			case 41:
			// Choosing the sound item hides the hint for good, saves, and leaves the menu for
			// screen 13.
			case 42:
			case 43:
				TouchInput.holdActive = false;
				showHint = false;
				Storage.save(0);
				Screens.show(13);
				active = false;
				break;
			case 44:
			case 45:
				Music.setEffectsEnabled(!Music.isEffectsEnabled());
				Music.saveSettings();
				break;
			case 46:
				pushState(17);
				break;
			case 89:
				// Items 89 to 93 set menuChoice 0 to 4 and open screen 18.
				active = false;
				Players.menuChoice = 0;
				Screens.open(18);
				TouchInput.cancelPress();
				break;
			case 90:
				active = false;
				Players.menuChoice = 1;
				Screens.open(18);
				TouchInput.cancelPress();
				break;
			case 91:
				active = false;
				Players.menuChoice = 2;
				Screens.open(18);
				TouchInput.cancelPress();
				break;
			case 92:
				active = false;
				Players.menuChoice = 3;
				Screens.open(18);
				TouchInput.cancelPress();
				break;
			case 93:
				active = false;
				Players.menuChoice = 4;
				Screens.open(18);
				TouchInput.cancelPress();
				break;
		}
	}

	/**
	 * Used by item 6 and by back in mode 3: it closes the menu, pauses the game, then plays the
	 * track chosen by Game.state. With the network connected and active, it returns after pausing
	 * unless the state is 2056 or 1280.
	 */
	private static void selectFromKey()
	{
		int track = -1;
		KeyState.clearKeys();
		TouchInput.selectRequested = false;
		TouchInput.backRequested = false;
		active = false;
		Game.pause();
		boolean flag = true;
		if (Network.isConnected() && Network.isActive())
		{
			if(Game.state != 2056 && Game.state != 1280)
				return;
		}
		// Unlisted states leave track at -1 and start no music; flag is true only for 257 and 515.
		switch (Game.state)
		{
			case 256:
				track = 16;
				flag = false;
				break;
			case 257:
				track = 13;
				break;
			case 260:
			case 261:
			case 514:
			case 516:
			case 771:
			case 1027:
			case 2050:
			case 2052:
				track = Game.levelTrack;
				flag = false;
				break;
			case 515:
				track = 13;
				break;
			case 769:
			case 1034:
				track = 16;
				flag = false;
				break;
			case 1030:
				track = 1;
				flag = false;
				break;
			case 1280:
			case 2056:
				track = 2;
				flag = false;
				break;
		}
		if (track != -1)
			Music.play(track, flag);
	}
}

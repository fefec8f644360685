/*
 * Runs a stack-based menu whose options are string ids. ConfigMenu fills the option list, title,
 * subtitle and softkeys for a menu id. Push saves the current id and selection in fixed arrays
 * before opening another menu, and Pop restores them. Update reads one key press per call, moves
 * the wrapping selection or hands fire to ExcecuteMenuString, and Paint draws a scrolling window
 * of the options. Opening a menu only sets a pending flag: the next Update turns the menu on and
 * the one after clears the flag. Initialize must run before Push, Pop or InStack, which index the
 * stack arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu extends MergeDest {
    /**
     * Gates both input handling in Update and drawing in Paint; most actions that leave the menu
     * clear it directly.
     */
    private static boolean m_menuEnabled;
    /**
     * Pending-enable flag set by ConfigMenu; IsEnabled already reports true while it is set,
     * before Update has switched the menu on.
     */
    private static boolean m_menuEnabeInNextUpdate;
    /**
     * Palette of the item being drawn: reset to 1 for each item, 0 for the selected one.
     */
    static int m_currentMenuPalette;
    /**
     * String id of the option that opened confirm menu 9; when the menu's own options are chosen,
     * ExcecuteMenuString switches on this to decide the outcome.
     */
    static int m_confirmIdString;
    static int m_currentId;
    static int m_currentIndex;
    /**
     * Option string ids of the current menu; null for ids that define no options, such as 11, in
     * which case Update stops before reading keys.
     */
    static int[] m_currentStrings;
    /**
     * Optional per-option hint ids, indexed by m_currentIndex, so they must be as long as
     * m_currentStrings; ConfigMenu resets them to null.
     */
    static int[] m_currentSrollHints;
    static int m_currentTitle;
    static int m_currentSubTitle;
    /**
     * Count of saved entries in the three parallel stack arrays; zero means Pop leaves the menu.
     */
    static int m_stackPosition;
    static int[] m_stackIds;
    static int[] m_stackIndexes;
    static int[] m_stackIndexStrings;

    /**
     * Ticks since the selection last changed: Update increments it, and moving, configuring or
     * executing resets it.
     */
    private static int m_currentItemTicksElapsed;
    /**
     * First visible option; Paint shifts it so the selection stays inside the visible window.
     */
    static int m_startIndex;
    /**
     * Drives the scroll position of the hint line in Paint.
     */
    static int m_hintTicksElapsed;
    /**
     * Softkey ids handed to Paint.PaintSoftkeys; -1 means the softkey is not shown.
     */
    static int m_menuOkSoftkey;
    static int m_menuCancelSoftkey;
    /**
     * Cleared for good once option 41 is chosen, which stops the extra icons Paint draws around
     * that option.
     */
    static boolean m_showIGPLabel = true;

    /**
     * Eight slots are allocated, but Push stores only while the position is below 7, so at most
     * seven menus are saved; deeper pushes still open the new menu without saving, so Pop then
     * returns to an older one.
     */
    static void Initialize()
    {
        m_stackIds = new int[8];
        m_stackIndexes = new int[8];
        m_stackIndexStrings = new int[8];
    }

    static boolean IsEnabled()
    {
        if (!m_menuEnabled && !m_menuEnabeInNextUpdate)
        {
            return false;
        }

        return true;
    }

    /**
     * The id, selection and selected string id are saved before m_stackPosition grows, and
     * ConfigMenu runs after, so the new menu sees a non-empty stack and gets cancel softkey 1.
     */
    private static void Push(int id)
    {
        Keys.ClearAll();
        if (m_stackPosition < (m_stackIndexes.length-1))
        {
            m_stackIds[m_stackPosition] = m_currentId;
            m_stackIndexes[m_stackPosition] = m_currentIndex;
            m_stackIndexStrings[m_stackPosition] = m_currentStrings[m_currentIndex];
            m_stackPosition++;
        }
        
        ConfigMenu(id);
    }

    /**
     * ConfigMenu resets the selection to 0, so the saved index must be restored after it. Example:
     * choosing option 33 at index 4 of main menu 2 pushes menu 4, and Pop reopens menu 2 with
     * index 4 selected.
     */
    private static void Pop()
    {
        Keys.ClearAll();
        if(m_stackPosition > 0)
        {
            m_stackPosition--;
            m_currentId = m_stackIds[m_stackPosition];
            ConfigMenu(m_stackIds[m_stackPosition]);
            m_currentIndex = m_stackIndexes[m_stackPosition];
        }
        else
        {
            m_menuEnabled = false;
        }
    }

    /**
     * Push runs first because ConfigMenu resets the subtitle; only then are the subtitle and the
     * confirm source applied.
     */
    private static void PushConfirmMenu(int confirmIdString, int subTitle)
    {
        Push(9);
        m_currentSubTitle = subTitle;
        m_confirmIdString = confirmIdString;
    }

    /**
     * Unforced calls for an id already on the stack only raise the pending flag and leave the
     * current menu untouched. Otherwise ConfigMenu runs while the old depth still holds, so the
     * cancel softkey reflects it, and only then is the stack emptied.
     */
    private static void SetMenu(int id, boolean force)
    {
        Keys.ClearAll();
        if (!force && InStack(id))
        {
            m_menuEnabeInNextUpdate = true;
        }
        else
        {
            ConfigMenu(id);
            m_stackPosition = 0;
        }
    }

    static void SetMenuIndex(int index)
    {
        m_currentIndex = index;
    }

    /**
     * Linear search over the saved ids only, stopping at the first match.
     */
    private static boolean InStack(int id)
    {
        boolean found = false;
        int i = 0;
        
        while(i < m_stackPosition && !found)
        {
            found = (m_stackIds[i] == id);
            i++;
        }
        
        return found;
    }

    /**
     * Always forces, so the menu is rebuilt and the stack emptied even if the id is already
     * stacked.
     */
    static void SetMenu(int id)
    {
        SetMenu(id, true);
    }

    private static void ConfigMenu(int id)
    {
        int[] options = null;
        if (id != 9)
        {
            m_currentTitle = -1;
        }
        // Every menu starts with no subtitle, selection 0, the window at the top and OK softkey 2;
        // the cases below override these.
        m_currentSubTitle = -1;
        m_menuOkSoftkey = -1;
        m_menuCancelSoftkey = -1;
        m_currentIndex = 0;
        m_startIndex = 0;
        m_hintTicksElapsed = 0;
        m_menuOkSoftkey = 2;
        // A cancel softkey appears only when there is a saved menu to return to.
        if (m_stackPosition > 0)
        {
            m_menuCancelSoftkey = 1;
        }
        switch (id)
        {
            case 1:
                m_currentSubTitle = 26;
                options = new int[]{2, 3};
                // Starts with the second option selected.
                m_currentIndex = 1;
                break;

            case 2:
                m_currentTitle = 13;
                // Option 41 is offered only when IGP.IsAvailable; when Phrases.m_phrasesIds is
                // set, the first option becomes 30, which ExcecuteMenuString treats like 10.
                if (IGP.IsAvailable)
                {
                    options = new int[]{10, 9, 11, 41, 33, 21, 35, 7};
                }
                else
                {
                    options = new int[]{10, 9, 11, 33, 21, 35, 7};
                }
                if (Phrases.m_phrasesIds != null)
                {
                    options[0] = 30;
                }
                // The main menu is the root, so the stack is emptied and no cancel softkey is
                // shown.
                m_stackPosition = 0;
                m_menuCancelSoftkey = -1;
                break;

            case 3:
                options = new int[]{6, 33, 20, 21, 13, 7};
                // Shown even with an empty stack; back on this menu resumes play in Update instead
                // of popping.
                m_menuCancelSoftkey = 1;
                break;

            case 4:
                m_currentTitle = 33;
                options = new int[]{17, 42, 23, 44};
                break;

            case 6:
                options = new int[]{4};
                break;

            case 8:
                m_currentSubTitle = 27;
                options = new int[]{2, 3};
                break;

            case 9:
                m_currentTitle = -1;
                options = new int[]{2, 3};
                m_currentIndex = 1;
                break;

            case 10:
                m_currentSubTitle = 28;
                options = new int[]{2, 3};
                break;

            // Defines no options, so m_currentStrings becomes null.
            case 11:
                if (m_stackPosition != 0)
                {
                    m_menuCancelSoftkey = 1;
                }
                break;

            case 12:
                m_currentSubTitle = 31;
                options = new int[]{2, 3};
                break;

            case 17:
                m_currentSubTitle = 44;
                options = new int[]{2, 3};
                m_currentIndex = 1;
                break;

            case 18:
                m_currentTitle = 33;
                options = new int[]{17, 42, 23};
                break;

        }

        // The new menu is committed and marked pending, so it becomes active on the next Update.
        m_currentId = id;
        m_currentStrings = options;
        m_currentSrollHints = null;
        m_menuEnabeInNextUpdate = true;
        m_currentItemTicksElapsed = 0;
    }

    static void Update()
    {
        // Activation costs one call: this call only switches the menu on and reads no keys.
        if (!m_menuEnabled)
        {
            if (m_menuEnabeInNextUpdate)
            {
                m_menuEnabled = true;
            }
            return;
        }
        if (m_menuEnabeInNextUpdate)
        {
            m_menuEnabeInNextUpdate = false;
        }

        // Sets bit 256 of the repaint flags on every active tick, including menus with no options.
        RepaintFlags.m_repaintFlags |= 256;
        m_currentItemTicksElapsed++;
        m_hintTicksElapsed++;
        if (m_currentStrings == null)
        {
            return;
        }

        // down
        if (Keys.IsKeyPressed(8196))
        {
            m_currentItemTicksElapsed = 0;
            
            // Wraps past the end: with two options, index 1 moves to 2, which is not less than 2,
            // so it becomes 0.
            m_currentIndex++;
            m_hintTicksElapsed = 0;
            if (m_currentIndex >= m_currentStrings.length)
            {
                m_currentIndex = 0;
            }
            return;
        }
        // up
        else if (Keys.IsKeyPressed(130))
        {
            m_currentItemTicksElapsed = 0;

            // Wraps before the start: index 0 becomes -1 and then length - 1.
            m_currentIndex--;
            m_hintTicksElapsed = 0;
            if (m_currentIndex < 0)
            {
                m_currentIndex = m_currentStrings.length - 1;
            }
            return;
        }
        // fire / select
        else if (Keys.IsKeyPressed(394240))
        {
            ExcecuteMenuString(m_currentStrings[m_currentIndex], 0);
        }
        // right soft key: back
        else if (Keys.IsKeyPressed(524288))
        {
            // Menu 3 always resumes play; other menus go back only when CanExitMenu allows it,
            // restarting music 0 first while in state 8.
            if (m_currentId == 3)
            {
                Resume();
            }
            else if (CanExitMenu())
            {
                if (StateMachine.GetCurrentState() == 8)
                {
                    SoundThread.PlayMusic(0, false);
                }
                Pop();
            }
            return;
        }
        // right
        else if (Keys.IsKeyPressed(2064))
        {
            // Left and right pass directions 1 and -1, but ExcecuteMenuString returns early for
            // any nonzero direction, so they only reset the item timer.
            ExcecuteMenuString(m_currentStrings[m_currentIndex], 1);
        }
        // left
        else if (Keys.IsKeyPressed(520))
        {
            ExcecuteMenuString(m_currentStrings[m_currentIndex], -1);
        }
        
    }

    /**
     * Back is refused on main menu 2 and on menu 12, and in states 5 and 3.
     */
    private static boolean CanExitMenu()
    {
        if (m_currentId != 2
            && StateMachine.GetCurrentState() != 5
            && StateMachine.GetCurrentState() != 3
            && m_currentId != 12)
        {
            return true;
        }

        return false;
    }

    static void Paint(Graphics g)
    {
        if (!m_menuEnabled)
        {
            return;
        }

        // In state 16 the top 0x95 rows are cleared to black before the menu is drawn.
        if (StateMachine.GetCurrentState() == 16)
        {
            g.setColor(0);
            g.fillRect(0, 0, Paint.SCREEN_WIDTH, 0x95);
        }
        
        Text.SetFont(3);
        // Row height is font height plus line spacing plus 2, and 65 pixels hold the list; with
        // height 10 and spacing 2, rows are 14 and 65 / 14 gives 4 visible options.
        int heightItem = Text.GetHeight() + Text.GetLineSpacing() + 2;
        int displayItems = 65 / heightItem;
        // Exclusive end of the visible window.
        int lastIndex = Math.min(m_startIndex + displayItems, m_currentStrings.length);
        
        // Slides the window until the selection is inside it: with 4 visible, start 0 and index 5,
        // the end 4 moves twice, giving start 2 and end 6. A wrap back to 0 slides it upward the
        // same way.
        while (m_currentIndex < m_startIndex)
        {
            m_startIndex--;
            lastIndex--;
        }
        
        while (m_currentIndex >= lastIndex)
        {
            m_startIndex++;
            lastIndex++;
        }
        
        int height = heightItem * Math.min(displayItems, m_currentStrings.length);
        int subTitleHeight = heightItem * 2;

        if (m_currentSubTitle != -1)
        {
            height += subTitleHeight;
        }

        // The block is centred on y 74, except on main menu 2, where it starts at y 47.
        int y = 74 - (height / 2);
        if (m_currentId == 2)
        {
            y = 47;
        }
        
        // The background extends one row above the first row to cover the subtitle line.
        int bgY = y - heightItem;
        int bgHeight = height + heightItem;
        
        Paint.FillRectAlpha(GameBase.m_g, 0xA0000000, 0, bgY, Paint.SCREEN_WIDTH, bgHeight);
        Paint.GlowHLine(GameBase.m_g, 0, Paint.SCREEN_WIDTH, bgY);
        Paint.GlowHLine(GameBase.m_g, 0, Paint.SCREEN_WIDTH, bgY + bgHeight);

        

        if (m_currentTitle != -1)
        {
            Text.SetFont(2);
            Text.DrawString(g, m_currentTitle, 64, 17, 3);
        }

        if (m_currentSubTitle != -1)
        {
            Text.SetFont(3);
            Text.SetPalette(1);
            Text.DrawString(g, m_currentSubTitle, 64, y, 3);
        }

        Text.SetFont(3);

        int currentHeight = y;
        
        if (m_currentSubTitle != -1)
        {
            currentHeight += subTitleHeight;
        }

        for (int i = m_startIndex; i < lastIndex; i++)
        {
            m_currentMenuPalette = 1;
            int stringId = m_currentStrings[i];
            String menuString = GetMenuString(stringId);
            boolean isMenuUnlocked = IsMenuUnlocked(stringId);
            int itemY = currentHeight;
            boolean isSelected = i == m_currentIndex;
            if (isSelected)
            {
                m_currentMenuPalette = 0;
            }
            Text.SetPalette(m_currentMenuPalette);
            // The option whose text equals string 41 is drawn with palette 0 whether or not it is
            // selected.
            if (menuString.compareTo(Text.GetString(41)) == 0)
            {
                Text.SetPalette(0);
            }

            Text.DrawString(g, menuString, 64, itemY, 3);
            // Bit 1 of the global tick count, so this value toggles between 0 and 1 every two
            // ticks and makes the icons around the selection move by one pixel.
            int blinkValueGlobal = GameBase.m_elapsedTicks >> 1 & 1;
            
            if (isSelected)
            {
                int halfStringWidth = Text.StringWidth(menuString) >> 1;

                // While selected, option 41 on the main menu gets icons 0 and 13 on its sides, and
                // its text is redrawn with a palette that follows the blink value.
                if (m_currentId == 2 && stringId == 41 && m_showIGPLabel)
                {
                    Imgs.m_spriteIcons.PaintFrame(g, 0, (66 + blinkValueGlobal) + (Text.StringWidth(menuString) >> 1), itemY, 0);
                    Imgs.m_spriteIcons.PaintFrame(g, 13, (62 - blinkValueGlobal) - (Text.StringWidth(menuString) >> 1), itemY, 0);
                    Text.SetPalette(blinkValueGlobal);
                    Text.DrawString(g, menuString, 0x40, itemY, 3);
                }
                else
                {
                    Imgs.m_spriteIcons.PaintFrame(g, 12, ((0x40 - halfStringWidth) - 5) + blinkValueGlobal, itemY, 0);
                    Imgs.m_spriteIcons.PaintFrame(g, 12, ((0x40 + halfStringWidth) + 5) - blinkValueGlobal, itemY, 1);
                }
                
            }

            if (m_currentId == 2 && stringId == 41 && m_showIGPLabel && blinkValueGlobal == 0)
            {
                Imgs.m_spriteIcons.PaintFrame(g, 0, (66) + (Text.StringWidth(menuString) >> 1), itemY, 0);
                Imgs.m_spriteIcons.PaintFrame(g, 13, (62) - (Text.StringWidth(menuString) >> 1), itemY, 0);
            }

            if (!isMenuUnlocked)
            {
                int imageLockedOffset = (Text.StringWidth(menuString) >> 1) + 12;
                Imgs.m_spriteIcons.PaintFrame(g, 15, 0x40 + imageLockedOffset, itemY, 0);
                Imgs.m_spriteIcons.PaintFrame(g, 15, 0x40 - imageLockedOffset, itemY, 0);
            }
            
            currentHeight += heightItem;
        }
        
        // The scroll arrows blink on a 500 ms cycle and show for its first 250 ms, only when
        // options lie above or below the window.
        boolean arrowsVisible = (System.currentTimeMillis() % 500L) < 250L;
        
        if (arrowsVisible)
        {
            if (m_startIndex > 0)
            {
                Imgs.m_spriteIcons.PaintFrame(g, 10, 0x40, y - 13, 0);
            }
            if (lastIndex < m_currentStrings.length)
            {
                Imgs.m_spriteIcons.PaintFrame(g, 11, 0x40, ((y + height) - heightItem) + 13, 0);
            }
        }

        String hint = null;
        if (m_currentSrollHints != null)
        {
            Text.SetFont(3);
            hint = GetMenuHint(m_currentSrollHints[m_currentIndex]);
            
            // Hint offset is ticks * 30 / 20 - 10: at tick 0 it is -10, so the text starts 10
            // pixels past the right edge; at tick 20 it is 20. The modulo wraps it once the whole
            // hint plus 16 pixels has scrolled left.
            int offsetTicks = m_hintTicksElapsed;
            offsetTicks = (offsetTicks * 30) / 20;
            offsetTicks -= 10;
            
            if (hint != null)
            {
                g.setColor(0);
                g.fillRect(0, 0x7a, Paint.SCREEN_WIDTH, 12);
                int offsetX = offsetTicks % (Paint.SCREEN_WIDTH + Text.StringWidth(hint) + 0x10);
                Text.SetPalette(0);
                Text.DrawString(g, hint, Paint.SCREEN_WIDTH - offsetX, 128, 6);
            }
        }
        
        Paint.PaintSoftkeys(g, m_menuCancelSoftkey, m_menuOkSoftkey, -1, -1);
    }

    private static boolean IsMenuUnlocked(int stringId)
    {
        return true;
    }

    /**
     * Toggle options show the current setting: 17 shows 18 or 19 by sound state, 23 shows 24 or 25
     * by hint state, and 42 or 43 follow the vibration state.
     */
    private static String GetMenuString(int stringId)
    {
        String tempString = Text.GetString(stringId);
        switch(stringId)
        {
            case 17:
                tempString = Text.GetString(Sound.isEnabled() ? 18 : 19);
                break;

            case 23:
                tempString = Text.GetString(Hints.m_showHints ? 24 : 25);
                break;

            case 42:
            case 43:
                tempString = Text.GetString(Sound.IsVibrationEnabled() ? 42 : 43);
                break;
        }

        return tempString;
    }

    private static String GetMenuHint(int hintId)
    {
        // -1 means no hint; Paint then draws no hint line.
        if (hintId == -1)
        {
            return null;
        }

        String tempString = Text.GetString(hintId);
        switch (hintId)
        {
            case 35:
                tempString = "this is the about";
                break;

        }

        return tempString;
    }

    private static void ExcecuteMenuString(int stringId, int direction)
    {
        m_currentItemTicksElapsed = 0;

        // Only fire, direction 0, acts.
        if (direction != 0)
        {
            return;
        }

        switch (stringId)
        {
            // Options 2 and 3 are the two answers in menus 1, 8, 9, 10, 12 and 17, so their effect
            // depends on m_currentId and, in confirm menu 9, on m_confirmIdString.
            case 2:
                if (m_currentId == 1)
                {
                    m_menuEnabled = false;

                    Sound.SetEnabled(true);
                    StateMachine.SwitchState(6);
                }
                else if (m_currentId == 8)
                {
                    m_menuEnabled = false;
                    Hints.m_showHints = true;
                }
                else if (m_currentId == 10)
                {
                    m_menuEnabled = false;
                }
                else if (m_currentId == 12)
                {
                    m_menuEnabled = false;
                }
                else if (m_currentId == 9)
                {
                    switch (m_confirmIdString)
                    {
                        case 7:
                            m_menuEnabled = false;
                            StateMachine.SwitchState(17);
                            break;
                        
                        case 13:
                            SoundThread.StopMusic();
                            m_menuEnabled = false;
                            Loading.InitLoading(8, 16, 3, true, true);
                            StateMachine.SwitchState(14);
                            break;
                        
                        case 20:
                            if (!Ingame.m_quickPlay)
                            {
                                Game.ClearGameState(Game.GetDifficultyLevel());
                                Store.SaveData(7);
                            }
                            Loading.InitLoading(16, 8, 26, true, true, true);
                            StateMachine.SwitchState(14);
                            m_menuEnabled = false;
                            break;
                        
                        case 29:
                            // The confirm menu is popped first so that menu 6 takes its place on
                            // the stack.
                            Pop();
                            Push(6);
                            break;
                        case 39:
                            m_menuEnabled = false;
                            break;
                        default:
                            break;
                    }
                }
                else if (m_currentId == 17)
                {
                    Game.ResetGame();
                    Pop();
                }
                break;

            case 3:
                if (m_currentId == 1)
                {
                    m_menuEnabled = false;
                    Sound.SetEnabled(false);
                    StateMachine.SwitchState(6);
                }
                else if (m_currentId == 8)
                {
                    m_menuEnabled = false;
                    Hints.m_showHints = false;
                }
                else if (m_currentId == 10)
                {
                    m_menuEnabled = false;
                }
                else if (m_currentId == 12)
                {
                    m_menuEnabled = false;
                }
                else if (m_currentId == 9)
                {
                    // Declining in state 8 restarts music 0, since option 7 paused music before
                    // opening the confirm menu.
                    if (StateMachine.GetCurrentState() == 8)
                    {
                        SoundThread.PlayMusic(0, false);
                    }
                    switch (m_confirmIdString)
                    {
                        case 29:
                            Pop();
                            break;
                        case 39:
                            m_menuEnabled = false;
                            break;
                        default:
                            // By default, declining returns to the menu that opened the confirm
                            // menu.
                            Pop();
                            break;
                    }
                }
                else if (m_currentId == 17)
                {
                    Pop();
                }
                break;

            case 4:
                Pop();
                break;

                
            case 6:
                Resume();
                break;

            case 7:
                Sound.PauseMusic();
                PushConfirmMenu(stringId, 34);
                break;

            case 9:
                m_menuEnabled = false;

                Ingame.m_quickPlay = true;
                Characters.LoadCharacter(0);
                Loading.InitLoading(16, 8, 26, true, true, true);
                StateMachine.SwitchState(14);

                break;

            case 10:
            case 30:
                m_menuEnabled = false;
                Ingame.m_quickPlay = false;
                
                // A player name still equal to "NAME" sends the loading step to target 15; any
                // other name uses 19.
                if (Game.m_playerName.equals("NAME"))
                {
                    Loading.InitLoading(15, 8, 4, true, true);
                    StateMachine.SwitchState(14);
                }
                else
                {
                    Loading.InitLoading(19, 8, 4, true, true);
                    StateMachine.SwitchState(14);
                }

                break;

            case 11:
                m_menuEnabled = false;
                Loading.InitLoading(7, 8, 3, true, true);
                StateMachine.SwitchState(14);
                break;

            case 12:
                m_menuEnabled = false;
                break;

            case 13:
                PushConfirmMenu(stringId, 32);
                break;
                
            case 14:
                break;

            case 17:
                // When sound is turned on, music 0 plays if the bottom of the state stack is state
                // 8, otherwise music 14.
                Sound.SetEnabled(!Sound.isEnabled());
                if (Sound.isEnabled())
                {
                    if (StateMachine.m_stateStack[0] == 8)
                    {
                        SoundThread.PlayMusic(0, false);
                    }
                    else
                    {
                        SoundThread.PlayMusic(14, false);
                    }
                }

                break;

            case 20:
                PushConfirmMenu(stringId, 31);
                break;

            case 21:
                m_menuEnabled = false;
                StateMachine.PushState(18);
                break;

            case 22:
                m_menuEnabled = false;
                StateMachine.PushState(12);
                break;

            case 23:
                Hints.m_showHints = !Hints.m_showHints;
                break;

            case 29:
                PushConfirmMenu(29, -1);
                break;

            case 33:
                // From the main menu it opens menu 4, which adds option 44; from elsewhere it
                // opens menu 18, which has the same options without 44.
                if (m_currentId == 2)
                {
                    Push(4);
                }
                else
                {
                    Push(18);
                }
                break;

            case 35:
                m_menuEnabled = false;
                StateMachine.PushState(11);
               break;

            case 36:
                Push(11);
                break;

            case 37:
                Hints.m_showHints = !Hints.m_showHints;
                break;

            case 41:
                // Clears the IGP label and saves slot 0 before leaving for state 13.
                m_showIGPLabel = false;
                Store.SaveData(0);
                StateMachine.SwitchState(13);
                m_menuEnabled = false;
               break;

            case 42:   
            case 43:               
                // The new vibration state is confirmed with a vibration, and the option's text
                // follows it through GetMenuString.
                Sound.SetVibration(!Sound.IsVibrationEnabled());
                Sound.Vibrate();
                break;

            case 44: 
                Push(17);
                break;

        default:
            break;
        }
    }

    /**
     * Turns the menu off and resumes play, then restarts the music matching Ingame.m_subState.
     * Substates not listed leave the id at -1, so nothing plays, and looping stays on only for 257
     * and 515.
     */
    private static void Resume()
    {
        m_menuEnabled = false;
        Ingame.Resume();
        
        int musicId = -1;
        boolean loop = true;
        
        // While the avatar is host and visible, no music is started, except in substates 2056 and
        // 1280.
        if (Avatar.IsHost() && Avatar.IsVisible() && Ingame.m_subState != 2056 && Ingame.m_subState != 1280)
        {
            return;
        }

        switch (Ingame.m_subState)
        {
            case 256:
                musicId = 14;
                loop = false;
                break;
            case 257:
                musicId = 11;
                break;
            case 260:
            case 261:
            case 514:
            case 516:
            case 771:
            case 1027:
            case 2050:
            case 2052:
                musicId = Ingame.m_lastRandomMusicPlayed;
                loop = false;
                break;
            
            case 515:
                musicId = 11;
                break;
            
            case 769:
            case 1034:
                musicId = 14;
                loop = false;
                break;
            
            case 1030:
                musicId = 1;
                loop = false;
                break;

            case 1280:
            case 2056:
                musicId = 2;
                loop = false;
                break;
        }

        if (musicId != -1)
        {
            SoundThread.PlayMusic(musicId, loop);
        }

    }

    /**
     * Sets the flag directly and skips the pending step, so a menu enabled here reads keys on the
     * very next Update.
     */
    public static void SetEnabled(boolean enabled)
    {
        m_menuEnabled = enabled;
    }
}

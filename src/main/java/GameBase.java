/*
 * Drives the frame loop and input state through static members shared with other classes. Init
 * stores the canvas, Start shows it and launches a thread on it, and Run repaints about every 50
 * ms until Exit clears the loop flag, then tears the app down. PaintBase, given a Graphics,
 * advances the timers, merges key events collected by KeyPressed and KeyReleased into the Keys
 * bitmasks, runs one Game update and keeps an FPS figure.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/////////////////////////////////////////////////////////////////////////////////
/**
 * Game base.
 */
public final class GameBase extends MergeDest
{
    /*
     * Local members
     */
  static GloftCP m_midlet;
  /**
   * Must be set through Init before Start, which casts it to Runnable and runs it on a new thread,
   * so it must implement Runnable or the cast throws.
   */
  static Canvas m_canvas;
  static boolean m_started;
  static boolean m_paused;
  /**
   * Keeps Run looping; only Exit clears it here, which ends the loop and destroys the MIDlet.
   */
  static boolean m_loop;

  static long m_now;
  static long m_elapsedMillis;
  static long m_totalTimeElapsedMillis;
  static long m_lastPaint;

  static int m_fpsCount;
  static int m_fpsCalculated;
  static long m_fpsStartTime;
  /**
   * Milliseconds between FPS recalculations in PaintBase.
   */
  static long m_fpsUpdateInterval = 2000;
  static long m_lastMs;
  static boolean m_showFps;
  static int m_elapsedTicks;
  static Graphics m_g;

  /////////////////////////////////////////////////////////////////////////////
  static void Init(Canvas canvas)
  {
    m_canvas = canvas;
  }

  /////////////////////////////////////////////////////////////////////////////
  static void Start()
  {
    // A second call returns early, so this method starts at most one paint thread.
    if(m_started)
    {
      return;
    }
    m_started = true;
    m_loop = true;

    // Both timers start now, so the first PaintBase measures its frame delta and FPS window from
    // Start rather than from zero.
    m_fpsStartTime = System.currentTimeMillis();
    m_lastMs = System.currentTimeMillis();
    Game.OnStart();

    Display.getDisplay(m_midlet).setCurrent(m_canvas);
    Thread thread = new Thread((Runnable)m_canvas);
    thread.start(); // Start the thread.

  }

    /////////////////////////////////////////////////////////////////////////////
  static void PauseApp()
  {
    m_paused = true;
    Game.m_resumed = false;
    Sound.StopMusic();
  }

    /////////////////////////////////////////////////////////////////////////////
  static void HideNotify()
  {
    PauseApp();
  }

    /////////////////////////////////////////////////////////////////////////////
  static void ShowNotify()
  {
    if(m_paused)
    {
      Game.m_resumed = true;
    }
  }

    /////////////////////////////////////////////////////////////////////////////
  static void Run()
  {
    while(m_loop)
    {
      // Any exception from painting or sleeping is swallowed, so one bad frame does not end the
      // loop.
      try
      {
        long startMS = System.currentTimeMillis();

        m_canvas.repaint();
        m_canvas.serviceRepaints();

        long paintMS = System.currentTimeMillis() - startMS; // Calculate how long it took to paint
        // Pads each frame to about 50 ms: a 12 ms paint sleeps 38 ms, and a paint of 50 ms or more
        // sleeps 0, capping the rate near 20 frames per second.
        long sleepMS = Math.max(0, 50 - paintMS);

        if(sleepMS >= 0)
        {
          try
          {
            Thread.sleep(sleepMS);
          }
          catch(InterruptedException e)
          {
          }
        }

      }
      catch(Exception e)
      {
      }
    }

    // Reached only after Exit clears m_loop; the display is cleared before the MIDlet is
    // destroyed.
    Display.getDisplay(m_midlet).setCurrent(null);
    m_midlet.destroyApp(true);
  }

    // -----------------------------------------------------
  static void PaintBase(Graphics g)
  {
    m_now = System.currentTimeMillis();
    // Frame delta: the time since the previous PaintBase, or since Start for the first frame.
    m_elapsedMillis = m_now - m_lastMs;
    m_lastMs = m_now;
    m_totalTimeElapsedMillis += m_elapsedMillis;
    m_g = g;

    // Restricts drawing to the full screen width and the top 149 rows.
    m_g.setClip(0, 0, Paint.SCREEN_WIDTH, 149);

      // Update input
    Keys.m_keysDown |= Keys.m_keysPressed;

    // Presses gathered since the last frame were OR-ed into m_keysDown just above, so this update
    // sees keys pressed this frame as held.
    m_lastPaint = System.currentTimeMillis();
    Game.Update(StateMachine.GetCurrentState(), 1);


    m_elapsedTicks++;

    if(m_showFps)
    {
        // Draw FPS label
      m_g.setColor(0);
      m_g.fillRect(82, 8, 36, 24);

      m_g.setColor(0xFFFFFF);
      m_g.drawRect(82, 8, 36, 24);
      m_g.setColor(0x00FF00);
      m_g.drawString("" + m_fpsCalculated, 86, 12, 0);
    }

      // Be sure to clear keys before next paint
    Keys.m_keysDown &= ~Keys.m_keysReleased;
    // Keys released this frame were removed from m_keysDown above; zeroing both event masks means
    // each press and release is seen by one update only.
    Keys.m_keysPressed = 0;
    Keys.m_keysReleased = 0;

      // So only one event isn't firing more than once
    ++Keys.m_ticksElapsedSinceLastKeyPress;
    // KeyPressed resets the counter to 0, so m_lastKeyPressed survives paints 1 through 4 after a
    // press and is cleared from the fifth on.
    if(Keys.m_ticksElapsedSinceLastKeyPress != 4)
    {
      if(Keys.m_ticksElapsedSinceLastKeyPress > 4)
      {
        Keys.m_lastKeyPressed = 0;
      }
    }

      // FPS updater
    ++m_fpsCount;
    long fpsms = m_now - m_fpsStartTime;
    if(fpsms > m_fpsUpdateInterval)
    {
      // Frames times 10000 over elapsed ms gives frames per ten seconds: 45 frames over 2250 ms
      // yields 200.
      m_fpsCalculated = (int)(m_fpsCount * 10000 / fpsms);
      m_fpsCount = 0;
      m_fpsStartTime = m_now;
    }
  }

    /**
     * @param keyCode
     * @return Returns the key flag for the given key code, or 0 if the key code is unknown.
     */
  private static int GetKeyFlag(int keyCode)
  {
    // Math.abs maps negative key codes onto the same cases as positive ones. Each nonzero result
    // is a distinct single bit, so flags can be OR-ed into the Keys masks.
    switch(Math.abs(keyCode))
    {
      case Canvas.LEFT:
        return 8;

      case Canvas.RIGHT:
        return 16;

      case Canvas.FIRE:
        return 1048576;

      case Canvas.UP:
        return 2;

      case Canvas.DOWN:
        return 4;

      case Canvas.KEY_STAR:
        return 65536;

      case Canvas.KEY_POUND:
        return 32768;

      case Canvas.KEY_NUM0:
        return 32;

      case Canvas.KEY_NUM1:
        return 64;

      case Canvas.KEY_NUM2:
        return 128;

      case Canvas.KEY_NUM3:
        return 256;

      case Canvas.KEY_NUM4:
        return 512;

      case Canvas.KEY_NUM5:
        return 1024;

      case Canvas.KEY_NUM6:
        return 2048;

      case Canvas.KEY_NUM7:
        return 4096;

      case Canvas.KEY_NUM8:
        return 8192;

      case Canvas.KEY_NUM9:
        return 16384;

      case 11:
        return 2097152;

      case 20:
        return 131072;

      case 21:
        return 524288;

      case 22:
        return 262144;

      default:
      {
        return 0;
      }
    }
  }

  static void KeyPressed(int keyCode)
  {
    // An unknown key gives flag 0, which still resets the tick counter but adds nothing to the
    // mask.
    Keys.m_lastKeyPressed = GetKeyFlag(keyCode);
    Keys.m_ticksElapsedSinceLastKeyPress = 0;
    Keys.m_keysPressed |= Keys.m_lastKeyPressed;
  }

    /////////////////////////////////////////////////////////////////////////////
  static void KeyReleased(int keyCode)
  {
    // Released bits are removed from m_keysDown at the end of the next PaintBase.
    Keys.m_keysReleased |= GetKeyFlag(keyCode);
  }


    /////////////////////////////////////////////////////////////////////////////
  static void Exit()
  {
    // Only stops the loop; Run finishes its current frame, then clears the display and destroys
    // the MIDlet.
    m_loop = false;
  }

  static String m_labelOk;
  static String m_labelCancel;
}
// END OF CLASS GameBase

/////////////////////////////////////////////////////////////////////////////////

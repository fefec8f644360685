import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Static front for MMAPI playback. It holds at most one music Player and one sound-effect Player,
 * and each is closed before it is replaced.
 */
public final class Sound extends MergeDest
{
    private static boolean m_soundEnabled = true;
    private static boolean m_vibrationEnabled = true;

    // Music
    private static Player m_musicPlayer;

    // SFX
    private static Player m_sfxPlayer;

    // KEEP TRACK OF WHICH MUSIC FILE IS CURRENTLY LOADED
    private static int m_musicCurrentId = -1;

    // WHEN MUSIC IS PAUSED, STORE MEDIA TIME
    private static long m_pausedMusicMediaTime;

    // Filenames
    private static String[] m_musicFilenames;
    private static String[] m_sfxFilenames;

    // Track which SFX is currently loaded
    private static int m_lastSFX_index = -1;

    // Indices of the background music tracks in m_musicFilenames
    private static int[] m_bgms =
        {
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10
        };

    static void InitializeMusic()
    {
        // Slots 12 and 13 are never filled and stay null, and LoadPlayerFromFile returns null for
        // a null name.
        m_musicFilenames = new String[15];
        {
            m_musicFilenames[0] = "/m_title.mid";
            m_musicFilenames[1] = "/m_victory.mid";
            m_musicFilenames[2] = "/m_gameover.mid";

            m_musicFilenames[3] = "/m_arpeggio_BGM.mid";
            m_musicFilenames[4] = "/m_disco_BGM.mid";
            m_musicFilenames[5] = "/m_flute_BGM.mid";
            m_musicFilenames[6] = "/m_funny_BGM.mid";
            m_musicFilenames[7] = "/m_jazzy_BGM.mid";
            m_musicFilenames[8] = "/m_rock_n_roll_BGM.mid";
            m_musicFilenames[9] = "/m_rock_BGM.mid";
            m_musicFilenames[10] = "/m_suspense_BGM.mid";

            m_musicFilenames[11] = "/sfx_random_squares.mid";

            m_musicFilenames[14] = "/m_intro.mid";
        }
    }

    /**
     * The result is an entry of m_bgms, so it is always a background-track index into
     * m_musicFilenames.
     */
    static int GetRandomBGM()
    {
        return m_bgms[Utils.NextRandom(0, m_bgms.length)];
    }

    /**
     * The only effect is loaded here and m_lastSFX_index is set to 0, so the first PlaySound(0)
     * reuses this Player instead of loading it again.
     */
    static void InitializeSoundEffects()
    {
        m_sfxFilenames = new String[1];
        {
            m_sfxFilenames[0] = "/sfx_buzzer.mid";
        }

        // Initialize Sound Effects
        m_sfxPlayer = LoadPlayerFromFile(m_sfxFilenames[0]);
        m_lastSFX_index = 0;
    }

    static boolean isEnabled()
    {
        return m_soundEnabled;
    }

    /**
     * Disabling posts stop requests to SoundThread before the flag is cleared. The Players are
     * stopped later on that thread, not during this call.
     */
    static void SetEnabled( boolean enable )
    {
        if ( !enable )
        {
            StopAllSounds();

        }
        m_soundEnabled = enable;
    }

    /**
     * Ignored while sound is disabled. StopMusic closes any previous Player and resets the paused
     * position to 0.
     */
    static void PlayMusic( int musicId, boolean loop )
    {
        if ( !m_soundEnabled )
        {
            return;
        }

        StopMusic();

        // LOAD THE PLAYER
        m_musicPlayer = LoadPlayerFromFile( m_musicFilenames[musicId] );
        if ( loop && m_musicPlayer != null )
        {
            System.out.println("setLoopCount");
            // This is a finite loop count of 30 plays, not endless looping. It is set on a fresh,
            // unstarted Player, before Play.
            m_musicPlayer.setLoopCount( 30 );
        }
        // The id outlives StopMusic so that ResumeMusic can reload the same track.
        m_musicCurrentId = musicId;

        Play( m_musicPlayer );
    }

    static void StopMusic()
    {
        // RESET MEDIA TIME FOR PLAYER
        m_pausedMusicMediaTime = 0;

        if ( m_musicPlayer != null )
        {
            Stop( m_musicPlayer );
            m_musicPlayer = null;
        }
    }

    /**
     * Returns true when sound is disabled. Returns false when no music has been played yet or
     * the track fails to reload or start. A Player closed by StopMusic is reloaded, and because StopMusic zeroed the
     * stored time, it restarts from the beginning.
     */
    static boolean ResumeMusic()
    {
        if ( !m_soundEnabled )
        {
            return true;
        }

        // Check to see if there's a music currently paused
        if ( m_musicCurrentId != -1 )
        {
            try
            {
                if ( m_musicPlayer == null )
                {
                    // RELOAD THE CURRENT MUSIC
                    m_musicPlayer = LoadPlayerFromFile( m_musicFilenames[m_musicCurrentId] );
                }

                // SET MEDIA TIME TO SOUND PAUSED TIME
                try
                {
                    // If seeking is refused, playback starts from wherever the Player currently
                    // is.
                    m_musicPlayer.setMediaTime( m_pausedMusicMediaTime );
                }
                catch ( Exception e )
                {
                    //no problem
                }

                m_musicPlayer.start();
                return true;
            }
            catch ( Exception ex )
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Stops without closing, so the Player stays loaded and the saved time lets ResumeMusic
     * continue from the same point.
     */
    static void PauseMusic()
    {
        if ( m_musicPlayer != null )
        {
            try
            {
                // STORE MEDIA TIME
                m_pausedMusicMediaTime = m_musicPlayer.getMediaTime();
                m_musicPlayer.stop();
            }
            catch ( MediaException ex )
            {
            }
        }
    }

    static void PlaySound( int whichSFX )
    {
        if ( !m_soundEnabled )
        {
            return;
        }

        // Validate
        if ( whichSFX < 0 || whichSFX >= 1 )
        {
            return;
        }

        // No need to reload the player if the sound effect is already loaded
        if ( m_lastSFX_index != whichSFX )
        {
            // Reload!
            StopSound();

            // Load the sound effect and play!
            m_sfxPlayer = LoadPlayerFromFile( m_sfxFilenames[whichSFX] );
            m_lastSFX_index = whichSFX;
        }

        // Sound is already loaded, just not playing currently
        Play( m_sfxPlayer );
    }

    /**
     * Stop closes the Player, so the index is cleared to force a reload on the next PlaySound.
     */
    static void StopSound()
    {
        // Reset!
        m_lastSFX_index = -1;

        Stop( m_sfxPlayer );
    }

    static void StopAllSounds()
    {
        // Stopping goes through the sound thread's request fields rather than touching the Players
        // from the caller's thread.
        SoundThread.StopMusic();
        SoundThread.StopSound();
    }

    static boolean IsVibrationEnabled()
    {
        return m_vibrationEnabled;
    }

    static void SetVibration( boolean enable )
    {
        m_vibrationEnabled = enable;
    }

    static void Vibrate()
    {
        if ( !m_vibrationEnabled )
        {
            return;
        }
        // Vibrates for 500 ms.
        Display.getDisplay( GameBase.m_midlet ).vibrate( 500 );
    }

    /**
     * Returns null for a null name, a missing resource or a failed createPlayer. The content type
     * comes from the file extension and defaults to MIDI. A leading "/" makes the path absolute
     * from the root of the JAR.
     */
    private static Player LoadPlayerFromFile( String resource )
    {
        if ( resource == null )
        {
            return null;
        }

        Player player = null;
        InputStream is = null;
        try
        {
            is = "".getClass().getResourceAsStream( resource );
            if ( is == null )
            {
                return null;
            }

            String contentType;
            if ( resource.endsWith( "wav" ) )
            {
                contentType = "audio/x-wav";
            }
            else if ( resource.endsWith( "amr" ) )
            {
                contentType = "audio/amr";
            }
            else
            {
                contentType = "audio/midi";
            }

            // Create music player
            player = Manager.createPlayer( is, contentType );

            // Realize and prefetch errors are swallowed, so the returned Player may not be
            // prefetched.
            try
            {
                player.realize();
                player.prefetch();
            }
            catch ( Exception e )
            {
                // failures to realize or prefetch are ignored
            }
            return player;
        }
        catch ( Exception ex )
        {
            return null;
        }
        finally
        {
            if ( is != null )
            {
                try
                {
                    is.close();
                }
                catch ( Exception e )
                {
                }
            }
        }
    }

    /**
     * A null Player is ignored and start errors are swallowed, so callers get no failure signal.
     */
    private static void Play( Player player )
    {
        // If null object, just discard command
        if ( player == null )
        {
            return;
        }

        try
        {
            // Start
            player.start();
        }
        catch ( Exception ex )
        {
        }
    }

    /**
     * Stops only a STARTED Player, then always closes it. A closed Player cannot be started again,
     * so callers must drop their reference or reset their index afterwards.
     */
    private static void Stop( Player player )
    {
        // If null object, just discard command
        if ( player == null )
        {
            return;
        }

        try
        {
            // Get player state
            if ( player.getState() == Player.STARTED )
            {
                // Stop only if it's already started
                player.stop();
            }
        }
        catch ( Exception ex )
        {
        }

        try
        {
            player.getState();
        }
        catch ( Exception ex )
        {
        }

        try
        {
            // Close and release from memory
            player.close();
        }
        catch ( Exception ex )
        {
        }
    }
}

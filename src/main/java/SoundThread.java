/**
 * Runs one background thread that carries out audio requests made from other threads. Each request
 * method stores a music id and loop flag, or a sound id, in the static fields and clears the other
 * kind, then calls notifyAll on worker. The worker holds that monitor except while waiting, wakes,
 * and calls Sound to play or stop each kind. Requests need initSoundThread first because they lock
 * worker. shutdownSoundThread sets worker to null, which ends the loop.
 */
public final class SoundThread extends Thread
{
    public static Thread worker;

    public static int soundToPlay = -1;
    public static int musicToPlay = -1;
    public static boolean loopMusic;

    public static void shutdownSoundThread()
    {
        // The old reference is kept because worker is set to null inside the block while the
        // waiting thread still waits on that object.
        Thread thread = worker;
        synchronized ( worker )
        {
            worker = null;
            thread.notifyAll();
        }
    }

    public static void initSoundThread()
    {
        worker = new SoundThread();
        worker.start();
    }

    public final void run()
    {
        runSoundThread();
    }

    public static void PlaySound( int soundId )
    {
        // Clearing musicToPlay makes the worker stop any music before it plays the sound;
        // PlayMusic likewise makes it stop the sound.
        musicToPlay = -1;
        soundToPlay = soundId;
        synchronized ( worker )
        {
            worker.notifyAll();
        }
    }

    public static void PlayMusic( int musicId, boolean loop )
    {
        soundToPlay = -1;
        musicToPlay = musicId;
        loopMusic = loop;
        synchronized ( worker )
        {
            worker.notifyAll();
        }
    }

    /**
     * StopSound and StopMusic both clear both requests, so either one stops music and sound alike.
     */
    public static void StopSound()
    {
        soundToPlay = -1;
        musicToPlay = -1;

        synchronized ( worker )
        {
            worker.notifyAll();
        }
    }

    public static void StopMusic()
    {
        musicToPlay = -1;
        soundToPlay = -1;

        synchronized ( worker )
        {
            worker.notifyAll();
        }
    }

    private static void runSoundThread()
    {
        synchronized ( worker )
        {
            // A caller blocks on this monitor until the worker is back in wait, so its notify
            // cannot be missed while the Sound calls run.
            while ( Thread.currentThread() == worker )
            {
                try
                {
                    worker.wait();
                    if ( worker != null )
                    {
                        Loading.unloadCachedFontModules();
                        // Callers set the requests without the monitor, so each is read once.
                        int music = musicToPlay;
                        int sound = soundToPlay;
                        if ( music != -1 )
                        {
                            Sound.PlayMusic( music, loopMusic );
                        }
                        else
                        {
                            Sound.StopMusic();
                        }
                        if ( sound != -1 )
                        {
                            Sound.PlaySound( sound );
                        }
                        else
                        {
                            Sound.StopSound();
                        }
                    }
                }
                catch ( InterruptedException ex )
                {
                }
            }
        }
    }
}

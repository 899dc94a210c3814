/*
 * Wraps a MIDI resource in a realized Player and keeps its own playing flag. The flag is set both
 * by this class's calls and by the player events it receives as the player's listener. play
 * records whether looping is wanted, and the END_OF_MEDIA event uses that to restart the player.
 * Every player call sits in a try block that swallows exceptions; a failed load is only logged
 * through GameUtils.log.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Manages a MIDI sound and its player.
 *
 */
public class MidiSound implements PlayerListener
{
    /** Whether the sound restarts when it ends. */
    private boolean looping = false;

    /** Whether is playing. */
    public boolean playing = false;

    /** Player. */
    private Player player = null;
    
    public MidiSound(String file)
    {
        try
        {
        	// getResourceAsStream resolves the name relative to this class's package unless it
        	// starts with a slash.
        	InputStream is = getClass().getResourceAsStream(file);
            player = Manager.createPlayer(is, "audio/midi");
            player.addPlayerListener(this);
            player.realize();
        } catch (Exception ex)
        {
        	GameUtils.log("sound : "+file + " create fail.");
        }
    }

    public void rewind()
    {
        try
        {
            if (playing)
            {
                player.stop();
            }
            // The media time is reset even when nothing is playing, so the next start always
            // begins at zero.
            player.setMediaTime(0);
        } catch (Exception ex2)
        {
        }
    }
    
    /**
     * Plays this sound.
     *
     * @param loop True if should loop.
     */
    public void play(boolean loop)
    {
        looping = loop;
        try
        {
            if (playing)
            {
            	// A call with loop true on a playing sound leaves playback running and only
            	// updates the looping flag that END_OF_MEDIA reads. A call with loop false jumps
            	// back to zero and starts again.
            	if (!loop)
            	{
                    player.setMediaTime(0);
                    player.start();
            	}
            }
            else
            {
                player.start();
                playing = true;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Triggered on media player update.
     *
     * @param player Player object instance.
     * @param event  The event.
     * @param data   Provided with event.
     */
    public void playerUpdate(Player player, String event, Object data)
    {
        try
        {
            // Event strings are compared by reference against the PlayerListener constants.
            if (event == PlayerListener.STARTED)
            {
                playing = true;
            }
            else if (event == PlayerListener.END_OF_MEDIA)
            {
                playing = false;
                // The player is stopped at the end, and is started again only if the last play
                // call asked for looping; the STARTED event then sets playing back to true.
                this.player.stop();
                if (looping)
                {
                    this.player.start();
                }
            }
            else if (event == PlayerListener.STOPPED ||
                     event == PlayerListener.ERROR ||
                     event == PlayerListener.DEVICE_UNAVAILABLE ||
                     event == PlayerListener.CLOSED)
            {
                // Any stop, error, lost device or close clears the flag, so later play calls call
                // start again.
                playing = false;
                this.player.stop();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Stops playing this sound.
     */
    public void stop()
    {
        if (playing)
        {
            try
            {
                player.stop();
                playing = false;
            }
            catch (Exception ex)
            {
            }
        }
    }


}

/*
 * Wraps one MIDI resource player: the constructor loads, realizes, sets the loop count and
 * prefetches it, then play, rewind, setVolume and close act on it. Exceptions are caught, so if
 * the player could not be made, play, rewind and setVolume do nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{

    public Player player;

    public MidiPlayer(String midiName, int loopCount)
    {
        try
        {
            // The resource is looked up through the String class, so midiName is a resource path
            // inside the application.
            player = Manager.createPlayer("0".getClass().getResourceAsStream(midiName), "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
            player.prefetch();
        }
        catch(Exception e)
        {
        }

    }

    public void play()
    {
        try
        {
            player.start(); 
        }
        catch(Exception e)
        {
        }

    }

    public void rewind()
    {
        try
        {
            // Stops first if playing, then seeks to the start so the next play begins from the
            // top.
            if(player.getState() == Player.STARTED)
                player.stop(); 

            player.setMediaTime(0);
            
        }
        catch(Exception e)
        {
        }
    }


    public void setVolume(int level)
    {
        try
        {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(level);
        }
        catch(Exception e)
        {
        }
    }

    public void close()
    {
        try
        {
            if(player.getState() == Player.STARTED)
                player.stop();

            player.deallocate();
            player.close();
            // With the reference dropped, later calls on this object throw inside their try blocks
            // and are caught.
            player = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

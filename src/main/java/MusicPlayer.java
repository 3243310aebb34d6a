/*
 * Plays one bundled MIDI track at a time: play stops and releases the current player, then loads
 * the chosen track from /music, sets its volume and starts it. The constructor preloads track 0 so
 * stop has a player to release.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer
{
	/**
	 * Indexes must match mimeTypes; other trackIDs throw before loadTrack's try.
	 */
	static String[] trackFiles = 
	{
		"flash.mid",
		"start.mid",
		"over.mid",
		"rank0.mid",
		"rank1.mid",
		"rank2.mid",
		"rank3.mid"
	};
	static String[] mimeTypes = 
	{
		"audio/midi",
		"audio/midi",
		"audio/midi",
		"audio/midi",
		"audio/midi",
		"audio/midi",
		"audio/midi"
	};
	
	Player player;
	int state = 0;
	int trackIndex = 0;
	
	public MusicPlayer()
	{
		loadTrack(0);
	}
	
	public void loadTrack(int trackID)
	{
		InputStream stream = "".getClass().getResourceAsStream("/music/" + trackFiles[trackID]);
		try
		{
			player = Manager.createPlayer(stream, mimeTypes[trackID]);
			player.realize();
			player.prefetch();
			// Track 1 plays once; -1 loops the others until stopped.
			if (trackID == 1)
				player.setLoopCount(1);
			else
				player.setLoopCount(-1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void play(int trackID)
	{
		if (state == 0)
		{
			stop();
			loadTrack(trackID);
			try
			{
				VolumeControl c = (VolumeControl)((Controllable)player).getControl("VolumeControl");
				if (c != null)
					c.setLevel(30);
				player.start();
			}
			catch (MediaException me) {}
			catch (Exception e) {}
		}
	}
	
	public final void stop()
	{
		// Failures are ignored so loading the next track still goes ahead.
		try
		{
			player.stop();
			player.deallocate();
			player.close();
		}
		catch(Exception e) {}
	}
	
	public final void close()
	{
		player.close();
	}
}

package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI, WAV, AMR 음원을 처리하는 사운드 플레이어
 */
public final class MediaSoundPlayer extends WorkerThread {
	private boolean xWavSupported;
	
	/*methods*/
	
	/**
	 * Set the volume of the media player.
	 */
	public final void setPercent(int percent){
		super.setPercent(percent);
		/*If there is no music*/
		if (currentId == -1) return;
		/*Retrieve the player*/
		Player player;
		// The volume is applied only when a player exists for the active sound.
		if ((player = (Player)getResult()) == null){
			return;
		}
		
		/*Set the volume, where the device offers a control for it*/
		VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
		if (volumeControl != null) volumeControl.setLevel(getPercent());
	}
	
	protected final Object decode(byte[] data){
		byte header = data[0];
		String mimeType = null;	
		switch (header) {
		case 'R': // wav 
			// Some devices list only audio/x-wav, which the constructor detects.
			mimeType = xWavSupported ? "audio/x-wav" : "audio/wav";
			break;
		case 'M':// mid, midi
			mimeType = "audio/midi";
			break;	
		case '#':
			mimeType = "audio/amr";
			break;
		default:
			break;
		}
		
		if(mimeType == null){
			return null;
		}
		
		/* Create the player object from an arry data */
		Player player = null;
		try {	
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			player = Manager.createPlayer(bais, mimeType);
			// The player may read lazily, yet the stream is closed at once; this works for a
			// ByteArrayInputStream because closing it has no effect.
			bais.close();	
		} catch (Exception e) {
			/*if exception, return null*/			
		}
		
		return player;
	}
	
	/**
	 * Realizes and prefetches the player after loading.
	 */
	public final void load(int id){
		super.load(id);
		/*
		 * Retrieve the player and prepare it for playback*/
		Player player = null;
		// A null result throws here and is caught, so loading a failed decode ends quietly.
		try{
			player = (Player) (getResult());
			player.realize();
			try{
				player.prefetch();
			}catch(Exception e){}
		}
		catch(Exception ex){
			return;
		}
	}
	
	protected final void onLoaded(int id){
		 /*Retrieve the player*/
		Player player;
		if ((player = (Player)getResult()) == null)
			return;
		/*
		 * Set the loop count.*/
		try{
			player.setLoopCount(loopCount);
			// Rewinds so that a replayed sound starts from the beginning.
			player.setMediaTime(0L);
		}catch(Exception ex){}
		
		try{
			player.start();
			/*set the volume*/
			VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null) volumeControl.setLevel(getPercent());
			// Marked active only when start succeeds; a failure leaves the previous id in place.
			currentId = id;
		}catch(Exception ex){
			return;
		}
	}
	
	protected final void onCancel(int id){
		if (currentId == -1) return;
		/*
		 * Retrieve the previous player*/
		Player oldPlayer;
		if ((oldPlayer = (Player)getResult()) == null)
			return;
		/*
		 * Stop the player*/
		try{
			if (oldPlayer.getState() == Player.STARTED){
				oldPlayer.stop();
			}
			// Frees prefetched resources before close.
			if(oldPlayer.getState() == Player.PREFETCHED){
				oldPlayer.deallocate();
			}
			oldPlayer.close();
			
			result = null;
		}catch(Exception ex){
			return;
		}
		// Skipped if stopping throws, so the id stays active.
		currentId = -1;
	}
	
	public final void vibrate(int duration){
		Display.getDisplay(AppBase.instance).vibrate(duration);
	}
	
	protected final boolean isBusy(){
		/*
		 * If there's no music, then nothing is playing*/
		if (currentId == -1) return false;
		/*
		 * Retrieve the player*/
		// The player may be closed and cleared by the worker while a caller asks.
		Player player = (Player)getResult();
		if (player != null && player.getState() == Player.STARTED){
			return true;
		}
		return false;
	}
	
	MediaSoundPlayer(){
		String[] contentTypes = Manager.getSupportedContentTypes(null);
		for(int i = 0; i < contentTypes.length; i++){
			if (contentTypes[i].equals("audio/x-wav")){
				xWavSupported = true;
				break;
			}
		}
	}
}

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	
	public static boolean soundEnabled=false;
	
	public static int currentSound=-1;
	private static Player[] players;
	
	private static Player midiPlayer=null;
	private static VolumeControl volumeControl;
	
	public static long lastPlayTime=0L;
	
	public static boolean soundReady=false;

	/**
	 * Sets the music volume, clamped to 0-100.
	 * @param volume volume level
	 */
	public static void setVolume(int volume){
		// Does nothing unless sound is enabled; every VolumeControl found gets the clamped level.
		if(soundEnabled){
			try{
				if(volume<0)volume=0;
				if(volume>100)volume=100;
				Control[] controls = midiPlayer.getControls();
				for (int i = 0; i < controls.length; i++){
					if (controls[i] instanceof VolumeControl){
						volumeControl = (VolumeControl) controls[i];
						volumeControl.setLevel(volume);
					}
				}
			}catch(Exception e){
				Log.log(1,"exception setting volume to " + volume+": "+e);
			}
		}
	}
	
	public static int lastStartedSound=-1;
	
	/**
	 * Plays an sound
	 *
	 * @param index     index
	 * @param delay     unused
	 * @param numLoops  loop count passed to the player
	 * @param volume    Volume setting to start at (0-100)
	 */
	public  synchronized void play(int index, final int delay, int numLoops, int volume) {
	
		System.out.println("PLAY SOUND "+index+"CALLED");
		
		
		if(GameController.musicPlaying){
		
			Log.log(1,"trying to play sound "+index);
		
			try{
				// Same track with a live player resumes it without reloading.
				if(midiPlayer!=null && index==currentSound){
					midiPlayer.start();
				}else{
					if (midiPlayer != null){
						// Stop and close are guarded separately so one failing still lets the
						// other run.
						try{
							midiPlayer.stop();
						}catch(Exception e){}
						try{
							midiPlayer.close();
						}catch(Exception e){}
					}
					midiPlayer = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(GameController.musicFiles[index]), "audio/midi");
					if (midiPlayer != null){
						midiPlayer.realize();
						midiPlayer.setLoopCount(numLoops);
						midiPlayer.start();
						// Volume is applied after start, once the player is realized.
						setVolume(volume);
					}
				}
			}catch(Throwable e){
				Log.log(1,"error playing sound " + index +": "+e);
			}
		}
		// Updated even when music is off.
		GameController.lastUpdateTime=System.currentTimeMillis();
	}
	/**
	 * Stops all sound
	 */
	public synchronized static void stopAll(){
		if (midiPlayer != null){
			try{
				midiPlayer.stop();
				midiPlayer.deallocate();
			}catch(Exception e){
				Log.log(1,"Error stopping sound");
				// Only on failure is the reference dropped, forcing a fresh player next time.
				midiPlayer=null;
			}
		}
		if(players!=null){
			for(int i=0;i<players.length;i++){
				try{
					if(players[i]!=null){
						players[i].stop();
					}
				}catch(Exception e){Log.log(1,"exception stopping sound "+e);}
			}
		}
	}
}

/*
 * Runs the start and exit flow of the MIDlet around VservManager. startApp runs the game only once
 * VservManager.startMainApp is true; until then, the first call builds a config table with the app
 * id and calls showAtStart. startMainApp creates the GameScreen once, starts its thread and shows
 * it. destroyApp calls showAtEnd through showEndAd, and exitApp runs destroyApp before
 * notifyDestroyed.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
	public Display display;
	private GameScreen gameScreen;
	
	
	static Hashtable configHashTable;
	/**
	 * Set by the first startApp call that takes the VservManager path and never cleared here, so
	 * later calls return early until VservManager.startMainApp becomes true.
	 */
	static boolean isStartInstanceRunning = false;

	protected void destroyMainApp(boolean unconditional) {
		showEndAd();
	}
	
	public void showEndAd(){
		String appId = "YOUR_APP_ID";
		
		configHashTable = new Hashtable();
		configHashTable.put("appId",appId);
		VservManager vservManager = new VservManager(this,configHashTable);
		vservManager.showAtEnd();
	}

	protected void pauseMainApp() {
		gameScreen.stopThread();
	}

	protected void startMainApp() {


		display = Display.getDisplay(this);
		try {

			// The screen is built only on the first start, so a resume after pauseMainApp reuses
			// it and only restarts its thread.
			if (gameScreen == null)
			{
				gameScreen = new GameScreen(this);
			}
			
			gameScreen.startThread();
			display.setCurrent(gameScreen);

		} catch (Exception e) {

		}
	}

	protected void pauseApp() {
		// While VservManager.startMainApp is false, pausing does nothing, because startMainApp has
		// not yet created the game screen.
		if(VservManager.startMainApp){
			pauseMainApp();
		}
	}

	protected void destroyApp(boolean unconditional) {
		destroyMainApp(unconditional);
	}
	
	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void constructorMainApp(){
		display = null;
		gameScreen = null;
	}

	protected void startApp()
	{
		if(VservManager.startMainApp ){
			startMainApp();
		}else{
			if(isStartInstanceRunning){
				return;
			}
			isStartInstanceRunning = true;
			String appId = "YOUR_APP_ID";
			
			configHashTable = new Hashtable();
			configHashTable.put("appId",appId);
			VservManager vservManager = new VservManager(this,configHashTable);
			vservManager.showAtStart();
		}
	}
}

import java.util.Hashtable;

/**
 * Stand-in for the Vserv ad SDK, which no registry serves. It shows no ad:
 * the start "ad" hands straight on to the game, the end "ad" shows nothing.
 */
public class VservManager {
	/** Set once the start ad has handed on to the game. */
	public static boolean startMainApp = false;

	private GameMIDlet midlet;

	public VservManager(GameMIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.startMainApp();
	}

	public void showAtEnd() {
	}
}

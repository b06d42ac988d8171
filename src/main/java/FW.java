import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet {

	public static FW fw;

	public FW() {
		fw = this;
	}

	public void startApp() {
		// MIDP calls startApp again after a pause; the game is made and started only once.
		if (M.T != null) {
			return;
		}

		M.T = new M();
		M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
		M.G = M.I.getGraphics();

		Display.getDisplay(this).setCurrent(M.T);

		new Thread(M.T).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}

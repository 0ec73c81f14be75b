/*
 * Entry point that keeps the single instance, its Display and one Platform canvas in statics, and
 * drives the game loop through Platform's lifecycle hooks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	public static final String N = "";
	
	private static Midlet midlet; //midlet instance
	private static Display display; //display
	private static Platform canvas = null; //the canvas having the gameplay
	
	public Midlet() {
			
		midlet = this;
		display = Display.getDisplay(this);		
		canvas = new Platform(this);
		
	}
	
	public static Midlet getMidlet() { return midlet; }
	public static Display getDisplay() { return display; }
	
	public void startApp() {
		
		// The canvas is shown and started only while Platform is not running; a call after
		// pauseApp just resumes the existing loop.
		if (!Platform.running) {
			
			display.setCurrent(canvas);
			canvas.start(display);
			
		}
		
		Platform.active = true; //resume
		Platform.resume(); //restart the game loop if halted in this canvas
		
	}
	
	public void pauseApp() {
		
		Platform.pause(); //pause the game loop		
		
	}
	
	public void destroyApp(boolean unconditional) {
		
		Platform.running = false; //kill the app			

	}
	
}

/*
 * Starts the puzzle application. The constructor builds the main canvas, sets the menu state and
 * reads saved progress. startApp then shows that canvas and starts its thread, while destroyApp
 * stops sounds, the thread and the display. The state constants are read and changed through
 * getCurrState and setCurrState.
 */
package Dalbelio.Fifteen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fifteen extends MIDlet 
{	

	public static final int MIDLET_STATE_MENU 		= 1;
	public static final int MIDLET_STATE_GAME 		= 2;
	public static final int MIDLET_STATE_HIGHSCORE 	= 3;
	public static final int MIDLET_STATE_HELP 		= 4;
	
	private static Record record = new Record();
    private int currState;	
	public SoundEffects sound = new SoundEffects();
	
	private MainCanvas canvas = null;
	
	public Fifteen() 
	{
		canvas = new MainCanvas(this);
		currState = MIDLET_STATE_MENU;
		
		Record.readLastProcess();
	}
	
	public int getCurrState()	{		return currState; 		}
	public void setCurrState(int state)	{	currState = state; 	}	
		
	public void startApp() 
	{
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
    }
    public void pauseApp() 
    {
    }
    public void destroyApp(boolean unconditional) 
    {
		SoundEffects.killAll();
    	canvas.stopThread();	    	
		Display.getDisplay(this).setCurrent(null);
	}
 
	public void quitApp()
	{
        // Runs the same cleanup as a platform shutdown before notifyDestroyed reports that the
        // application has ended.
        destroyApp(true);
        notifyDestroyed();
    }
	
}// end class Fifteen

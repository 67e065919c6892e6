/*
 * Runs the MIDlet lifecycle for one shared MainGame. startApp creates and initialises the game
 * only on its first call and resumes it on every call, pauseApp pauses it, and destroyApp sets
 * BaseGame.gameState to -1 when a game exists. Because the game lives in a static field, later
 * startApp calls resume the same instance instead of building a new one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JMIDlet extends MIDlet
{   public static MainGame  game;
	public JMIDlet() {       	  
    	  try {          	
        	// Class probes; a failed lookup is only logged
        	String cl0 = ""; Class          c0 = (cl0.equals("XConnection") || cl0.equals("XMessage")) ? null : Class.forName(cl0);  
        	String cl12 = ""; Class          c12 = (cl12.equals("XConnection") || cl12.equals("XMessage")) ? null : Class.forName(cl12); 
        	String cl41 = ""; Class          c41 = (cl41.equals("XConnection") || cl41.equals("XMessage")) ? null : Class.forName(cl41);
        	String cl1 = ""; Class          c1 = (cl1.equals("XConnection") || cl1.equals("XMessage")) ? null : Class.forName(cl1);  
        	String cl5 = ""; Class          c5 = (cl5.equals("XConnection") || cl5.equals("XMessage")) ? null : Class.forName(cl5);	 
        	String cl7 = ""; Class          c7 = (cl7.equals("XConnection") || cl7.equals("XMessage")) ? null : Class.forName(cl7);
        	String cl13 = ""; Class          c13  = (cl13.equals("XConnection") || cl13.equals("XMessage")) ? null : Class.forName(cl13); 
        	String cl2 = ""; Class          c2  = (cl2.equals("XConnection") || cl2.equals("XMessage")) ? null : Class.forName(cl2);  
        	String cl8 = ""; Class          c8  = (cl8.equals("XConnection") || cl8.equals("XMessage")) ? null : Class.forName(cl8);  
        	String cl10 = ""; Class          c10  = (cl10.equals("XConnection") || cl10.equals("XMessage")) ? null : Class.forName(cl10);  
        	String cl25 = ""; Class          c25  = (cl25.equals("XConnection") || cl25.equals("XMessage")) ? null : Class.forName(cl25);
        	String cl16 = ""; Class          c16  = (cl16.equals("XConnection") || cl16.equals("XMessage")) ? null : Class.forName(cl16);  
        	String cl3 = ""; Class          c3  = (cl3.equals("XConnection") || cl3.equals("XMessage")) ? null : Class.forName(cl3); 
        	String cl4 = ""; Class          c4  = (cl4.equals("XConnection") || cl4.equals("XMessage")) ? null : Class.forName(cl4); 
        	String cl14 = ""; Class          c14 = (cl14.equals("XConnection") || cl14.equals("XMessage")) ? null : Class.forName(cl14); 
        	String cl6 = ""; Class          c6  = (cl6.equals("XConnection") || cl6.equals("XMessage")) ? null : Class.forName(cl6);  
        	String cl9 = ""; Class          c9  = (cl9.equals("XConnection") || cl9.equals("XMessage")) ? null : Class.forName(cl9);  
        	String cl40 = ""; Class          c40  = (cl40.equals("XConnection") || cl40.equals("XMessage")) ? null : Class.forName(cl40);
        	String cl44 = ""; Class          c44  = (cl44.equals("XConnection") || cl44.equals("XMessage")) ? null : Class.forName(cl44);
        	String cl11 = ""; Class          c11  = (cl11.equals("XConnection") || cl11.equals("XMessage")) ? null : Class.forName(cl11);
			String cl24 = ""; Class          c24  = (cl24.equals("XConnection") || cl24.equals("XMessage")) ? null : Class.forName(cl24);
       	  } catch (final Exception e) { e.printStackTrace(); }  
   }
	public void startApp()
    {   
		// The platform calls startApp at launch and again after each pause, so this null check
		// ensures MainGame is constructed and given init only once.
		if(game == null) { 
			(game = new MainGame(this, Display.getDisplay(this))).init();
		} 
		// This runs on every start, including right after the first init, so the game is resumed
		// even on a fresh launch.
		game.resume();  
    }
	
    public void pauseApp()
    { 
    	// Precondition: startApp must already have set game, because this line has no null check.
    	game.pause(); 
    }
    
    public void destroyApp(boolean unconditional)
    { 
    	if(game != null) {  
    		// The guard skips this when startApp never ran. The unconditional flag is not read,
    		// and the only effect here is a change to the shared static state.
    		BaseGame.gameState = -1; 
    	}
    } 
}

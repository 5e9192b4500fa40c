/*
 * Acts as the one canvas the user sees. It owns the menu, game, high-score and help objects,
 * routes each key to the ones that match the midlet's current state, and paints the current screen
 * into an offscreen image that is then copied to the display. A thread started by startThread
 * requests a full repaint about every 50 ms until stopThread clears gameThread. When the menu
 * starts a new game, the start time is recorded here, and getCurrGameTime measures from it.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements Runnable {
    public int    screenW,screenH;

    /**
     * Start of the current game in milliseconds, set when the menu's first item is chosen.
     */
    private long newgameStartTime;
    private int currGameMove;

    /**
     * Screen-sized back buffer; every paint draws into it and then copies the whole image to the
     * display.
     */
    private Image offscreen;
    private Help     help;
    private Menu      menu;
    private Game      game;
    private HighScore highscore;

    private Fifteen   midlet;

    /**
     * run loops only while this still refers to its own thread, so clearing it or starting another
     * thread ends the old loop at its next check; volatile makes that change visible to the
     * running thread.
     */
    private volatile Thread gameThread = null;

    public MainCanvas(Fifteen m) {
        screenW = getWidth();
        screenH = getHeight();
        midlet = m;
        help = new Help();
        menu = new Menu(m);
        game = new Game(m);
        highscore = new HighScore();
        try {
            offscreen = Image.createImage(screenW,  screenH);
        }
        catch(Exception e) {
            System.out.println(this.getClass().getName() + ": Can't create offscreen");
        }
        currGameMove = 0;
    }

    public void startThread() {
        // A second call replaces gameThread, which ends the earlier thread's loop after its
        // current pass.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void stopThread() {
        // The loop notices this on its next check, which can be after the current wait of up to 50
        // ms runs out.
        gameThread = null;
    }

    /**
     * Logs and returns null when the resource can't be read.
     */
    private Image loadImage(String filename) {
        Image img = null;
        try {
            img = Image.createImage(filename);
        }
        catch (IOException e) {
            System.out.println(this.getClass().getName() + ": Can't load " + filename);
        }
        return img;
    }

    /**
     * Formats the time since newgameStartTime as hh:mm:ss, padding each part to two digits.
     * Example: 3725 s gives s = 5, then x = 62 and m = 2, then x = 1, so the result is 01:02:05.
     * Hours are not wrapped at 24 and take more digits past 99.
     */
    public String getCurrGameTime() {
        String time = "";

        long x = (System.currentTimeMillis()-newgameStartTime) / 1000;

        long s = x%60;
        x = (x - s) / 60;
        long m = x%60;
        x = (x - m)/60;

        if(x < 10) time += "0"+x; else time += ""+x; time += ":";
        if(m < 10) time += "0"+m; else time += ""+m; time += ":";
        if(s < 10) time += "0"+s; else time += ""+s;

        return time;
    }

    protected void keyPressed(int keyCode) {
        // Keys are ignored until the screen objects and the midlet exist.
        if (menu == null || game == null ||midlet == null) return;
        // The state is read once, so a state change made by one branch does not let a later branch
        // handle the same key.
        int midletState = midlet.getCurrState();
        switch(keyCode) {
            case -7: { // right soft key
                // In help, the right soft key turns the page. Past the last page getCurrPage() is
                // -1, and the state goes back to help.getPrevState().
                if(Fifteen.MIDLET_STATE_HELP == midletState) {
                    help.gotoNextPage();
                    if(help.getCurrPage() == -1)
                        midlet.setCurrState(help.getPrevState());
                }
                // In the high-score list, this key opens a help text about the list.
                if(Fifteen.MIDLET_STATE_HIGHSCORE == midletState) {
                    String htext = "";
                    htext += "High score list show to you the best\nresults of passing\neach game stage.\n\n";
                    htext += "Also you can see\nBONUS picture of\nany passed stages\nif you press '5'.";
                    // help.init gets the state help was opened from, here the high-score list.
                    help.init(Fifteen.MIDLET_STATE_HIGHSCORE, htext);
                    midlet.setCurrState(Fifteen.MIDLET_STATE_HELP);
                }
                // In a game, the text depends on whether a finished stage is on show, a demo is
                // running, or the user is playing; each one returns to the game when help is left.
                if(Fifteen.MIDLET_STATE_GAME == midletState) {
                        if(game.isPassedGame()) {
                            String htext = "";
                            htext += "%Congradulations !\n\nYou already pass\nthis stage and now you can see it's\nBONUS picture.";
                            help.init(Fifteen.MIDLET_STATE_GAME, htext);
                            midlet.setCurrState(Fifteen.MIDLET_STATE_HELP);
                        }
                        else if(game.isDemoMode()) {
                            String htext = "";
                            htext += "This mode demonst-rate you all steps\nof last passed\ngame.\n\nIt let understand\nyou how to playing successfully.^";
                            help.init(Fifteen.MIDLET_STATE_GAME, htext);
                            midlet.setCurrState(Fifteen.MIDLET_STATE_HELP);
                        }
                        else {
                            String htext = "";
                            htext += "You can move num-\nber only if it sta-\nnds near the free\ncell, using keys:\n\n";
                            htext += "%%2 to move UP\n%%8 to move DOWN\n%%4 to move LEFT\n%%6 to move RIGHT^";
                            htext += "Starting by putting '1' in the top left\ncorner of the board and so on to '15'.\n\n";
                            htext += "If you sort it all,\nnumbers hide off\nand you can see\n the BONUS picture!^";
                            help.init(Fifteen.MIDLET_STATE_GAME, htext);
                            midlet.setCurrState(Fifteen.MIDLET_STATE_HELP);
                        }
                }
                break;
            }
            // The left soft key goes back: one page in help, or to the menu from a game or the
            // list. In the menu it chooses the highlighted item, as select does.
            case -6: { // left soft key
                if(Fifteen.MIDLET_STATE_HELP == midletState) {
                    // On the first page it leaves help for the state help was opened from.
                    if(help.getCurrPage() != 0)
                        help.gotoPrevPage();
                    else
                        midlet.setCurrState(help.getPrevState());
                }
                if(Fifteen.MIDLET_STATE_GAME == midletState) {
                    midlet.setCurrState(Fifteen.MIDLET_STATE_MENU);
                }
                if(Fifteen.MIDLET_STATE_HIGHSCORE == midletState) {
                    midlet.setCurrState(Fifteen.MIDLET_STATE_MENU);
                }
                if(Fifteen.MIDLET_STATE_MENU == midletState) {
                    // menu.pressItem has already switched the midlet state for the item, and the
                    // returned index picks which screen to prepare.
                    int item = menu.pressItem();
                    // The game clock starts after newGame has set up the board.
                    if(item == 0) { game.newGame(); newgameStartTime = System.currentTimeMillis(); }
                    if(item == 1) game.showGameDemo();
                    // Loads the saved scores before the list is painted.
                    if(item == 2) highscore.init();
                    if(item == 3) {
                        String htext = "";
                        htext += "FIFTEEN is a classic puzzle game invent-ed by Samuel Lloyd in 1876.\n\n";
                        htext += "The core of the\ngame is to sort a\nnumbers in ascend-ing order.^";
                        htext += "Starting by putting '1' in the top left\ncorner of the board and so on to '15'.\n\n";
                        htext += "If you sort it all,\nnumbers hide off\nand you can see\n the BONUS picture!^";
                        htext += "You can move num-\nber only if it sta-\nnds near the free\ncell, using keys:\n\n";
                        htext += "%%2 to move UP\n%%8 to move DOWN\n%%4 to move LEFT\n%%6 to move RIGHT^";
                        htext += "Thank you for inte-rest of our game!\nIf you have any qu-estions, please visit our site for more contact information\n%%www.puzzlesoft.example\n%(C) PuzzleSoft, 2003^";
                        // pressItem has already switched to help, and the menu is passed as the
                        // state to return to.
                        help.init(Fifteen.MIDLET_STATE_MENU, htext);
                    }
                }
                break;
            }
            case -5: // select key
            // The select key and key 5 share this branch.
            case KEY_NUM5: {
                if(Fifteen.MIDLET_STATE_MENU == midletState) {
                    int item = menu.pressItem();
                    if(item == 0) { game.newGame(); newgameStartTime = System.currentTimeMillis(); }
                    if(item == 1) game.showGameDemo();
                    if(item == 2) highscore.init();
                    if(item == 3) {
                        String htext = "";
                        htext += "FIFTEEN is a classic puzzle game invent-ed by Samuel Lloyd in 1876.\n\n";
                        htext += "The core of the\ngame is to sort a\nnumbers in ascend-ing order.^";
                        htext += "Starting by putting '1' in the top left\ncorner of the board and so on to '15'.\n\n";
                        htext += "If you sort it all,\nnumbers hide off\nand you can see\n the BONUS picture!^";
                        htext += "You can move num-\nber only if it sta-\nnds near the free\ncell, using keys:\n\n";
                        htext += "%%2 to move UP\n%%8 to move DOWN\n%%4 to move LEFT\n%%6 to move RIGHT^";
                        htext += "Thank you for inte-rest of our game!\nIf you have any qu-estions, please visit our site for more contact information\n%%www.puzzlesoft.example\n%(C) PuzzleSoft, 2003^";
                        help.init(Fifteen.MIDLET_STATE_MENU, htext);
                    }
                }
                if(Fifteen.MIDLET_STATE_HIGHSCORE == midletState) {
                    // Only a stage with a score opens: it is shown through game.showPassedGame,
                    // and the state switches to the game.
                    int stage = highscore.pressItem();
                    if(stage != -1) {
                        game.showPassedGame(stage);
                        midlet.setCurrState(Fifteen.MIDLET_STATE_GAME);
                    }
                }
                break;
            }
            case -4: // right arrow
            // Tile moves apply only in a game that is not a demo; the left and right keys do
            // nothing on other screens.
            case KEY_NUM6: {
                if(Fifteen.MIDLET_STATE_GAME == midletState && !game.isDemoMode())
                    game.moveRIGHT();
                break;
            }
            case -3: // left arrow
            case KEY_NUM4: {
                if(Fifteen.MIDLET_STATE_GAME == midletState && !game.isDemoMode())
                    game.moveLEFT();
                break;
            }
            case -2: // down arrow
            case KEY_NUM8: {
                if(Fifteen.MIDLET_STATE_GAME == midletState && !game.isDemoMode())
                    game.moveDOWN();
                // Down and up also move the highlight in the menu and in the high-score list.
                if(Fifteen.MIDLET_STATE_MENU == midletState) menu.gotoDownItem();
                if(Fifteen.MIDLET_STATE_HIGHSCORE == midletState) highscore.gotoDownItem();
                break;
            }
            case -1: // up arrow
            case KEY_NUM2: {
                if(Fifteen.MIDLET_STATE_GAME == midletState && !game.isDemoMode())
                    game.moveUP();
                if(Fifteen.MIDLET_STATE_MENU == midletState) menu.gotoUpItem();
                if(Fifteen.MIDLET_STATE_HIGHSCORE == midletState) highscore.gotoUpItem();
                break;
            }
        }
    }

    /**
     * Runs a fixed-rate loop in which each pass requests a full repaint and then waits for what is
     * left of 50 ms. If a pass takes 50 ms or more, the next pass starts at once. The loop ends
     * when gameThread no longer refers to this thread, or when the thread is interrupted.
     */
    public void run() {
        long  startTime;
        long  ellapsedTime;
        long  millsPerTick = 50L;
        Thread currThread = Thread.currentThread();
        try {
            while (currThread == gameThread) {
                // Get the ellapsed time
                startTime = System.currentTimeMillis();
                // Process a game loop
                repaint(0,0,screenW,screenH);
                ellapsedTime = System.currentTimeMillis() - startTime;
                // Wait for the next tick
                if (ellapsedTime < millsPerTick)
                    synchronized (this) {
                        // wait needs this object's monitor, which the synchronized block holds; it
                        // returns once the rest of the tick has passed.
                        wait(millsPerTick - ellapsedTime);
                    }
            } // End while
        } catch (InterruptedException ie) {}
    } // End run()

    /**
     * Paints only the screen for the current state. An unmatched state leaves the buffer as it
     * was, and the buffer is still copied.
     */
    protected void paint(Graphics g) {
        // Graphics for the back buffer is taken again on every paint.
        Graphics grp = offscreen.getGraphics();

        switch(midlet.getCurrState()) {
            case Fifteen.MIDLET_STATE_MENU: menu.paint(grp); break;
            case Fifteen.MIDLET_STATE_GAME: game.paint(grp); break;
            case Fifteen.MIDLET_STATE_HIGHSCORE: highscore.paint(grp); break;
            case Fifteen.MIDLET_STATE_HELP: help.paint(grp); break;
        }
        g.drawImage(offscreen,0,0,Graphics.LEFT | Graphics.TOP);
    }
} // End MainCanvas.java

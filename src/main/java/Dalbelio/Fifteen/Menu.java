/*
 * Handles the main menu's five items: moving the highlight, choosing an item, and painting. Moving
 * wraps between 0 and 4 with a step sound. pressItem switches the midlet to the screen for the
 * chosen item when it is in the menu state, or ends the midlet on the last item, and returns the
 * index so the caller can prepare that screen. paint draws the background and then the highlighted
 * item's image on its row.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends FullCanvas {
    private Image imgBg;
    private Image imgItem[];

    /**
     * Top y of each item's highlight image, one entry per item.
     */
    private int itemHPos[] = {107,123,139,155,171};
    private int screenW = getWidth();
    private int screenH = getHeight();
    /**
     * Index of the highlighted item, 0 to 4.
     */
    private int currItem;

    private Fifteen midlet;

    public Menu(Fifteen m) {
        midlet = m;
        currItem = 0;
        imgBg = loadImage("/first.png");
        if(imgBg == null) {

        }
        imgItem = new Image[5];
        for(int i = 0; i < 5; i++) {
            imgItem[i] = loadImage("/item" + (i+1) + ".png");
            if(imgItem[i] == null) {
            }
        }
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

    public void gotoUpItem() {
        currItem--;
        if(currItem < 0) currItem = 4;
        SoundEffects.sndMenuStep();
    }

    public void gotoDownItem() {
        currItem++;
        if(currItem > 4) currItem = 0;
        SoundEffects.sndMenuStep();
    }

    /**
     * Returns -1 when there is no midlet. Items 0 and 1 both switch to the game state, and the
     * caller tells them apart by the returned index.
     */
    public int pressItem() {
        if (midlet == null) return -1;
        switch(currItem) {
            case 0: {
                if(Fifteen.MIDLET_STATE_MENU == midlet.getCurrState())
                    midlet.setCurrState(Fifteen.MIDLET_STATE_GAME);
                break;
            }
            case 1: {
                if(Fifteen.MIDLET_STATE_MENU == midlet.getCurrState())
                    midlet.setCurrState(Fifteen.MIDLET_STATE_GAME);
                break;
            }
            case 2: {
                if(Fifteen.MIDLET_STATE_MENU == midlet.getCurrState())
                    midlet.setCurrState(Fifteen.MIDLET_STATE_HIGHSCORE);
                break;
            }
            case 3: {
                if(Fifteen.MIDLET_STATE_MENU == midlet.getCurrState())
                    midlet.setCurrState(Fifteen.MIDLET_STATE_HELP);
                break;
            }
            // The last item destroys the midlet and returns 0 without the ok sound.
            case 4: {
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                return 0;
            }
        }
        SoundEffects.sndMenuOk();
        return currItem;
    }

    protected void paint(Graphics g) {
        g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The highlight image is drawn at x 0 on top of the background.
        g.drawImage(imgItem[currItem], 0, itemHPos[currItem], Graphics.TOP | Graphics.LEFT);
    }
}

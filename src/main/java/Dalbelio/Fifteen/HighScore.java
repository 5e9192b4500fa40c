/*
 * Shows one score row per stage for Game.MAX_GAME_LEVEL stages and lets the user move a highlight
 * over the stages that have a score. init reloads saved progress through Record.readLastProcess,
 * steps the highlight forward lastLevel+1 times, and then sets maxItem to the count of leading
 * stages whose score is not -1, so init has to run before the list is used. The move methods wrap
 * within maxItem, and pressItem returns the highlighted stage only when it has a score. paint
 * draws the background, the highlight image for the current stage, and for each row either the
 * score or a grey placeholder.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScore extends FullCanvas {
    private Image imgBg;
    private Image imgItem[];
    private Font font;

    /**
     * Top y in pixels of each row, indexed by stage; paint reads one entry per stage, so there
     * must be at least Game.MAX_GAME_LEVEL entries.
     */
    private int itemHPos[] = {30,47,64,80,96,112,128,144,160};
    private int currItem = 0;

    /**
     * Count of leading stages with a recorded score, set by init and used as the wrap bound for
     * the highlight.
     */
    private int maxItem;

    public HighScore() {
        font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        imgBg = loadImage("/hs.png");
        if(imgBg == null) {

        }
        imgItem = new Image[Game.MAX_GAME_LEVEL];
        for(int i = 0; i < Game.MAX_GAME_LEVEL; i++) {
            imgItem[i] = loadImage("/st" + (i+1) + ".png");
            if(imgItem[i] == null) {
            }
        }
    }

    /**
     * Logs the name to standard output and returns null when the resource can't be read, rather
     * than throwing.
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

    public void init() {
        Record.readLastProcess();
        // These steps run before maxItem is recomputed below, so they wrap against the previous
        // count; on the first call maxItem is 0 and every step lands back on 0.
        for(int i = 0; i < Record.lastLevel+1; i++) gotoDownItem();
        
        maxItem = Game.MAX_GAME_LEVEL;
        for(int i = 0; i < Game.MAX_GAME_LEVEL; i++) {
            // Stops at the first stage still holding -1, so the highlight covers only the stages
            // before the first gap. Example: scores 120, 90, -1, 300 give maxItem 2.
            if(Record.gameprocs[i].scores == -1) {
                maxItem = i;
                break;
            }
        }
    }

    public void gotoUpItem() {
        currItem--;
        // Wraps from the top to the last scored stage; when no stage has a score, maxItem-1 is -1
        // and the next check puts the highlight on index 8.
        if(currItem < 0) currItem = maxItem-1;
        if(currItem < 0) currItem = 8;
        SoundEffects.sndMenuStep();
    }

    public void gotoDownItem() {
        currItem++;
        // With maxItem 0 this always lands on 0.
        if(currItem > maxItem-1) currItem = 0;
        SoundEffects.sndMenuStep();
    }

    public int pressItem() {
        // An unscored stage gives -1 and no sound.
        if(Record.gameprocs[currItem].scores != -1) {
            SoundEffects.sndMenuOk();
            return currItem;
        }
        else return -1;
    }

    protected void paint(Graphics g) {
        g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(imgItem[currItem], 10, itemHPos[currItem], Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < Game.MAX_GAME_LEVEL; i++) {
            if(Record.gameprocs[i].scores != -1)
                drawStatStr(g, ""+Record.gameprocs[i].scores, itemHPos[i]+2);
            else drawGrayStr(g, "-----", itemHPos[i]+2);
        }
    }

    /**
     * Draws each character twice, a yellow copy one pixel down and right and then a pink copy on
     * top, as a shadow. The start x is 110 shifted by (45 - 10*length)/2; for a 3-digit score that
     * is 110 + 15/2 = 117. Each character advances by its width (6 for a space) plus 3, and past x
     * 160 the text wraps to x 10, font height + 5 pixels lower.
     */
    private void drawStatStr(Graphics g, String str, int y) {
        g.setFont(font);
        int xPos = 110;
        xPos +=     (45-str.length()*10)/2;
        int strN = str.length();
        for (int i = 0; i < strN; i++) {
            String ch = str.substring(i, i + 1);
            if (ch.compareTo(" ") == 0 && xPos == 10) continue;
            g.setColor(255, 255, 10);
            g.drawString(ch, xPos + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 150, 150);
            g.drawString(ch, xPos, y, Graphics.TOP | Graphics.LEFT);
                        if (ch.compareTo(" ") == 0) xPos += 6;
              else xPos += font.stringWidth(ch);
            xPos += 3;
            if(xPos > 160) {
                y += font.getHeight(); y += 5;
                xPos = 10;
            }
        }
    }
    /**
     * Uses the same character loop with a dark grey shadow under light grey, starting at x 105
     * without centring and adding 6 after each character; a newline character draws nothing and
     * moves to x 10 on the next line.
     */
    private void drawGrayStr(Graphics g, String str, int y) {
        g.setFont(font);
        int xPos = 105;
        int strN = str.length();
        for (int i = 0; i < strN; i++) {
            String ch = str.substring(i, i + 1);
            if (ch.compareTo(" ") == 0 && xPos == 10) continue;

                        if( ch.compareTo("\n") == 0 ) {
                            y += font.getHeight(); y += 5;
                            xPos = 10;
                            continue;
                                                } else {
                g.setColor(50, 50, 50);
                g.drawString(ch, xPos + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(200, 200, 200);
                g.drawString(ch, xPos, y, Graphics.TOP | Graphics.LEFT);
                            if (ch.compareTo(" ") == 0) xPos += 6;
                  else xPos += font.stringWidth(ch);
                xPos += 6;
                                if( xPos > 160 ) {
                    y += font.getHeight(); y += 5;
                    xPos = 10;
                }
                        }
        }
    }
}

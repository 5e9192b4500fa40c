/*
 * Shows help text page by page on a full-screen canvas. init splits the text at '^' characters
 * into pages and remembers the state to return to, and gotoPrevPage and gotoNextPage move the page
 * index. paint draws the current page over the background, wrapping lines by pixel width.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Help  extends FullCanvas
{
    private Image imgBg;
    private Font font;	    
    private Vector pages;    			
	private int prevMidletState;
	private int currPage;
	
    public Help()
	{
		pages = new Vector();				
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);	        
        imgBg = loadImage("/help.png");		
        if(imgBg == null){}						        
    }	
						
	private Image loadImage(String filename)
    {
    	Image img = null;
        try
        {
        	img = Image.createImage(filename);
        }
        catch(IOException e)
        {
            System.out.println(this.getClass().getName() +
            	": Can't load " + filename);
        }
            
        return img;
    }
	
	/**
	 * Text after the last '^' is dropped, unless the text has no '^' at all, in which case the
	 * whole text becomes one page; e.g. "A^B^C" yields the pages A and B.
	 */
	public void init(int state, String newText)
	{
		String page = "";		
		pages.removeAllElements();

		//calc number of pages
		for(int i = 0; i < newText.length(); i++)
		{
			if(newText.charAt(i) == '^') 
			{
				pages.addElement(page);
				page = "";				
			}
			else page += newText.charAt(i);
		}
		
		if(pages.size() == 0)
			pages.addElement(newText);
							
		prevMidletState = state;
		currPage = 0;
	}

	public int getPrevState()	{		return prevMidletState;		}
	public int getCurrPage()	{		return currPage;			}
	
    /**
     * Stops at the first page instead of going below 0.
     */
    public void gotoPrevPage()
    {
    	currPage--;
    	if(currPage < 0) currPage = 0;
    	SoundEffects.sndMenuStep();
    }
    
    public void gotoNextPage()
    {
    	currPage++;
    	// Stepping past the last page sets -1, which callers see through getCurrPage.
    	if(currPage > pages.size() - 1) currPage = -1;
    	SoundEffects.sndMenuStep();
    }            
    
    protected void paint(Graphics g)
    {
    	g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);    	
    	    	        	    	        	
		// currPage must be a valid index here, because elementAt(-1) throws.
		drawStatStr(g, (String)pages.elementAt(currPage));
    }
    
	/**
	 * Renders one character at a time from x 10, y 30: spaces at the start of a line are skipped
	 * and '\n' starts a new line. '%' prints as a space that is not skipped. Past x 160 the text
	 * wraps, and each line is the font height plus 3 pixels.
	 */
	private void drawStatStr(Graphics g, String text)
	{
		g.setFont(font);
		int xPos = 10;
		int y = 30;
		for(int i = 0; i < text.length(); i++)
		{
			String ch = text.substring(i, i + 1);
			if((ch.compareTo(" ") == 0) && (xPos == 10)) continue;			
			if(ch.compareTo("\n") == 0)
			{
				y += font.getHeight();
				y += 3;
				xPos = 10;
				continue;
			}
			if(ch.compareTo("%") == 0) ch = " ";
				
			g.setColor(200, 200, 0);
			g.drawString(ch, xPos + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			
			g.setColor(255, 255, 10);
			g.drawString(ch, xPos, y, Graphics.TOP | Graphics.LEFT);
						
			if(ch.compareTo(" ") == 0) xPos += 4;			
			else xPos += font.stringWidth(ch);				
			xPos += 3;			
									
			if(xPos > 160) 
			{
				y += font.getHeight();
				y += 3;
				xPos = 10;				
			}				
		}
	}		    	    
}

/*
 * Runs a 4x4 sliding puzzle on a full-screen canvas, where cellMap holds the tile at each position
 * and 15 marks the empty slot. The four move methods slide a neighbouring tile into that slot,
 * count the move and append a direction code 0-3 to the current level's process record. newGame
 * shuffles a board and saves it as that record's start; showGameDemo restores that start, and
 * paint replays the stored moves one by one. paint checks for a solved board on every frame,
 * scores it once, then animates gameoverOffset until the next game starts.
 */
package Dalbelio.Fifteen;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas
{
	/**
	 * Tile value stored in cellMap for the empty slot; a solved board holds it at index 15, since
	 * isGameOver requires cellMap[i] == i everywhere.
	 */
	public final int EMPTY_CELL	= 15;
	
	/**
	 * Number of levels, one background picture each: level indexes 0..8 pick bg1.png..bg9.png, and
	 * updateRecords wraps back to 0 after the last.
	 */
	public static final int MAX_GAME_LEVEL	= 9;
	
    private Image imgBg;
    private Image imgCells;
	private Image imgBuffCell;
	private Image[] imgPics;
	/**
	 * 16 tiles of 40x40 cut from cells.png in row-major order, tile i taken from column i%4 and
	 * row i/4.
	 */
	private Image[] imgNumCell;
	/**
	 * The current level's picture cut into 16 pieces of 40x40 by board position; initGame rebuilds
	 * it for each level.
	 */
	private Image[] imgPicCell;
    /**
     * Board of 16 positions in row-major order (index = row*4 + column); each entry is a tile
     * number 0..15 that also indexes imgNumCell.
     */
    private int[] cellMap;
    
    private Random rand;
    private Font font;	
	private int Down;		
	
	private boolean showDemoMode;
	private boolean showFinalText;
	private boolean showPassedGame;
	
	private int currGameSecs;	
	private int currGameMove;
	/**
	 * Index of the empty slot; the move methods keep it equal to the position that holds
	 * EMPTY_CELL.
	 */
	private int currEmptyPos;
	private int currGameScores;
	
	private int screenW;
	private int screenH;	
	
	private long invCount;
	private long gameStartTime;
	private long gameStopTime;

	/**
	 * Reused in demo mode as the time of the last replayed move, so doDemoMode steps at most once
	 * every 300 ms.
	 */
	private long gameoverStartTime;
	/**
	 * Frame counter for the end-of-game animation. It starts at -10, so a few solved frames pass
	 * before it reaches 0, the frame where updateRecords runs. It then grows by one per paint
	 * while the board stays solved.
	 */
	private int gameoverOffset;
	/**
	 * Chosen from 0..3 in newGame and stored with the record; it picks one of the four
	 * tile-scatter animations in drawGameOver.
	 */
	private int gameoverEffect;
	
	private Record.GameProcess process;
	
	private Fifteen midlet;

    public Game(Fifteen fifteen)
	{
		screenW = getWidth();
		screenH = getHeight();

		midlet = fifteen;				
		process = null;
		
        imgBg = loadImage("/main.png");		
        if(imgBg == null){}
		        
        imgCells = loadImage("/cells.png");        
        if(imgCells == null){}        

        imgPics = new Image [MAX_GAME_LEVEL];
        for(int i = 0; i < MAX_GAME_LEVEL; i++)
        {
        	imgPics[i] = loadImage("/bg" + (i + 1) + ".png");
	        if(imgPics[i] == null){}        	
        }

        rand = new Random();
        cellMap = new int [16];
                
        imgNumCell = new Image [16];
        for (int i = 0; i < 16; i++)
        {
        	imgNumCell[i] = Image.createImage(40, 40);
        	Graphics g = imgNumCell[i].getGraphics();
        	// Negative offsets shift the sheet so that the cell at column i%4, row i/4 lands on
        	// the image origin; e.g. i = 6 draws at (-80, -40).
        	g.drawImage(imgCells,-((i % 4) * 40),-((i / 4) * 40),Graphics.TOP | Graphics.LEFT);
        }            
		
        // A monospace face suits the fixed per-character advance in drawStatStr.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);	
        
		try
		{
			imgBuffCell = Image.createImage(40, 40);
		}
		catch(Exception e)
		{
			System.out.println(this.getClass().getName() + ": Can't create offscreen");
		}	
    }
	
	/**
	 * Resets timers and counters, reloads the stored records and selects the record for the given
	 * level, then cuts that level's picture into imgPicCell. level indexes both Record.gameprocs
	 * and imgPics, so it must be 0..MAX_GAME_LEVEL-1.
	 */
	private void initGame(int level)
	{	
	    gameStartTime = System.currentTimeMillis();
	    gameStopTime = 0;	
	    gameoverStartTime = 0;	    
	    gameoverOffset = -10;
	    
	    currGameMove = 0;
	    currGameSecs = 0;
	    currGameScores = 0;
	    
	    Record.readLastProcess();
		process = Record.gameprocs[level];		
		
		imgPicCell = new Image [16];
        for (int i = 0; i < 16; i++)
        {
        	imgPicCell[i] = Image.createImage(40, 40);
        	Graphics g = imgPicCell[i].getGraphics();
        	g.drawImage(imgPics[level],-((i % 4) * 40),-((i / 4) * 40),Graphics.TOP | Graphics.LEFT);
        }            		
	}
	
	/**
	 * Shuffles a fresh board for Record.lastLevel and overwrites that level's record with the
	 * start board, effect and empty position. The old move list is cleared here, which also drops
	 * the shuffle moves, so only the player's moves from this point are kept for the demo.
	 */
	public void newGame()
	{		
		showDemoMode = false;				
		showFinalText = true;
		showPassedGame = false;
		
		initGame(Record.lastLevel);				
	    makeCellMap();	    
	    
	    gameoverEffect = rndFromRange(4);
	    for(int i = 0; i < 16; i++)	process.firstMap[i] = cellMap[i];
	    process.effect = gameoverEffect;
	    process.firstEmptyPos = currEmptyPos;		    
	    process.moves.removeAllElements();			
	}		
	
	/**
	 * Replays the level before Record.lastLevel, or level 0 when lastLevel is 0, because
	 * updateRecords advances lastLevel after a win. The board, effect and empty slot come from the
	 * record's starting state, and paint drives the replay.
	 */
	public void showGameDemo()
	{		
		showDemoMode = true;
		showFinalText = false;
		showPassedGame = false;		
		if(Record.lastLevel > 0) initGame(Record.lastLevel - 1);
		else initGame(Record.lastLevel);
		Record.readLastProcess();
		for(int i = 0; i < 16; i++)	cellMap[i] = process.firstMap[i];	
		gameoverEffect = process.effect;
		currEmptyPos = process.firstEmptyPos;		    						
	}			
	
	/**
	 * Shows a finished level's picture, time and move count; cellMap is left unchanged because
	 * drawGame draws only picture pieces in this mode.
	 */
	public void showPassedGame(int level)
	{		
		showPassedGame = true;
		showFinalText = false;		
		showDemoMode = false;		
		initGame(level);											
	}			
	
	public boolean isDemoMode()  {return showDemoMode;	}
	public boolean isPassedGame()  {return showPassedGame;	}			
		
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
     * Starts from the solved board and makes 50 random moves per round, so the result can always
     * be solved; moves against an edge do nothing. Rounds continue from the current board, up to
     * 10 of them, while any of positions 0..12 is followed by the next tile number; e.g. the
     * starting board fails at once because 0 is followed by 1.
     */
    private void makeCellMap()
    {    	  		
		for(int i = 0; i < 16; i++)
			cellMap[i] = i;    	

		currEmptyPos = 15;
		
		int tryCount = 0;
		boolean badComb = true;
		
		while(badComb && tryCount < 10)
		{
			for(int i = 0; i < 50; i++)
			{
				int dir = rndFromRange(4);			    
				switch(dir)
				{
					case 0:		moveUP();			break;
					case 1:		moveDOWN();			break;
					case 2:		moveLEFT();			break;
					case 3:		moveRIGHT();		break;
				}				
			}		
					
			//check for special combo
			badComb = false;						
			for(int i = 0; i < 13; i++)
			{				
				int c1 = cellMap[i];
				int c2 = cellMap[i+1];
						
				//reshuffle while two consecutive tiles stay in order
				if(c1+1 == c2) {badComb = true;}
			}								        
		}
			
		currGameMove = 0;		
    }
    
    public void moveUP()
    {
    	// In the top row there is no tile above the empty slot, so nothing moves or is counted.
    	if((currEmptyPos / 4) == 0) return;
    	cellMap[currEmptyPos] = cellMap[currEmptyPos - 4];
    	cellMap[currEmptyPos - 4] = EMPTY_CELL;
    	currEmptyPos -= 4;    	    	  
    	currGameMove++;
    	
    	// Moves are recorded only outside demo mode, because the demo consumes this same list
    	// while it replays.
    	if((process != null) && (showDemoMode == false))
    	{
    		process.moves.addElement(new Integer(0));
    	}
    	
    	SoundEffects.sndGameMove();  
    }
    public void moveDOWN()
    {
    	// In the bottom row (index/4 == 3) there is no tile below; otherwise the tile below slides
    	// up and the empty slot moves down one row.
    	if((currEmptyPos / 4) == 3) return;
    	cellMap[currEmptyPos] = cellMap[currEmptyPos + 4];
    	cellMap[currEmptyPos + 4] = EMPTY_CELL;    	
    	currEmptyPos += 4;
    	currGameMove++;
    	
    	if((process != null) && (showDemoMode == false))
    	{
    		process.moves.addElement(new Integer(1));
    	}    		    	
    	
    	SoundEffects.sndGameMove();    
    }
    public void moveLEFT()
    {
    	// In the left column (index%4 == 0) there is no tile on the left to slide in.
    	if((currEmptyPos % 4) == 0) return;
    	cellMap[currEmptyPos] = cellMap[currEmptyPos - 1];
    	cellMap[currEmptyPos - 1] = EMPTY_CELL;
    	currEmptyPos--;
    	currGameMove++;
    	
    	if((process != null) && (showDemoMode == false))
    	{
    		process.moves.addElement(new Integer(2));
    	}    	  
    	
    	SoundEffects.sndGameMove();    	
    }
    public void moveRIGHT()
    {
    	if((currEmptyPos % 4) == 3) return;
    	cellMap[currEmptyPos] = cellMap[currEmptyPos + 1];
    	cellMap[currEmptyPos + 1] = EMPTY_CELL;
    	currEmptyPos++;
    	currGameMove++;
    	
    	if((process != null) && (showDemoMode == false))
    	{
    		process.moves.addElement(new Integer(3));
    	}    	  
    	
    	SoundEffects.sndGameMove();    	
    }

    /**
     * True only when every position holds its own index, which also puts EMPTY_CELL at position
     * 15.
     */
    public boolean isGameOver()
    {
    	//check winner
		boolean gameOver = true;
		for(int i = 0; i < 16; i++)
		{
			if(cellMap[i] != i)	gameOver = false;			
		}
		
		return gameOver;		
    }
    
    private int rndFromRange(int n)
    {
        // Masking makes the int an unsigned value 0..2^32-1, so multiplying by n and shifting
        // right by 32 gives 0..n-1; e.g. with n = 4, 0xC0000000 gives 3.
        long in = rand.nextInt() & 0xffffffffL;
        return (int)((in * n) >> 32);
    }
    
    protected void paint(Graphics g)
    {        	       
        // The demo replay advances inside paint, so a move happens only when the canvas is
        // repainted.
        if(showDemoMode && (process != null)) doDemoMode();

        g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        if(showPassedGame == false)
        	drawStatStr(g, currGameMove + "", 47);
        if((showDemoMode == false) && (showPassedGame == false))
        	drawStatStr(g, getCurrGameTime(), 128);
        if(showDemoMode == true)
        	drawStatStr(g, "00:00", 128);
        // Time is rebuilt as mm:ss from the four stored digits, and the move count is the size of
        // the stored move list rather than currGameMove.
        if(showPassedGame == true)
        {
			String time = "";
			time += process.time[0];
			time += process.time[1];
			time += ":";
			time += process.time[2];
			time += process.time[3];
			drawStatStr(g, time, 128);
        	drawStatStr(g, process.moves.size() + "", 47);
        }
        
        if(isGameOver() && (showPassedGame == false))
        {
        	//update records
        	if((showDemoMode == false) && (gameoverOffset == 0))
        		updateRecords();        		        
	        
	       	if(isDemoMode())
	        {
	     		//draw grid of gamefield		            
	        	drawGame(g);
	        	 	
	    		if(showFinalText)
	    		{
	    			drawFinalStr(g, "END OF DEMO", 12, 97, 14);					
	    		}	//draw "END OF DEMO" text			    
				
	    		// Toggles the text every 8 frames so it blinks.
	    		if((gameoverOffset % 8) == 0)
	    			showFinalText = !showFinalText;							 				    							    			    		
	        }
	        else
	        	drawGameOver(g);
        	
        	gameoverOffset++;
        }
        else
        {        
        	drawGame(g);
        }                
    }      
    
    /**
     * Parses the mm:ss string into seconds, then gives up to 500 points for fewer than 500 moves
     * plus up to 500 for fewer than 500 seconds; e.g. 120 moves in 03:20 (200 s) gives 380 + 300 =
     * 680. Only a higher score replaces the stored one, but the stored time is overwritten every
     * time. lastLevel then advances, wrapping to 0, and the records are written.
     */
    private void updateRecords()
    {
    	String time = getCurrGameTime();
    	
    	//calculate scores
    	String sec = "";
        sec += time.charAt(0);
    	sec += time.charAt(1);
    	currGameSecs = Integer.parseInt(sec) * 60;
    	sec = "";
    	sec += time.charAt(3);
    	sec += time.charAt(4);
    	currGameSecs += Integer.parseInt(sec);

		currGameScores = 0;
		if(currGameMove < 500)
			currGameScores = 500 - currGameMove;
		if(currGameSecs < 500)
			currGameScores += 500 - currGameSecs;		    	    	
    	     		    	
        if(currGameScores > process.scores)	process.scores = currGameScores;
        
        //update record time for current level
        process.time[0] = time.charAt(0);
        process.time[1] = time.charAt(1);
        process.time[2] = time.charAt(3);
        process.time[3] = time.charAt(4);
        Record.lastLevel++;
        if(Record.lastLevel >= Game.MAX_GAME_LEVEL) Record.lastLevel = 0;
        Record.writeLastProcess();
                
        Record.readLastProcess();
    }
    
    /**
     * Applies the oldest recorded move and removes it from the list, at most once per 300 ms, so
     * the list shrinks as the demo runs.
     */
    private void doDemoMode()
    {
    	if(process.moves.isEmpty()) return;
    	
    	if(System.currentTimeMillis() - gameoverStartTime > 300)
    	{
    		int i = ((Integer)process.moves.firstElement()).intValue();
    		switch(i)
			{
				case 0:		moveUP();			break;
				case 1:		moveDOWN();			break;
				case 2:		moveLEFT();			break;
				case 3:		moveRIGHT();		break;
			}		    	    	
    		process.moves.removeElementAt(0);
    		
    		gameoverStartTime = System.currentTimeMillis();
    	}
    }        
           
    private void drawGame(Graphics g)
    {
		for(int i = 0; i < 16; i++)
        {
        	// Occupied slots show their numbered tile; the empty slot, and every slot in
        	// passed-game mode, shows the picture piece for that position.
        	if((showPassedGame == false) && (cellMap[i] != EMPTY_CELL))
        	{
	        	g.drawImage(imgNumCell[cellMap[i]],
	        	    8 + (i % 4) * 40, 24 + (i / 4) * 40, 
	        	    Graphics.TOP | Graphics.LEFT);        		
        	}
        	else
        	{
	        	g.drawImage(imgPicCell[i],
	        	    8 + (i % 4) * 40, 24 + (i / 4) * 40, 
	        	    Graphics.TOP | Graphics.LEFT);        		        		
        	}
        }            	
    }

    /**
     * Composes each cell in imgBuffCell: first the picture piece, then the numbered tile shifted
     * by gameoverOffset in the direction that gameoverEffect picks. As the offset grows, the
     * numbers slide out of their 40x40 cell and the picture shows through.
     */
    private void drawGameOver(Graphics g)
    {
		for(int i = 0; i < 16; i++)
		{
			Graphics buff = imgBuffCell.getGraphics();
			buff.drawImage(imgPicCell[i], 0, 0, Graphics.TOP | Graphics.LEFT);        		
			if(cellMap[i] != EMPTY_CELL)
			{
				if(gameoverOffset < 1)
					buff.drawImage(imgNumCell[cellMap[i]], 0, 0, Graphics.TOP | Graphics.LEFT);										
				else
				{
					if(gameoverEffect == 0)
					{	//offset numbers
						buff.drawImage(imgNumCell[cellMap[i]], -gameoverOffset, -gameoverOffset, Graphics.TOP | Graphics.LEFT);
					} 
					if(gameoverEffect == 1)
					{	//back offset numbers
						buff.drawImage(imgNumCell[cellMap[i]], gameoverOffset, gameoverOffset, Graphics.TOP | Graphics.LEFT);
					} 
					if(gameoverEffect == 2)
					{	//left right offset 				 
						// With four columns, even indexes are even columns, which slide right,
						// while odd columns slide left.
						if(i % 2 == 0) 
							buff.drawImage(imgNumCell[cellMap[i]], gameoverOffset, 0, Graphics.TOP | Graphics.LEFT);
						else
							buff.drawImage(imgNumCell[cellMap[i]], -gameoverOffset, 0, Graphics.TOP | Graphics.LEFT);
					} 
					if(gameoverEffect == 3)
					{	//up down offset   
						// Rows 0 and 2 slide down; rows 1 and 3 slide up.
						if( (i >= 0 && i <= 3) || (i >= 8 && i <= 11) )
							buff.drawImage(imgNumCell[cellMap[i]], 0, gameoverOffset, Graphics.TOP | Graphics.LEFT);
						else
							buff.drawImage(imgNumCell[cellMap[i]], 0, -gameoverOffset, Graphics.TOP | Graphics.LEFT);
					} 						
				}
			}
			g.drawImage(imgBuffCell, 8 + (i % 4) * 40, 24 + (i / 4) * 40, 
				Graphics.TOP | Graphics.LEFT);
		}
		// The win sound plays once, at frame 41. The text blinks until frame 100, the score shows
		// on frames 101..159, and after frame 200 newGame starts the next level.
		if((gameoverOffset > 40) && (showDemoMode == false))
		{
			if(gameoverOffset == 41) SoundEffects.sndWinner();
			
			if(showFinalText)
			{
				drawFinalStr(g, "! YOU WIN !", 17, 97, 14);					
			}	//draw "! YOU WIN !" text			    
			
			if(gameoverOffset % 8 == 0) showFinalText = !showFinalText;				
			
			if((gameoverOffset > 100) && (gameoverOffset < 160))
			{
				// Shown when the current score equals the stored best, which includes the case
				// where updateRecords has just raised it.
				if(process.scores == currGameScores)
				{
					drawFinalStr(g, "! RECORD !", 20, 45, 14);
				}
				drawFinalStr(g, "YOU GET", 45, 70, 14);
				drawFinalStr(g, currGameScores + "", 70, 95, 14);
				drawFinalStr(g, "SCORES", 47, 120, 14);
			}
			
			if(gameoverOffset > 100) showFinalText = false;				
			if(gameoverOffset > 200) newGame();
		}
    }						
        
	/**
	 * Draws each character twice, with a darker copy one pixel down and right as a shadow. It
	 * advances 9 pixels per character and 5 per colon, and draws a colon one pixel higher.
	 */
	private void drawStatStr(Graphics g, String text, int xPos)
	{
		g.setFont(font);
		for(int i = 0; i < text.length(); i++)
		{
			String ch = text.substring(i, i + 1);
			int y = 5;
			
			if(ch.compareTo(":") == 0) y = 4;
			
			g.setColor(0, 200, 200);
			g.drawString(ch, xPos + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			
			g.setColor(10, 255, 255);
			g.drawString(ch, xPos, y, Graphics.TOP | Graphics.LEFT);
			
			if(ch.compareTo(":") == 0)	xPos += 2;
			else 						xPos += 6;
			xPos += 3;
		}
	}	//drawStatStr	
	
	/**
	 * Draws each non-space character centred in its own rectW-wide rounded box with a shadow box,
	 * stepping rectW + 2 pixels per character; a space only advances 6 pixels.
	 */
	private void drawFinalStr(Graphics g, String text, int xPos, int yPos, int rectW)
	{    	
		g.setFont(font);
		for(int i = 0; i < text.length(); i++)
		{
			String ch = text.substring(i, i + 1);
			
			if(ch.compareTo(" ") == 0)
			{
				xPos += 6;				
				continue;
			}//if space - empty
			
			g.setColor(200, 200, 0);
			g.fillRoundRect(xPos + 1, yPos + 1, rectW, 19, 3, 3);	
			g.setColor(0, 0, 0);
			g.fillRoundRect(xPos, yPos, rectW, 19, 3, 3);
		
			int offset = font.stringWidth(ch);
			offset = (rectW - offset) / 2;
			g.setColor(200, 200, 0);
			g.drawString(ch, xPos + offset + 2, yPos + 6, Graphics.TOP | Graphics.LEFT);				
			g.setColor(255, 255, 10);
			g.drawString(ch, xPos + offset, yPos + 4, Graphics.TOP | Graphics.LEFT);
			xPos += rectW + 2;
		}                	
    }  			
	
	/**
	 * Returns elapsed time since initGame as mm:ss. The first call that sees a solved board fixes
	 * gameStopTime, so later calls return the finishing time. Hours are dropped; e.g. 3725 s gives
	 * 02:05.
	 */
	public String getCurrGameTime()
    {
	    String time = "";
	    if(isGameOver() && (gameStopTime == 0)) 
		    gameStopTime = System.currentTimeMillis();
	    long x = (System.currentTimeMillis() - gameStartTime) / 1000; 
	    if(gameStopTime != 0)
		    x = (gameStopTime - gameStartTime) / 1000;
	    long s = x % 60; x = (x - s) / 60;
	    long m = x % 60; x = (x - m) / 60;
	
	    if(m < 10) time += "0" + m; else time += m + "";
	    if(s < 10) time += ":0" + s; else time += ":" + s + "";
	
	    return time;
    }    
}

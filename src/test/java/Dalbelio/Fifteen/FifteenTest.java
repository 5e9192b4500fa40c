/*
 * Tests the Fifteen puzzle MIDlet end to end by starting it headless in MicroEmulator and sending
 * key codes to its MainCanvas. Each test begins with start, which waits for the canvas. Tests that
 * check pictures call ownFrames first, then paint frames into an offscreen image and read pixels
 * from it. Private fields of the canvas, Game and menus are read and written by reflection, so a
 * test can set up a board or a clock directly. The record store is either "memory" or "file", and
 * only the "file" test relies on data surviving a restart.
 */
package Dalbelio.Fifteen;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, in this JVM, and drives it through MainCanvas's keys and
 * frames, as the phone does.
 */
public class FifteenTest {
    private Fifteen midlet;
    private MainCanvas canvas;
    private Image frame;

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), until the emulator has both a
     * current MIDlet and a current displayable. The loop stops as soon as canvas is set, so a
     * second start in one test must first reset canvas to null. The 176x220 frame is where paint
     * draws.
     */
    private void start(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Dalbelio.Fifteen.Fifteen"});
        for (int i = 0; i < 200 && canvas == null; i++) {
            midlet = (Fifteen) MIDletBridge.getCurrentMIDlet();
            if (midlet != null) canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
            if (canvas == null) Thread.sleep(25);
        }
        assertNotNull(canvas);
        frame = Image.createImage(176, 220);
    }

    /** Stops the MIDlet's repaint thread, so that the test paints each frame itself. */
    private void ownFrames() throws Exception {
        // The sleep gives the thread time to leave its loop, so it does not paint alongside the
        // test's own frames.
        canvas.stopThread();
        Thread.sleep(150);
    }

    private void paint(int frames) {
        // Each call draws one frame, so the count of calls is how tests step through timed
        // animations.
        for (int i = 0; i < frames; i++) canvas.paint(frame.getGraphics());
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so pixels compare as 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    private static Object get(Object o, String name) throws Exception {
        // When o is a Class, this reads a static field, because Field.get ignores its argument for
        // static fields. Only fields declared on that exact class are found, not inherited ones.
        Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Only instance fields of the object's own class can be set this way.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private Game game() throws Exception {
        return (Game) get(canvas, "game");
    }

    private int moves() throws Exception {
        return ((Integer) get(game(), "currGameMove")).intValue();
    }

    /**
     * From the menu's "New game": one move from sorted, won with key 6 after the given moves and
     * seconds, then the frames up to the one that writes the records. Returns the game's score.
     */
    private int win(int moves, int seconds) throws Exception {
        // The key -5 picks the menu item under the cursor, which is item 0, "New game", when this
        // is called.
        canvas.keyPressed(-5);
        int[] map = (int[]) get(game(), "cellMap");
        for (int i = 0; i < 16; i++) map[i] = i;
        // Value 15 marks the gap. Swapping it with tile 14 leaves one move to a sorted board.
        map[14] = 15;
        map[15] = 14;
        set(game(), "currEmptyPos", Integer.valueOf(14));
        set(game(), "currGameMove", Integer.valueOf(moves - 1));
        set(game(), "gameStartTime", Long.valueOf(System.currentTimeMillis() - seconds * 1000L - 100));
        // With the gap at 14, this key moves it right to 15. That sorts the board and makes the
        // move count equal to moves.
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertTrue(game().isGameOver());
        paint(11);
        return ((Integer) get(game(), "currGameScores")).intValue();
    }

    @Test
    public void startShowsMenuAndFillsTheStoreWithDefaults() throws Exception {
        // Setting a nonzero level first shows that start resets lastLevel from the empty store.
        Record.lastLevel = 4;
        start("memory");
        assertEquals(Fifteen.MIDLET_STATE_MENU, midlet.getCurrState());
        assertEquals(Integer.valueOf(0), get(get(canvas, "menu"), "currItem"));
        assertEquals("FifteenPuzzleRec", RecordStore.listRecordStores()[0]);
        assertEquals(0, Record.lastLevel);
        // Each of the nine default stages has no score yet (-1), its gap at 5 and a stored 28-move
        // solution.
        for (int j = 0; j < 9; j++) {
            assertEquals(-1, Record.gameprocs[j].scores);
            assertEquals(5, Record.gameprocs[j].firstEmptyPos);
            assertEquals(28, Record.gameprocs[j].moves.size());
        }
    }

    @Test
    public void menuCursorWrapsAndPicks() throws Exception {
        start("memory");
        Object menu = get(canvas, "menu");
        // On a five-item menu: up (-1) from 0 wraps to 4, 8 from 4 wraps to 0, down (-2) gives 1,
        // 2 gives 0, and 2 again wraps to 4.
        int[] keys = {-1, Canvas.KEY_NUM8, -2, Canvas.KEY_NUM2, Canvas.KEY_NUM2};
        int[] items = {4, 0, 1, 0, 4};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            assertEquals(Integer.valueOf(items[i]), get(menu, "currItem"));
        }
        canvas.keyPressed(-2);
        // The char '5' equals KEY_NUM5, which picks the item like -5 does.
        canvas.keyPressed('5');
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        assertFalse(game().isDemoMode());
        // In a game -6 returns to the menu; in the menu it picks item 1, the demo.
        canvas.keyPressed(-6);
        canvas.keyPressed(-2);
        canvas.keyPressed(-6);
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        assertTrue(game().isDemoMode());
    }

    @Test
    public void newGameShufflesAndMovesTheGap() throws Exception {
        start("memory");
        canvas.keyPressed(-5);
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        int[] map = (int[]) get(game(), "cellMap");
        int gap = ((Integer) get(game(), "currEmptyPos")).intValue();
        boolean[] seen = new boolean[16];
        // The board must be a permutation of 0..15.
        for (int i = 0; i < 16; i++) seen[map[i]] = true;
        for (int i = 0; i < 16; i++) assertTrue(seen[i]);
        assertEquals(15, map[gap]);
        assertFalse(game().isGameOver());
        assertEquals(0, moves());
        assertEquals("00:00", game().getCurrGameTime());
        assertEquals("00:00:00", canvas.getCurrGameTime());

        // In the right column the gap can't go right, so the test moves it left with 4 instead of
        // right with -4.
        int key = gap % 4 == 3 ? Canvas.KEY_NUM4 : -4;
        int next = gap % 4 == 3 ? gap - 1 : gap + 1;
        int tile = map[next];
        canvas.keyPressed(key);
        assertEquals(tile, map[gap]);
        assertEquals(15, map[next]);
        assertEquals(1, moves());
    }

    @Test
    public void moveIntoAWallDoesNothing() throws Exception {
        start("memory");
        canvas.keyPressed(-5);
        int[] map = (int[]) get(game(), "cellMap");
        int[] corners = {0, 15};
        int[][] keys = {{-1, Canvas.KEY_NUM4}, {Canvas.KEY_NUM8, -4}};
        for (int c = 0; c < 2; c++) {
            // Rotates 0..15 so that value 15, the gap, sits on the chosen corner. For corner 0
            // that gives map[0]=15, map[1]=0.
            for (int i = 0; i < 16; i++) map[i] = (i + 15 - corners[c]) % 16;
            set(game(), "currEmptyPos", Integer.valueOf(corners[c]));
            int before = moves();
            // At the top-left corner, up and left press into walls; at the bottom-right corner,
            // down (8) and right (-4) do.
            for (int k = 0; k < 2; k++) canvas.keyPressed(keys[c][k]);
            assertEquals(before, moves());
            assertEquals(15, map[corners[c]]);
        }
    }

    @Test
    public void winSavesScoresAdvancesStageAndStartsTheNext() throws Exception {
        start("memory");
        ownFrames();
        int[] before = (int[]) Record.gameprocs[0].firstMap.clone();
        // 795 = 1000 - 80 moves - 125 seconds.
        assertEquals(795, win(80, 125));
        Record.GameProcess stage = Record.gameprocs[0];
        assertEquals(795, stage.scores);
        // 125 seconds is stored as minutes and seconds: "0205".
        assertEquals("0205", new String(stage.time));
        // The recorded solution holds only the winning move, since the rest of the board was set
        // by hand.
        assertEquals(1, stage.moves.size());
        assertFalse(java.util.Arrays.equals(before, stage.firstMap));
        assertEquals(1, Record.lastLevel);
        assertTrue(((Long) get(game(), "gameStopTime")).longValue() != 0);

        // 41 more frames (52 after the move) reach the win picture. 79 after that reach the record
        // screen, and 81 after that start the next stage.
        paint(41);
        assertEquals(0x000000, pixel(18, 110));     // "! YOU WIN !"
        assertEquals(0x286428, pixel(100, 170));    // the numbers slid off the picture
        paint(79);
        assertEquals(0x000000, pixel(21, 55));      // "! RECORD !"
        assertEquals(0x000000, pixel(46, 80));      // "YOU GET"
        paint(81);
        assertFalse(game().isGameOver());
        assertSame(Record.gameprocs[1], get(game(), "process"));
    }

    @Test
    public void scoreTermsStopAtTheirLimitsAndStagesWrapAfterNine() throws Exception {
        start("memory");
        ownFrames();
        // 520 moves add only 500, so 1000 - 500 - 3 = 497. Below, 600 seconds likewise cost 500:
        // 1000 - 30 - 500 = 470.
        assertEquals(500 - 3, win(520, 3));
        canvas.keyPressed(-6);
        assertEquals(500 - 30, win(30, 600));
        // The remaining seven wins bring the total to nine, so the level comes back to 0.
        for (int stage = 2; stage < 9; stage++) {
            canvas.keyPressed(-6);
            assertEquals(980, win(10, 10));
        }
        assertEquals(980, Record.gameprocs[8].scores);
        assertEquals(0, Record.lastLevel);
    }

    @Test
    public void demoReplaysTheLastPassedGame() throws Exception {
        start("memory");
        ownFrames();
        // Cursor down to item 1, then pick: the demo of stage 0.
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertTrue(game().isDemoMode());
        paint(2);
        assertEquals(1, moves());
        for (int i = 1; i < 28; i++) {
            set(game(), "gameoverStartTime", Long.valueOf(0));
            paint(1);
        }
        assertEquals(28, moves());
        assertTrue(game().isGameOver());
        boolean shown = false, hidden = false;
        // Over 20 frames the banner pixel must be seen both drawn and not drawn, so the text
        // blinks.
        for (int i = 0; i < 20; i++) {
            paint(1);
            if (pixel(13, 108) == 0) shown = true; else hidden = true;   // "END OF DEMO"
        }
        assertTrue(shown && hidden);
        // Playing the demo leaves the stage's score unset.
        assertEquals(-1, Record.gameprocs[0].scores);
    }

    @Test
    public void highScoresOpenOnlyPassedStages() throws Exception {
        start("memory");
        ownFrames();
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertEquals(Fifteen.MIDLET_STATE_HIGHSCORE, midlet.getCurrState());
        // With no stage passed yet, picking in the high-score list stays on that screen.
        canvas.keyPressed(-5);
        assertEquals(Fifteen.MIDLET_STATE_HIGHSCORE, midlet.getCurrState());
        canvas.keyPressed(-6);

        // Two ups move the cursor from item 2 back to item 0, "New game".
        canvas.keyPressed(-1);
        canvas.keyPressed(-1);
        win(100, 100);
        canvas.keyPressed(-6);
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        // Only stage 0 is passed, so down leaves the cursor on it.
        canvas.keyPressed(-2);
        assertEquals(Integer.valueOf(0), get(get(canvas, "highscore"), "currItem"));
        canvas.keyPressed('5');
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        assertTrue(game().isPassedGame());
        assertSame(Record.gameprocs[0], get(game(), "process"));
        canvas.keyPressed(-6);
        assertEquals(Fifteen.MIDLET_STATE_MENU, midlet.getCurrState());
    }

    @Test
    public void helpPagesAndLeavesToWhereItWasOpened() throws Exception {
        start("memory");
        // Item 3 is help; in help, -7 turns the pages and stays in help for three presses.
        for (int i = 0; i < 3; i++) canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        for (int i = 0; i < 3; i++) {
            canvas.keyPressed(-7);
            assertEquals(Fifteen.MIDLET_STATE_HELP, midlet.getCurrState());
        }
        canvas.keyPressed(-6);
        canvas.keyPressed(-7);
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_MENU, midlet.getCurrState());

        // From item 3, three ups reach "New game". Help opened from a game returns to the game
        // after its last page.
        for (int i = 0; i < 3; i++) canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        canvas.keyPressed(-7);
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_HELP, midlet.getCurrState());
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        canvas.keyPressed(-7);
        canvas.keyPressed(-6);
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        canvas.keyPressed(-6);

        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertTrue(game().isDemoMode());
        canvas.keyPressed(-7);
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_GAME, midlet.getCurrState());
        canvas.keyPressed(-6);

        // After leaving the demo the cursor is still on item 1, so one down reaches the high
        // scores, and help opened there returns to them.
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_HELP, midlet.getCurrState());
        canvas.keyPressed(-7);
        assertEquals(Fifteen.MIDLET_STATE_HIGHSCORE, midlet.getCurrState());
        canvas.keyPressed(-6);
        assertEquals(Fifteen.MIDLET_STATE_MENU, midlet.getCurrState());
    }

    @Test
    public void exitReleasesSoundsStopsTheThreadAndEnds() throws Exception {
        start("memory");
        // Up from item 0 wraps to item 4, exit.
        canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        for (String clip : new String[] {"menuStep", "menuOk", "move", "win"}) {
            assertNull(get(SoundEffects.class, clip));
        }
        assertNull(get(canvas, "gameThread"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void soundsLoadAndPlay() throws Exception {
        start("memory");
        // The calls below only have to run without throwing; the Sound class stays silent where
        // there is no audio line.
        for (String clip : new String[] {"menuStep", "menuOk", "move", "win"}) {
            assertNotNull(clip, get(SoundEffects.class, clip));
        }
        SoundEffects.sndMenuStep();
        SoundEffects.sndMenuOk();
        SoundEffects.sndGameMove();
        SoundEffects.sndWinner();
    }

    @Test
    public void progressIsReadBackOnTheNextStart() throws Exception {
        start("file");
        ownFrames();
        // A "file" store keeps data between runs, so the starting stage need not be 0.
        int stage = Record.lastLevel;
        win(50, 50);
        // The score is bumped and written again to check that writeLastProcess stores what is in
        // memory.
        int scores = Record.gameprocs[stage].scores + 1;
        Record.gameprocs[stage].scores = scores;
        Record.writeLastProcess();
        assertEquals(scores, Record.gameprocs[stage].scores);
        int level = Record.lastLevel;
        int firstMove = ((Integer) Record.gameprocs[stage].moves.elementAt(0)).intValue();
        assertEquals((stage + 1) % 9, level);
        // These values are overwritten on purpose, so the assertions after the restart can only
        // pass if the values are read back from the store.
        Record.lastLevel = -5;
        Record.gameprocs[stage].scores = -7;
        Record.gameprocs[stage].moves.removeAllElements();

        // Reset so that start waits for the new canvas instead of ending its loop at once.
        canvas = null;
        start("file");
        assertEquals(level, Record.lastLevel);
        assertEquals(scores, Record.gameprocs[stage].scores);
        assertEquals(Integer.valueOf(firstMove), Record.gameprocs[stage].moves.elementAt(0));
    }
}

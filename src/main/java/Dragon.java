/*
 * Loads the game's images on a background thread while a loading form with a progress gauge is
 * shown, then builds the menus, reads the per-level high scores from a record store and hands off
 * to a splash screen that leads to the main menu. One shared listener drives both main menus and
 * the level menu. It starts new battlefields, shows scores, help and about screens, and changes
 * the level. The selected level is kept in a field and passed to each new battlefield. pauseApp
 * saves the current screen and startApp restores it on resume.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * <p>
 * The main class that runs the game
 * </p>
 */
public class Dragon
        extends MIDlet {
    Image imgKnight;
    /**
     * Filled by LoadingThread from dragon0.png to dragon2.png; an entry stays null if its file
     * fails to load.
     */
    Image dragonImages[] = new Image[3];
    /**
     * Filled from clock0.png to clock5.png; these and the dragon frames are passed to every new
     * battlefield.
     */
    Image clockImagesArray[] = new Image[6];
    /**
     * Static, so the three end-of-game pictures are reachable without a Dragon instance.
     */
    static Image endgameImages[] = new Image[3];
    /**
     * Non-interactive progress bar with a maximum of 12, advanced by LoadingThread after each
     * image it loads.
     */
    Gauge gauge = new Gauge("Please wait...", false, 12, 0);
    private Display display;
    private Command startCommand;
    private Command exitCommand;
    private BattlefieldCanvas battlefield;
    private Form introForm;
    private Form loadingForm;
    private CommandListener listener;
    private List gameMenu;
    private List gameMenu2;
    private List levelMenu;
    private List lastMenu;
    private String menus[] = {"New Game", "Level", "High Scores", "Help",
                             "About", "Exit"};
    private String menus2[] = {"Continue", "New Game", "Level", "High Scores",
                              "Help",
                              "About", "Exit"};
    private String levelMenus[] = {"Level 1", "Level 2", "Level 3", "Level 4",
                                  "Level 5"};
    /**
     * Level from 1 to 5, changed only through the level menu; it takes effect at the next New
     * Game, because it is read when the battlefield is built.
     */
    private byte level = 1;
    /**
     * One score per level, at index level minus one, filled by loadHighScore.
     */
    public static int highScores[] = new int[5];
    /**
     * Written by pauseApp and shown again by startApp when the MIDlet resumes.
     */
    Displayable currentDisplayable = null;
    /**
     * Menu entries are matched by their text, so these strings must equal the ones the listener
     * compares against.
     */
    private String chosenMenuOption;
    /**
     * Field initializers run before the constructor body, so the constructor appends to this
     * version line.
     */
    private String msg = "Dragon, version " + this.getAppProperty(
            "MIDlet-Version");

    /**
     * <p>
     * Constructor of Dragon class
     * </p>
     */
    public Dragon() {

        // Adds the vendor and info URL attributes from the application descriptor to the About
        // text.
        msg += "\nCopyright 2002 Northwind Games Co. All rights reserved. Developed by " +
                this.getAppProperty("MIDlet-Vendor") + " " +
                this.getAppProperty("MIDlet-Info-URL") +
                ".\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability."  ;
    }

    /**
     * <p>
     * Method being called when the program starts
     * </p>
     */
    public void startApp() {
        // Display is null only on the first start; later calls are resumes after pauseApp.
        if (display == null) {
            // Get Display object
            display = Display.getDisplay(this);
            System.out.println("Colors supported :" + display.numColors());
            loadingForm = new Form("Loading...");
            loadingForm.append(gauge);
            gauge.setValue(0);
            display.setCurrent(loadingForm);
            // Loading on a separate thread returns startApp quickly, so the loading form can be
            // drawn while images load; the thread ends by building the menus and showing the
            // splash screen.
            LoadingThread lt = new LoadingThread(this);
            lt.start();
        }
        else {
            // Resume path: returns to the screen saved in pauseApp.
            display.setCurrent(currentDisplayable);
        }
    }

    /**
     * Translates int to bytes.
     * @param score int
     * @return byte[]
     */
    static byte[] calcScore(int score) {
        // Encodes the score as two base-100 digits, so each byte holds 0 to 99; 1234 becomes {12,
        // 34}.
        byte byteScore[] = new byte[2];
        // The cap keeps the high digit within 99; a score of 12000 is stored as {99, 99}.
        if (score > 9999) {
            score = 9999;
        }
        byteScore[0] = (byte) (score / 100);
        byteScore[1] = (byte) (score % 100);
        return byteScore;
    }

    /**
     * Loads the high scores from the DB.
     */
    private void loadHighScore() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("highScores", true); // get the record store,
                                                                 // create it if it doesn't exist yet.
            System.out.println("The record store highScore is opened");
            System.out.println("DRAGON:num of records is " + rs.getNumRecords());
            // Only a store with exactly five records is read; the code assumes record IDs 1 to 5,
            // one per level.
            if (rs.getNumRecords() == 5) {
                System.out.println("DRAGON: next rec id is " + rs.getNextRecordID());
                for (int i = 1; i < 6; i++) {
                    byte[] oneScore = rs.getRecord(i); // read back the saved data
                    // Reverses calcScore: {12, 34} gives 12 * 100 + 34 = 1234.
                    highScores[i - 1] = oneScore[0] * 100 + oneScore[1];
                }
            }
            else { // the database is broken, delete it and create a new record store

                // A store with the wrong record count is deleted and rebuilt; an empty store was
                // just created and is reused as it is.
                if (rs.getNumRecords() > 0) {
                    rs.closeRecordStore(); // an open record store can't be deleted
                    deleteScoresDatabase();
                }
                rs = RecordStore.openRecordStore("highScores", true);
                System.out.println("DRAGON created a new record");
                for (int i = 1; i < 6; i++) {
                    // Each level is seeded with the 9999 cap, both in the store and in memory.
                    rs.addRecord(calcScore(9999), 0, 2);
                    highScores[i - 1] = 9999;
                }
            }
            System.out.println("DRAGON:num of records is " + rs.getNumRecords());
        }
        catch (RecordStoreException rexc) {
            // After any store error the store is deleted, so the next load rebuilds it from
            // scratch.
            deleteScoresDatabase();
            rexc.printStackTrace();
        }
        finally {
            // Runs on success and on failure so the store handle is released.
            try {
                if (rs != null)
                    rs.closeRecordStore(); // it is very important to close the record store when done!
            }
            catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * <p>
     * deletes the high scores database
     * </p>
     */
    private void deleteScoresDatabase() {
        // delete database
        try {
            RecordStore.deleteRecordStore("highScores");
            System.out.println("highScores recordstore deleted!");
        }
        catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Called once, from LoadingThread, before the splash screen hands control to gameMenu.
     */
    private void initMIDlet() {
        listener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                // Both main menus share this branch; lastMenu records which one was used so the
                // sub-screens return to it.
                if (d == gameMenu || d == gameMenu2) {
                    lastMenu = (List) d;

                    chosenMenuOption = lastMenu.getString(lastMenu.
                            getSelectedIndex());
                    if (chosenMenuOption.equals("New Game")) {
                        // A fresh canvas is built on each New Game, using the current level and
                        // the loaded images.
                        battlefield = new BattlefieldCanvas(imgKnight,
                                dragonImages, clockImagesArray, level,
                                display, gameMenu2);
                        battlefield.addCommand(exitCommand);
                        battlefield.setCommandListener(
                                new CommandListener() {
                            public void commandAction(Command c, Displayable d) {
                                // Any command on the battlefield clears its on-screen flag and
                                // returns to the menu that has Continue, with Continue selected.
                                battlefield.battlefieldOnScreen = false;
                                display.setCurrent(gameMenu2);
                                gameMenu2.setSelectedIndex(0, true);
                            }
                        });
                        display.setCurrent(battlefield);
                        // Overwrites the first entry of the menu just used with Continue.
                        lastMenu.set(0,"Continue",null);
                    }
                    if (chosenMenuOption.equals("High Scores")) {
                        String highScoresString = "";
                        // Builds one line per level, for example level 1 : 9999 turns, with no
                        // newline after the fifth.
                        for (int i = 1; i < 6; i++) {
                            highScoresString += "level " + i + " : " +
                                    Dragon.highScores[i - 1] + " turns";
                            if (i < 5) {
                                highScoresString += "\n";
                            }
                        } // for
                        Alert alert = new Alert("High Scores:",
                                                highScoresString, null,
                                                AlertType.INFO);
                        alert.setTimeout(4000);
                        // The alert closes after four seconds, and the display then returns to the
                        // menu that opened it.
                        display.setCurrent(alert, lastMenu);
                    }
                    if (chosenMenuOption.equals("Level")) {
                        display.setCurrent(levelMenu);
                    }
                    if (chosenMenuOption.equals("Help")) {
                        new HelpForm(display, lastMenu);
                    }
                    if (chosenMenuOption.equals("About")) {
                        new AboutForm(display, lastMenu,
                                msg);
                    }
                    if (chosenMenuOption.equals("Exit")) {
                        System.out.println("Bye");
                        // Returns at once, since destroyApp has nulled the fields the later checks
                        // would use.
                        destroyApp(true);
                        notifyDestroyed();
                        return;
                    }
                    if (chosenMenuOption.equals("Continue") ||
                        chosenMenuOption.equals("Last View")) {
                        display.setCurrent(battlefield);
                    }
                }
                else if (d == levelMenu) { // level menu
                    // Converts the zero-based list index to a level, so Level 3 at index 2 gives
                    // 3.
                    level = (byte) (levelMenu.getSelectedIndex() + 1);
                    display.setCurrent(lastMenu);
                    System.out.println("Level will be : " + level);
                }
            }
        };
        gameMenu = new List("Dragon", List.IMPLICIT, menus, null);
        gameMenu2 = new List("Dragon", List.IMPLICIT, menus2, null);
        levelMenu = new List("Choose Level", List.IMPLICIT, levelMenus, null);
        gameMenu.setCommandListener(listener);
        gameMenu2.setCommandListener(listener);
        levelMenu.setCommandListener(listener);
        // This single Back command is attached to every battlefield created in the listener.
        exitCommand = new Command("Back", Command.BACK, 1);
        // Scores are loaded last, after the menus exist.
        loadHighScore();
    }

    /**
     * <p>
     * Called when the program is paused
     * </p>
     */
    public void pauseApp() {
        // Saves the visible screen for startApp, and pauses the game animation if a battlefield
        // was ever created.
        currentDisplayable = display.getCurrent();
        if (battlefield != null)
            battlefield.pauseAnimation();
    }

    /** The destroyApp method is called by the application manager to notify this MIDlet that it
     * must terminate.
     * @param unconditional true if the MIDlet must be destroyed indepedent of whether or not there
     * is a user who wants to cancel the destroyment.
     */
    public void destroyApp(boolean unconditional) {
        // Drops references to the screens, images and data so they can be garbage collected.
        display = null;
        startCommand = null;
        exitCommand = null;
        imgKnight = null;
        dragonImages = null;
        clockImagesArray = null;
        gauge = null;
        display = null;
        battlefield = null;
        introForm = null;
        loadingForm = null;
        listener = null;
        levelMenu = null;
        gameMenu = null;
        menus = null;
        levelMenus = null;
        highScores = null;
        currentDisplayable = null;
        msg = null;
        chosenMenuOption = null;
    }

    /**
     * <p>
     * A Thread loading all the images of the game
     * </p>
     */
    private static class LoadingThread
            extends Thread {
        /**
         * The MIDlet whose image fields, gauge and menu setup this thread fills in.
         */
        private final Dragon dragon;

        private LoadingThread(Dragon dragon) {
            this.dragon = dragon;
        }

        public void run() {
            byte gaugeValue = 0;
            System.out.println("Loading images...");
            try {
                // A failed load is printed and leaves the field null; loading goes on with the
                // next image.
                dragon.imgKnight = Image.createImage("/knight2.png");
                System.out.println("knight was loaded");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // The gauge moves one step per stage, and per successfully loaded frame in the loops.
            dragon.gauge.setValue(++gaugeValue);
            for (byte i = 0; i < dragon.dragonImages.length; i++) {
                try {
                    // The loop index forms the file name, so the array length must match the
                    // number of frame files.
                    dragon.dragonImages[i] = Image.createImage("/dragon" +
                            Integer.toString(i) +".png");
                    dragon.gauge.setValue(++gaugeValue);
                    System.out.println("image number " + Integer.toString(i) +
                                       " loaded");
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            for (byte i = 0; i < dragon.clockImagesArray.length; i++) {
                try {
                    dragon.clockImagesArray[i] = Image.createImage("/clock" +
                            Integer.toString(
                                    i) + ".png");
                    dragon.gauge.setValue(++gaugeValue);
                    System.out.println("image number " + Integer.toString(i) +
                                       " loaded");
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            dragon.gauge.setValue(++gaugeValue);
            try {
                // All three end images share one try, so a failure stops the images after it from
                // loading.
                Dragon.endgameImages[0] = Image.createImage(
                        "/winKnight.png");
                dragon.gauge.setValue(++gaugeValue);
                Dragon.endgameImages[1] = Image.createImage(
                        "/winDragon.png");
                dragon.gauge.setValue(++gaugeValue);
                Dragon.endgameImages[2] = Image.createImage(
                        "/winBestResult.png");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Create menu

            dragon.initMIDlet();
            dragon.gauge.setValue(++gaugeValue);
            new SplashScreen(dragon.display,dragon.gameMenu);
        }

    }
}

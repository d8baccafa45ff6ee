import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Knights-versus-dragon game on a 9x7 grid. Key presses move knights on the UI thread. Each knight
 * move triggers the dragon's reply, which run() animates on a separate thread.
 */
class BattlefieldCanvas extends Canvas implements Runnable {
    private Image imgKnight, imgDragon, imgDragonStand, imgClock;
    private Graphics graphicsImage;
    private Image img;
    private Image imgWinKnight, imgWinDragon, imgBestResult;
    private Image[] dragonImages, clockImagesArray;
    private int picNum;

    private static final int COLS = 9, ROWS = 7;

    /**
     * Indexed [row][col], that is [y][x]. Values are 1 for a knight, 0 for empty and -1 outside
     * the cross-shaped field. The dragon is never stored here, only in dragonX and dragonY.
     */
    private byte[][] board = new byte[ROWS][COLS];

    private int distFromTop, height, cellH, width, cellW, cell, turns;
    private boolean selected, dragonsTurn, showClock, deleteKnight, gameOver;
    private byte cursorX, cursorY, selectedX, selectedY;
    /**
     * oldDragonX starts at 4 to match the dragon's starting column.
     */
    private byte dragonX, dragonY, oldDragonX = 4, oldDragonY;
    private int printDragonAtX, printDragonAtY;
    private byte deleteKnightAtX, deleteKnightAtY;
    /**
     * Holds one score per direction, in the index order used by dragonMoves.
     */
    private byte[] scores = new byte[8];
    private byte level, numberOfKnightsLeft;

    private Display display;
    private List mainMenu;

    private boolean pause;

    //This variable helps to avoid sending game commands when not in game screen.
    public boolean battlefieldOnScreen = true;
    Sound soldMovSnd;
    Sound draMovSnd;
    InputStream tune;
    byte[] soldierSoundData;
    byte[] dragonSoundData;

    /**
     * Constructor
     * @param imgKnight: knight image in game
     * @param dragonImages:
     * @param clockImagesArray:
     * @param level: level chosen by user
     * @param display: display to set alert
     * @param mainMenu: for setting alert
     */
    public BattlefieldCanvas(Image imgKnight, Image[] dragonImages,
                             Image[] clockImagesArray, byte level, Display display, List mainMenu) {
        // If either sound resource is missing or fails to load, both sounds end up null and every
        // play call is skipped. At most 50000 bytes of each clip are read.
        try {
            tune = getClass().getResourceAsStream("/soldier.wav");
            soldierSoundData = new byte[50000];
            dragonSoundData = new byte[50000];
            tune.read(soldierSoundData, 0, soldierSoundData.length);
            soldMovSnd = new Sound(soldierSoundData, Sound.FORMAT_WAV);//create Sound class
            tune = getClass().getResourceAsStream("/dragon.wav");
            tune.read(dragonSoundData, 0, dragonSoundData.length);
            draMovSnd = new Sound(dragonSoundData, Sound.FORMAT_WAV);//create Sound class

        } catch (Exception e) {
            soldMovSnd = null;
            draMovSnd = null;
        }
        System.out.println("Height:" + getHeight());
        System.out.println("Width" + getWidth());
        this.height = getHeight();//in allowed coords
        this.width = getWidth();//in allowed coords
        // Cells are square and sized by the tighter axis, and the board is centred vertically.
        // Example on 128x160: cellH = 160/7 = 22 and cellW = 128/9 = 14, so cell = 14 and
        // distFromTop = (160 - 98) / 2 = 31.
        cellH = height / ROWS; //int division
        cellW = width / COLS;//int division
        cell = Math.min(cellH, cellW);
        cellH = cellW = cell;
        distFromTop = (height - cellH * ROWS) / 2;

        //Get the images to be displayed at the end of the game
        imgWinKnight = Dragon.endgameImages[0];
        // Dragon.endgameImages must hold at least three images, since indexes 0 to 2 are read.
        imgWinDragon = Dragon.endgameImages[1];
        imgBestResult = Dragon.endgameImages[2];
        //Get the variables needed to return to the menus at the end of the game
        this.display = display;
        this.mainMenu = mainMenu;
        //Get the relevant level
        this.level = level;
        //Get the knight image
        this.imgKnight = imgKnight;
        this.dragonImages = dragonImages;
        this.clockImagesArray = clockImagesArray;
        // Frame 0 is shown at rest and restored after every animation. run() cycles frames 0 to 2,
        // so the array needs at least three.
        imgDragon = dragonImages[0];
        imgClock = clockImagesArray[0];//clock closed

        this.turns = 0;//no moves have been made yet
        //set the array
        prepareBoardArray();
        //create image
        img = Image.createImage(this.width, this.height);
        //get image graphics object
        graphicsImage = img.getGraphics();
        graphicsImage.setColor(0, 0x80, 0);
        graphicsImage.fillRect(0, 0, width, height);//green background
        // Every later drawing into img is shifted 2 px right and 10 px up. Translate is called
        // only here, so the offset does not grow across paints.
        graphicsImage.translate(2, -10);
    }

    /**
     * Prepare board array.
     * 1 - knight
     * 0 - empty battlefield
     * -1 - place that should not be painted
     */
    private void prepareBoardArray() {
        // The playable cells form a cross: columns 3-5 or rows 2-4. Cross cells in rows 4-6 start
        // with knights and rows 0-3 stay 0, giving 15 knights: 9 in row 4 plus 3 each in rows 5
        // and 6.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if ((col >= 3 && col <= 5) || (row >= 2 && row <= 4)) {
                    //sets values only if it is inside borders
                    if (row > 3) {
                        board[row][col] = 1;
                    }
                } else {
                    board[row][col] = -1;
                }
            }
        }
        //adapt configuration depending on user's choice
        //level 5 empties both ends of row 4
        if (level == 5) {
            board[4][0] = 0;
            board[4][8] = 0;
        }
        //level 3 adds knights at both ends of rows 2 and 3
        if (level == 3) {
            board[3][0] = 1;
            board[3][8] = 1;
            board[2][0] = 1;
            board[2][8] = 1;
        }
        //level 2 fills row 3 with knights
        if (level == 2) {
            for (int col = 0; col < COLS; col++) {
                board[3][col] = 1;
            }
        }
        //level 1 fills rows 2 and 3 and the middle of row 1 with knights
        if (level == 1) {
            for (int col = 0; col < COLS; col++) {
                board[3][col] = 1;
                board[2][col] = 1;
            }
            board[1][3] = 1;
            board[1][4] = 1;
            board[1][5] = 1;
        }
        //Count the number of knights.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (board[row][col] == 1) {
                    // numberOfKnightsLeft starts at 0 and this method runs once per canvas. The
                    // totals are: level 1 = 36, level 2 = 24, level 3 = 19, level 5 = 13, and 15
                    // for any other level.
                    numberOfKnightsLeft += 1;
                }
            }
        }
        // The dragon starts at the top of the cross, column 4 row 0, where the board holds 0.
        dragonX = 4;
        dragonY = 0;
        //these coords used for printing a dragon image on board.
        //2 is added because:
        //1. dragon image is a bit smaller than cell
        //2: drawImage nominates top left point of image,not centre!
        printDragonAtX = dragonX * cellW + 2;
        printDragonAtY = dragonY * cellH + 2;
        //Position the cursor below the dragon's starting point
        //by default cursor may not be inside walls
        cursorY = 3;
        cursorX = 4;
    }

    /**
     * Draws ROWS+1 horizontal and COLS+1 vertical lines over the whole 9x7 rectangle. paint later
     * covers the corner parts in green.
     */
    private void drawGrid(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i <= ROWS; i++) {
            graphics.drawLine(0, i * cellH + distFromTop, cellW * COLS, i * cellH + distFromTop);
        }

        for (int i = 0; i <= COLS; i++) {
            graphics.drawLine(i * cellW, distFromTop, i * cellW, ROWS * cellH + distFromTop);
        }
    }

    /**
     * Scores a dragon move two cells away, based on the middle and destination cells:
     * jumping over a knight onto an empty cell scores 10,
     * otherwise moves over an empty middle cell score 5, 2 or 1,
     * and blocked moves score 0.
     * @param fromX:
     * @param fromY:
     * @param toX:
     * @param toY:
     *
     * @return
     */
    private byte calcMoveScore(byte fromX, byte fromY, byte toX, byte toY) {
        byte midX, midY, midCell, targetCell;
        // For a two-cell move the midpoint is the adjacent cell in that direction. For example,
        // from (4,0) to (6,2) it is (5,1).
        midX = (byte) ((fromX + toX) / 2);
        midY = (byte) ((fromY + toY) / 2);
        //get middle cell and destination cell.if coords. are out of
        //board limits => they are treated as -1
        try {
            // Negative coordinates, such as moving up from row 0, also throw here and count as -1.
            midCell = board[midY][midX];
        } catch (ArrayIndexOutOfBoundsException e) {
            midCell = -1;
        }
        try {
            targetCell = board[toY][toX];
        } catch (ArrayIndexOutOfBoundsException e) {
            targetCell = -1;
        }
        if (midCell == -1) {//out of board; can't move!
            return 0;
        }
        if (midCell == 1 && targetCell == -1) {
            return 0;
        }
        if (midCell == 1 && targetCell == 1) {
            return 0;
        }
        if (midCell == 1 && targetCell == 0) {
            return 10;
        }
        // With an empty neighbour, a knight two cells away (5) outranks open space (2), which
        // outranks the field edge (1). So the dragon drifts toward knights.
        if (midCell == 0 && targetCell == 0) {
            return 2;
        }
        if (midCell == 0 && targetCell == 1) {
            return 5;
        }
        if (midCell == 0 && targetCell == -1) {
            return 1;
        }
        //if all else fails
        return 0;
    }

    private void dragonMoves() {
        // The clock animation runs on its own thread during every dragon turn, including the turn
        // that ends the game.
        new TurnOnClock(this).start();
        oldDragonX = dragonX;
        oldDragonY = dragonY;
        // Index order is 0 up, 1 up-right, 2 right, 3 down-right, 4 down, 5 down-left, 6 left, 7
        // up-left. The switch below relies on the same order.
        scores[0] = calcMoveScore(dragonX, dragonY, dragonX, (byte) (dragonY - 2));
        scores[1] = calcMoveScore(dragonX, dragonY, (byte) (dragonX + 2), (byte) (dragonY - 2));
        scores[2] = calcMoveScore(dragonX, dragonY, (byte) (dragonX + 2), dragonY);
        scores[3] = calcMoveScore(dragonX, dragonY, (byte) (dragonX + 2), (byte) (dragonY + 2));
        scores[4] = calcMoveScore(dragonX, dragonY, dragonX, (byte) (dragonY + 2));
        scores[5] = calcMoveScore(dragonX, dragonY, (byte) (dragonX - 2), (byte) (dragonY + 2));
        scores[6] = calcMoveScore(dragonX, dragonY, (byte) (dragonX - 2), dragonY);
        scores[7] = calcMoveScore(dragonX, dragonY, (byte) (dragonX - 2), (byte) (dragonY - 2));
        //find direction with max score:
        byte max = 0;
        byte dir = 0;
        for (byte i = 0; i < 8; i++) {
            System.out.println("scores[" + i + "]=" + scores[i]);
            // The test is strictly greater, so ties go to the lowest index. With equal scores, up
            // beats every other direction.
            if (scores[i] > max) {
                max = scores[i];
                dir = i;
            }
        }
        // The dragon is trapped. finishGame runs directly and dragonsTurn stays true, so
        // keyReleased ignores all further keys.
        if (max == 0) {//dragon can't move in any direction,game over!
            finishGame();
            gameOver = true;
        } else {

            // Only a capture (score 10) moves two cells. Any other positive score moves one cell
            // onto the neighbour, which calcMoveScore required to be empty.
            int step = 1;
            if (max >= 10) {
                step = 2;
                System.out.println("Dragon killed knight");
                System.out.println("X=" + dragonX + " Y=" + dragonY + " max=" + max + " dir=" + dir);
            }
            switch (dir) {
                case 0:
                    dragonY -= step;
                    break;
                case 1:
                    dragonY -= step;
                    dragonX += step;
                    break;
                case 2:
                    dragonX += step;
                    break;
                case 3:
                    dragonY += step;
                    dragonX += step;
                    break;
                case 4:
                    dragonY += step;
                    break;
                case 5:
                    dragonY += step;
                    dragonX -= step;
                    break;
                case 6:
                    dragonX -= step;
                    break;
                case 7:
                    dragonY -= step;
                    dragonX -= step;
                    break;
            }
            if (draMovSnd != null) {
                draMovSnd.init(dragonSoundData, Sound.FORMAT_WAV);
                draMovSnd.play(1);
            }
            // run() animates the move and, when it is done, either ends the game or hands the turn
            // back.
            Thread t = new Thread(this);
            t.start();
            // The knight is removed by run() when the image reaches its cell, not here; run()
            // sleeps 1 s before reading these fields. The count drops at once, and fewer than 6
            // knights ends the game after the animation.
            if (step == 2) {
                deleteKnight = true;
                System.out.println("Delete knight is true now!");
                numberOfKnightsLeft -= 1;
                deleteKnightAtY = (byte) ((dragonY + oldDragonY) / 2);
                deleteKnightAtX = (byte) ((dragonX + oldDragonX) / 2);
                if (numberOfKnightsLeft < 6) {
                    gameOver = true;
                }
            }

        }

    }

    /**
     * Reached either directly, when the dragon cannot move, or from run(), when fewer than 6
     * knights remain. Fewer than 6 knights means the dragon won; otherwise the knights won in
     * turns moves.
     */
    private void finishGame() {
        //Depending on the result of the game - either the dragon has been
        //won or there are too few knights left to win the game, display
        //an appropriate message

        this.battlefieldOnScreen = false;
        Alert alert;

        if (numberOfKnightsLeft < 6) {
            System.out.println("too little knights left!!!");
            alert = new Alert("You Lost", "You can not capture the dragon now", imgWinDragon, AlertType.INFO);
        } else {
            System.out.println("Dragon was killed by vicious hoarde of Knights!!!");
            System.out.println("This game score:" + turns);
            // Lower turn counts are better. Levels are 1-based, hence level - 1.
            if (turns < Dragon.highScores[level - 1]) {
                Dragon.highScores[level - 1] = turns;//record new highScore
                alert = new Alert("High Score", "High Score in level " + level + "!\nTurns: " + turns, imgBestResult, AlertType.INFO);
                RecordStore highScoreRMS = null;

                byte data[] = new byte[2];
                try {
                    //open record store
                    highScoreRMS = RecordStore.openRecordStore("highScores", false);
                    System.out.println("The record store highScore is opened");
                    //new data, should it be written?
                    data = Dragon.calcScore(turns);

                    System.out.println("num of records is " + highScoreRMS.getNumRecords());

                    // Writes the first two bytes returned by Dragon.calcScore.
                    highScoreRMS.setRecord(level, data, 0, 2);

                    System.out.println("data was writen to RMS");

                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                } finally {
                    try {
                        //close record store
                        if (highScoreRMS != null) {
                            highScoreRMS.closeRecordStore();
                        }
                    } catch (RecordStoreException rse) {
                    }
                }
            } else {//no new highScore
                alert = new Alert("You Won", "Dragon was captured in " + turns + " turns", imgWinKnight, AlertType.INFO);
            }
        }
        // The alert stays for 5 s before the main menu is shown.
        alert.setTimeout(5000);
        //allow the return to the previous screen
        this.mainMenu.set(0, "Last View", null);
        //after the user has looked at the alert, they return to the main menu
        display.setCurrent(alert, this.mainMenu);
        System.out.println("Alert was set");
    }

    /**
     * Control moves of a player:
     * 1. move cursor
     * 2. place a knight (otherwise interact with dragon run in different Thread)
     * @param key: key code of a key
     */
    protected void keyReleased(int key) {
        // Keys are ignored during the dragon's turn. Only run() clears dragonsTurn, at the end of
        // an animation that does not end the game.
        if (!dragonsTurn) {
            System.out.println("keyCode is : " + key);
            byte oldCursorX = cursorX, oldCursorY = cursorY;
            //Imitate keypad keys by using direction keys
            switch (getGameAction(key)) {
                // Game actions are mapped onto keypad digits so that one switch handles both. Keys
                // with no game action keep their own code.
                case UP:
                    key = KEY_NUM2;
                    break;
                case DOWN:
                    key = KEY_NUM8;
                    break;
                case RIGHT:
                    key = KEY_NUM6;
                    break;
                case LEFT:
                    key = KEY_NUM4;
                    break;
                case FIRE:
                    key = KEY_NUM5;
                    break;
            }
            // The digits act like a compass on the keypad: 2 up, 8 down, 4 left, 6 right, and 1,
            // 3, 7, 9 for the diagonals. The move is applied first and undone below if it leaves
            // the field.
            switch (key) {
                case Canvas.KEY_NUM2:
                    cursorY--;
                    break;
                case Canvas.KEY_NUM4:
                    cursorX--;
                    break;
                case Canvas.KEY_NUM3:
                    cursorY--;
                    cursorX++;
                    break;
                case Canvas.KEY_NUM8:
                    cursorY++;
                    break;
                case Canvas.KEY_NUM9:
                    cursorY++;
                    cursorX++;
                    break;
                case Canvas.KEY_NUM7:
                    cursorY++;
                    cursorX--;
                    break;
                case Canvas.KEY_NUM6:
                    cursorX++;
                    break;
                case Canvas.KEY_NUM1:
                    cursorY--;
                    cursorX--;
                    break;
                case Canvas.KEY_NUM5:
                    if (!dragonsTurn) {
                        if (!selected) {//knight is not selected yet
                            if (board[cursorY][cursorX] == 1) {
                                selectedX = cursorX;
                                selectedY = cursorY;
                                selected = true;
                                System.out.println("Selected");
                            }
                        } else {//a knight was already selected
                            // A knight moves one cell in any of eight directions onto an empty
                            // cell. The dragon's cell also holds 0 in board, hence the explicit
                            // check against dragonX and dragonY.
                            if (Math.abs(cursorX - selectedX) < 2 && Math.abs(cursorY - selectedY) < 2 && board[cursorY][cursorX] == 0 && (cursorX != dragonX || cursorY != dragonY)) {
                                System.out.println("TST:board at Y" + cursorY + " X " + cursorX + " is " + board[cursorY][cursorX]);
                                //if destination of knight is close to original position and board is not occupied with other knight,
                                //and it is not dragon's place	move knight
                                board[cursorY][cursorX] = 1;
                                board[selectedY][selectedX] = 0;
                                if (soldMovSnd != null) {
                                    soldMovSnd.init(soldierSoundData, Sound.FORMAT_WAV);
                                    soldMovSnd.play(1);
                                }
                                turns++;
                                System.out.println("Knight's turn number " + turns);
                                selected = false;
                                // Set before dragonMoves so keys stay blocked while the dragon's
                                // threads run.
                                dragonsTurn = true;
                                dragonMoves();
                            } else {//user pressed 5 on another knight on board,change selected
                                // Pressing 5 on an empty or out-of-reach cell keeps the current
                                // selection.
                                if (board[cursorY][cursorX] == 1) {
                                    selectedX = cursorX;
                                    selectedY = cursorY;
                                    System.out.println("Selected is redone");
                                }
                            }
                        }
                    }
                    break;//endCase 5
                default:
                    break;
            }//end switch(key)
            //check if cursor moved outside the playable board
            try {
                if (board[cursorY][cursorX] == -1) {
                    //don't let cursor into 'forbidden' board cells:
                    cursorX = oldCursorX;
                    cursorY = oldCursorY;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                cursorX = oldCursorX;
                cursorY = oldCursorY;
            }
            // serviceRepaints makes the paint finish before the key handler returns.
            this.repaint();
            this.serviceRepaints();
        }
    }

    //Paints the grid of the game
    public void paint(Graphics graphics) {
        // Everything is drawn into the off-screen img and copied to the screen with one drawImage
        // at the end.
        graphicsImage.setColor(0, 0x80, 0);
        graphicsImage.fillRect(0, 0, width, height);//green
        graphicsImage.setColor(255, 255, 255);
        graphicsImage.fillRect(0, distFromTop, cellW * COLS, height - 2 * distFromTop);//white
        drawGrid(graphicsImage);
        graphicsImage.setColor(0, 0x80, 0);
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLS; j++) {
                if (board[i][j] == 1) {
                    graphicsImage.drawImage(imgKnight, j * cellW + 3, i * cellH + 3 + distFromTop, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        //fill 4 top left,top right, low left, low right quadrants
        graphicsImage.fillRect(0, distFromTop, cellW * 3, cellH * 2);
        // The four fills cover exactly the -1 cells, columns 0-2 and 6-8 of rows 0-1 and 5-6,
        // hiding their grid lines. The +1 offsets keep the outline of the cross visible.
        graphicsImage.fillRect(0, distFromTop + (cellH * 5) + 1, cellW * 3, cellH * 2);
        graphicsImage.fillRect((cellW * 6) + 1, distFromTop, cellW * 3, cellH * 2);
        graphicsImage.fillRect((cellW) * 6 + 1, distFromTop + (cellH * 5) + 1, cellW * 3, cellH * 2);
        // Drawn after the corner fills so the dragon is never hidden. This +1 plus the +2 in
        // printDragonAt matches the knights' +3 offset.
        graphicsImage.drawImage(imgDragon, printDragonAtX + 1, printDragonAtY + distFromTop + 1, Graphics.LEFT | Graphics.TOP);
        graphicsImage.setColor(255, 255, 255);//white
        if (showClock) {
            // The clock sits at the top-left of column 1 row 0, inside the green top-left corner
            // block.
            graphicsImage.drawImage(imgClock, cellW, distFromTop, Graphics.LEFT | Graphics.TOP);
        }
        if (selected) {
            graphicsImage.setColor(128, 0, 0);//dark red
            graphicsImage.drawRect(selectedX * cellW + 1, selectedY * cellH + 1 + distFromTop, cellW - 2, cellH - 2);
        }
        // The cursor frame is hidden while the dragon moves.
        if (!dragonsTurn) {
            graphicsImage.setColor(0, 0, 0);//black
            graphicsImage.drawRect(cursorX * cellW + 1, cursorY * cellH + 1 + distFromTop, cellW - 2, cellH - 2);
        }
        graphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called from the animation thread. Clearing the flag makes the removal happen once per
     * capture.
     */
    private void deleteKnightAt(byte y, byte x) {
        board[y][x] = 0;
        System.out.println("knight was deleted!");
        deleteKnight = false;
        this.repaint();
        this.serviceRepaints();
    }

    public void run() {
        System.out.println("Moving");
        System.out.println("knight was at " + oldDragonX + " ");
        System.out.println("knight now " + dragonX + " ");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //MAKE MOVE:
        System.out.println("MF:B4while");
        // Steps the drawn position one pixel per axis per frame, paced only by serviceRepaints. A
        // capture covers 2*cell pixels on each changed axis, so a diagonal move stays on the
        // diagonal.
        while (printDragonAtX != dragonX * cellW + 2 || printDragonAtY != dragonY * cellH + 2) {
            //2 added because real coords for image is top LEFT corner, not 	centre
            if (picNum == 3) {
                picNum = 0;
            }
            imgDragon = dragonImages[picNum];
            picNum += 1;
            if (printDragonAtX > dragonX * cellW + 2) {
                printDragonAtX--;
            }
            if (printDragonAtX < dragonX * cellW + 2) {
                printDragonAtX++;
            }
            if (printDragonAtY > dragonY * cellH + 2) {
                printDragonAtY--;
            }
            if (printDragonAtY < dragonY * cellH + 2) {
                printDragonAtY++;
            }
            System.out.println("MF:B4repaint");
            // While paused, this thread blocks until resumeAnimation calls notifyAll on this
            // canvas.
            synchronized (this) {
                if (pause) {// if the animation is paused
                    try {
                        System.out.println("before pause wait");
                        // make the thread to wait
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }

            this.repaint();
            this.serviceRepaints();
            if (deleteKnight) {
                // Both axes are compared using cellW, which equals cellH after the constructor.
                // The middle cell is reached exactly halfway through the jump.
                if (deleteKnightAtX * cellW + 2 == printDragonAtX && deleteKnightAtY * cellW + 2 == printDragonAtY) {
                    System.out.println("I'm calling to method to delete the knight");
                    deleteKnightAt(deleteKnightAtY, deleteKnightAtX);
                }
            }
        }//endwhile
        imgDragon = dragonImages[0];
        // A capture left fewer than 6 knights. dragonsTurn stays true so no further keys act.
        if (gameOver) {
            this.repaint();
            this.serviceRepaints();
            finishGame();
        } else {
            dragonsTurn = false;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Takes the same canvas lock that run() holds while checking pause.
     */
    synchronized void pauseAnimation() {
        pause = true;//the game is paused!
        System.out.println("Making pause animation");
    }

    synchronized void resumeAnimation() {
        pause = false;//the game is no longer paused!
        try {
            //wake all threads up
            this.notifyAll();
        } catch (Exception e) {
            System.out.println("NOTIFY EXCEPTION!");
            e.printStackTrace();
        }
    }

    protected void hideNotify() {
        //As soon as the canvas is hidden, the animation is paused
        pauseAnimation();
        System.out.println("hide");
    }

    /**
     * Clears the pause and marks the battlefield as shown again, since finishGame sets
     * battlefieldOnScreen to false.
     */
    protected void showNotify() {
        System.out.println("Show");
        this.battlefieldOnScreen = true;
        resumeAnimation();
    }

    /**
     * Animates the clock during one dragon turn, showing each frame for 150 ms, so 6 frames take
     * about 0.9 s. It stops early when paused and always hides the clock at the end.
     */
    private static class TurnOnClock extends Thread {
        private final BattlefieldCanvas canvas;

        private TurnOnClock(BattlefieldCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            this.canvas.showClock = true;
            for (int i = 0; i < this.canvas.clockImagesArray.length; i++) {
                if (this.canvas.pause) {
                    break;
                }
                this.canvas.imgClock = this.canvas.clockImagesArray[i];
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.canvas.repaint();
                this.canvas.serviceRepaints();
            }
            this.canvas.showClock = false;
        }
    }
}

/*
 * Draws a backgammon board and runs its on-screen interaction, including checker moves, dice
 * display, timed or key-dismissed messages and the doubling cube. The board array is shared with
 * callers: each row holds a checker count in [0] and an owner in [1] (0, 1 or -1 for empty). Rows
 * 0-23 are points, row 24 holds player 0's bar count and row 25 holds player 1's. A GameState
 * tracks the cursor, the held checker and the enabled points. Moves run in this order: beginMove
 * previews the dice, then pickUpChecker and dropChecker edit the board and report each step to the
 * MoveListener. The blink timer and the delay timer call back through tick.
 */
package com.nokia.mid.appl.backgammon;

import com.nokia.mid.appl.bckg.players.ComputerPlayer;
import com.nokia.mid.appl.bckg.players.HumanPlayer;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game-logic threads block in pause and displayMessage, while key events and timer ticks run on
 * other threads, so the shared state here is read and changed from several threads.
 */
public class BackgammonCanvas extends FullCanvas implements TickListener
{
 // guards the delay timer
 private static final Object lock = new Object();

 private MoveListener moveListener;
 private Player[] players;
 private byte currentPlayer;

 private byte[][] board;

 private TickTimer blinkTimer;
 private TickTimer delayTimer;

 private Move pendingMove;

 private boolean waiting;
 private boolean blink;
 private boolean reversed;
 private boolean previewing;
 private boolean awaitingDoubleReply;
 /**
  * Read by the paint thread and written by displayMessage, so it is only accessed under paintLock.
  */
 private String message;

 private Object paintLock = new Object();

 private Font font;

 private Sprites sprites;
 private int[] layout;

 private GameState state;

 private GameController controller;

 /**
  * Record of the dice already used this move, kept in the form produced by combineDice; -1 means
  * none used yet.
  */
 private byte dice;
 private byte cubeValue;
 private byte cubeOwner;

 private byte selectedPoint;

 public BackgammonCanvas(GameController controller)
 {

  this.controller = controller;
  waiting = false;
  // Cube value 1 with owner -1 is a centered cube, which isCubeAvailableTo offers to both players.
  dice = -1;

  cubeValue = 1;
  cubeOwner = -1;

  // Ticks every 375 ms; each tick flips blink, which flashes messages and the dice marker for the
  // pending target.
  blinkTimer = new TickTimer(this, 375);

  font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL);

  sprites = Sprites.getInstance();
  layout = sprites.getLayout();

  startNewGame();
 }

 public void tick(TickTimer timer)
 {
  // Both timers report here, so the timer object's identity decides which effect applies.
  if(timer == blinkTimer)
  {
   blink = !blink;

   repaint();
  }
  else if(timer == delayTimer)
  {
   cancelDelayTimer();
   
   repaint();
  }
 }

 public void startNewGame()
 {
  loadPosition(BoardFactory.createBoard(), (byte)1, (byte)-1);
 }

 public void loadPosition(byte[][] newBoard, byte newCubeValue,
                          byte newCubeOwner)
 {
  // The array is kept by reference, so later pickUpChecker and dropChecker calls change the
  // caller's board.
  board = newBoard;

  cubeValue = newCubeValue;
  cubeOwner = newCubeOwner;

  // Dropping the listener and pending move means no moves are reported or dice drawn until a
  // caller sets them again.
  moveListener = null;

  state = new GameState(newBoard);

  pendingMove = null;
 }

 /**
  * Player 1 counts i+1 pips per checker on point i, plus 25 per checker on its bar (row 25). A
  * checker being held has already been removed from the board, so its cursor position is added
  * back; for example, a held checker at cursor 5 adds 6, and one at 25 adds 25.
  */
 public int getWhitePips()
 {
  int pips = 0;

  for(int i = 0; i < 24; i++)
  {
   if(board[i][1] == 1)
   {
    if(board[i][0] > 0)
    {
     pips += (i + 1) * board[i][0];             
    }
   }
  }

  pips += 25 * board[25][0];

  if(currentPlayer == 1 && state.isHolding())
  {
   byte position = state.getCursor();
   
   if(position == 25)
   {
    pips += 25;
   }
   else
   {
    pips += 1 + position;
   }
  }

  return pips;
 }

 /**
  * Mirror of getWhitePips: player 0 counts 24-i per checker on point i, so point 0 counts 24. Its
  * bar is row 24, and a held checker at cursor 24 counts 25.
  */
 public int getBlackPips()
 {
  int pips = 0;

  for(int i = 0; i < 24; i++)
  {
   if(board[i][1] == 0)
   {
    if(board[i][0] > 0)
    {
     pips += (24 - i) * board[i][0];           
    }
   }
  }

  pips += 25 * board[24][0];

  if(currentPlayer == 0 && state.isHolding())
  {   
   byte position = state.getCursor();
   
   if(position == 24)
   {
    pips += 25;
   }
   else
   {
    pips += 24 - position;
   }
  }

  return pips;
 }

 /**
  * Unlike the three blocking variants, this one ends after 1500 ms without a key press, and it
  * does not start the blink timer.
  */
 public void showMessage(String s)
 {
  sprites.setFace((byte)3);

  displayMessage(1500, s);
 }

 public void showBlockingMessage(String s)
 {
  sprites.setFace((byte)3);

  // drawMessage hides the text while waiting and blink is false, so the timer makes the blocking
  // message flash until it is dismissed.
  blinkTimer.start();

  displayMessage(-1, s);

  blinkTimer.stop();
 }

 public void showWarning(String s)
 {
  sprites.setFace((byte)7);

  blinkTimer.start();

  displayMessage(-1, s);

  blinkTimer.stop();
 }

 public void showNotice(String s)
 {
  sprites.setFace((byte)0);

  blinkTimer.start();

  displayMessage(-1, s);

  blinkTimer.stop();
 }

 public void selectPoint(byte point)
 {
  state.setCursor(point);

  repaint();
  // Forces the repaint to finish now, so each scripted step in playMove is visible before its
  // pause.
  serviceRepaints();
 }

 public void selectMove(byte point, byte die)
 {
  state.setTarget(point, die);

  repaint();
  serviceRepaints();
 }

 public void moveCursorNext()
 {
  state.nextCursor();

  repaint();
  serviceRepaints();
 }

 public void moveCursorPrevious()
 {
  state.previousCursor();

  repaint();
  serviceRepaints();
 }

 /**
  * Takes the checker at the cursor off the board at once, which is why the pip getters add the
  * held checker back. A point that reaches zero loses its owner.
  */
 public void pickUpChecker()
 {
  state.pickUp();

  blinkTimer.start();

  selectedPoint = state.getCursor();

  board[selectedPoint][0]--;
  
  if(board[selectedPoint][0] == 0)
  {
   board[selectedPoint][1] = -1;
  }
  
  repaint();
  serviceRepaints();
 }

 /**
  * Combines the die used (move[2]) into the used-dice record. If the destination has an opposing
  * owner, its count is left unchanged and only the owner flips, while the opposing bar count
  * rises. Otherwise the count at the destination rises by one. The listener is told after the
  * repaint, and pendingMove must be non-null when a listener is set.
  */
 public void dropChecker()
 {
  byte[] move = state.drop();

  blinkTimer.stop();
 
  dice = combineDice(dice, move[2]);

  byte dest = state.getCursor();

  // Rows above 23 are the bar rows, so this face is shown when a checker leaves the bar for
  // another position.
  if(selectedPoint > 23)
  {
   if(dest != selectedPoint)
   {
    sprites.setFace((byte)4);
   }
  }

  if(board[dest][1] != getCurrentPlayer()
     && board[dest][1] != -1)
  {
   // When player 1 hits, player 0's checker goes to row 24. The face chosen depends on whether the
   // hit player is the computer or both players are human.
   if(getCurrentPlayer() == 1)
   {
    if(players[0] instanceof ComputerPlayer
       || (players[0] instanceof HumanPlayer
           && players[1] instanceof HumanPlayer))
    {
     sprites.setFace((byte)2);
    }
    else
    {
     sprites.setFace((byte)1);
    }

    board[24][0]++;
   }
   else
   {
    if(players[1] instanceof ComputerPlayer
       || (players[0] instanceof HumanPlayer
           && players[1] instanceof HumanPlayer))
    {
     sprites.setFace((byte)2);
    }
    else
    {
     sprites.setFace((byte)1);
    }

    board[25][0]++;
   }

   board[dest][1] = getCurrentPlayer();
  }
  else
  {
   board[dest][0]++;

   board[dest][1] = getCurrentPlayer();
  }
  
  repaint();
  serviceRepaints();

  if(moveListener != null)
  {
   moveListener.moveMade(move[0], move[1], move[2], pendingMove.getValue());
  }
 }

 public void loadMoveSequences(byte[][][] moveSequences)
 {
  state.setMoveSequences(moveSequences);
 }

 public void setReversed(boolean reversed)
 {
  this.reversed = reversed;
 }

 public void clearPendingMove()
 {
  pendingMove = null;

  repaint();
  serviceRepaints();
 }

 /**
  * Sleeps 750 ms on the calling thread and then shows the new dice in preview for 2 s. The preview
  * ends early on any key press, because keyPressed cancels the delay timer. Resetting dice to -1
  * means none of the new roll is marked as used.
  */
 public void beginMove(Move nextMove)
 {
  clearPendingMove();

  pause(750);
  
  pendingMove = nextMove;
 
  state.reset();

  dice = -1;

  delayTimer = new TickTimer(this, 2000);
  delayTimer.start();

  previewing = true;

  repaint();
  serviceRepaints();

  sprites.setFace((byte)5);
 }

 public void setCurrentPlayer(byte player)
 {
  currentPlayer = player;
 }

 public byte getCurrentPlayer()
 {
  return currentPlayer;
 }

 public byte[][] getBoard()
 {
  return board;
 }

 public void paint(Graphics g)
 {
  drawBackground(g);
  drawBoard(g);
  
  // Dice are drawn before the counts and highlights in normal play, but after them while
  // previewing, so the preview dice lie on top.
  if(!previewing)
  {
   drawDice(g);
  }
  
  drawCheckerCounts(g);

  drawMoveHighlights(g);

  if(previewing)
  {
   drawDice(g);
  }

  drawMessage(g);
 }

 public void enablePoint(byte point)
 {
  state.enablePoint(getCurrentPlayer(), point);

  repaint();
  serviceRepaints();
 }

 public void enableAllPoints()
 {
  state.enableAll(getCurrentPlayer());

  repaint();
  serviceRepaints();
 }

 public void disablePoints()
 {
  state.disable();

  repaint();
  serviceRepaints();
 }

 public void setMoveListener(MoveListener moveListener)
 {
  this.moveListener = moveListener;
 }

 public void clearMoveListener()
 {
  moveListener = null;
 }

 /**
  * move[1] is the source, move[2] the destination and move[3] the die. Each step repaints
  * synchronously and then sleeps 400 ms, so one scripted move takes about 1.6 s plus drawing time.
  * Setting blink first makes the dice markers include the target die as soon as it is chosen.
  */
 public void playMove(byte[] move)
 {
  blink = true;

  // select position move from
  enablePoint(move[1]);

  selectPoint(move[1]);

  pause(400);

  // pick up a checker
  pickUpChecker();

  pause(400);

  // select move destination
  selectMove(move[2], move[3]);

  pause(400);

  // drop the checker
  dropChecker();

  pause(400);

  disablePoints();
 }

 public void setPlayers(Player[] players)
 {
  this.players = players;
 }

 public byte getCubeValue()
 {
  return cubeValue;
 }

 public void doubleCube()
 {
  cubeValue *= 2;
 }

 /**
  * A centered cube (owner -1) is available to either player; otherwise only its owner may use it.
  */
 public boolean isCubeAvailableTo(byte player)
 {
  return (cubeOwner == player || cubeOwner == -1);
 }

 public void setCubeOwner(byte owner)
 {
  cubeOwner = owner;
 }

 public byte getCubeOwner()
 {
  return cubeOwner;
 }

 public void setAwaitingDoubleReply(boolean awaiting)
 {
  awaitingDoubleReply = awaiting;
 }

 // process keypad input to the game
 protected void keyReleased(int keyCode)
 {
  if(keyCode == Canvas.KEY_NUM0)
  {
   previewing = false;
   
   repaint();
  }
 }

 protected void keyPressed(int keyCode)
 {
  // Any key, soft keys included, ends a running dice preview first.
  cancelDelayTimer();
  
  if(keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY3)
  {
   controller.showMenu();
  }
  else if(keyCode == FullCanvas.KEY_SOFTKEY2)
  {
   controller.back();
  }
  else if(waiting)
  {
   synchronized(this)
   {
    notify();
   }
  }
  else if(awaitingDoubleReply)
  {
   controller.replyToDouble(false);
  }
  else if(keyCode == Canvas.KEY_NUM0)
  {
   previewing = true;
  }
  else if(moveListener != null)
  {
   int gameAction = getGameAction(keyCode);

   // The arrow key codes are tested before game actions and work even when no point is enabled.
   // Game actions below are ignored unless the state is enabled.
   if(keyCode == FullCanvas.KEY_DOWN_ARROW)
   {
    moveCursorPrevious();
   }
   else if(keyCode == FullCanvas.KEY_UP_ARROW)
   {
    moveCursorNext();
   }
   else if(gameAction > 0)
   {
    if(state.isEnabled())
    {
     switch(gameAction)
     {
      case Canvas.UP:
      case Canvas.LEFT:
       moveCursorNext();
       break;

      case Canvas.RIGHT:
      case Canvas.DOWN:
       moveCursorPrevious();
       break;

      // FIRE toggles between lifting the checker at the cursor and dropping the held one.
      case Canvas.FIRE:
       if(state.isHolding())
       {
        dropChecker();
       }
       else
       {
        pickUpChecker();
       }
       break;
     }
    }
   }
  }

  repaint();
 }
 
 private void cancelDelayTimer()
 {
  synchronized(lock)
  {
   if(delayTimer != null)
   {
    previewing = false;
    
    delayTimer.cancel();
    
    delayTimer = null;
   }
  }
 }

 /**
  * A duration of -1 blocks the calling thread on this canvas's monitor until keyPressed or
  * resumeFromMessage calls notify. Any other value just sleeps. The message is cleared afterwards
  * in either case.
  */
 private void displayMessage(int duration, String m)
 {
  synchronized(paintLock)
  {
   message = m;
  }

  repaint();
  serviceRepaints();

  if(duration > -1)
  {
   pause(duration);
  }
  else
  {
   try
   {
    synchronized(this)
    {
     waiting = true;
     wait();
     waiting = false;
    }
   }
   catch(InterruptedException e) { }
  }
  
  
  synchronized(paintLock)
  {
   message = null;
  }

  repaint();
  serviceRepaints();
 }

 /**
  * Calls notify only while displayMessage is waiting, so a call at any other time has no effect.
  */
 public synchronized void resumeFromMessage()
 {
  if(waiting)
  {
   notify();
  }
 }

 /**
  * Counts above 9 draw sprite 3, which getDigitSprite maps to digit 1, followed by the units
  * digit. For example, 12 draws sprites 3 and 4, and the second one is shifted right by
  * layout[24]+layout[30].
  */
 private void drawCount(Graphics g, byte count, int cx, int cy)
 {
  byte sprite1;
  byte sprite2;
  
  if(count > 9)
  {
   sprite1 = 3;
   sprite2 = getDigitSprite((byte)(count - 10));
  }
  else
  {
   sprite1 = getDigitSprite(count);
   sprite2 = -1;
  }
 
  sprites.draw(g, sprite1, cx, cy);

  if(sprite2 > -1)
  {
   cx += layout[24] + layout[30];
   
   sprites.draw(g, sprite2, cx, cy);
  }
 }

 private byte getDigitSprite(byte digit)
 {
  // Digit d maps to sprite 2+d, so 0 maps to sprite 2 and 9 to sprite 11.
  return (byte)(2 + digit);
 }

 private byte getDieSprite(byte face, byte player, boolean highlight)
 {
  byte sprite;

  if(player == 0)
  {
   if(highlight)
   {
    sprite = 38;
   }
   else
   {
    // face is 1-6: sprites 25-30 for player 0 and 31-36 for player 1.
    sprite = (byte)(25 + (face - 1));
   }
  }
  else
  {
   if(highlight)
   {
    sprite = 37;
   }
   else
   {
    sprite = (byte)(31 + (face - 1));
   }
  }

  return sprite;
 }

 /**
  * A count shows only when a bar holds more than one checker; a single one is shown just by the
  * checker sprite from drawBoard. The x offset centers the one- or two-digit width from drawCount
  * within layout[6], starting at layout[1].
  */
 private void drawCheckerCounts(Graphics g)
 {
  // white checkers
  byte count = board[25][0];
  
  if(count > 1)
  {   
   int cy = layout[27];
   int cx;
   
   if(count > 9)
   {
    cx = layout[1] +
         (layout[6] -
          (2 * layout[24] + layout[30])) / 2;
   }
   else
   {
    cx = layout[1] +
         (layout[6] - layout[24]) / 2;
   }

   drawCount(g, count, cx, cy);
  }
     
  // black checkers
  count = board[24][0];
  
  if(count > 1)
  {   
   int cy = layout[20]
            - layout[27]
            - layout[25];
   int cx;

   if(count > 9)
   {
    cx = layout[1] +
         (layout[6] -
          (2 * layout[24] +
           layout[30]))/2;
   }
   else
   {
    cx = layout[1] +
         (layout[6] - layout[24])/2;
   }

   drawCount(g, count, cx, cy);
  }
 }

 private void drawDice(Graphics g)
 {
  // Nothing is drawn until beginMove supplies a move.
  if(pendingMove == null)
  {
   return;
  }

  byte player1;
  byte player2;

  // When reversed, the first die uses player 1's sprite colors and a ChainMove's second die uses
  // player 0's. When not reversed, both use the current player's colors.
  if(reversed)
  {
   player1 = 1;
  }
  else
  {
   player1 = currentPlayer;
  }
      
  player2 = player1;

  byte face1 = pendingMove.getFirstDie();
  byte face2 = face1;

  byte sprite1 = getDieSprite(face1, player1, previewing);
  byte sprite2 = sprite1;

  // For any other Move, both dice show the first die's face with the same sprite.
  if(pendingMove instanceof ChainMove)
  {
   if(reversed)
   {
    player2 = 0;
   }
           
   face2 = pendingMove.getSecondDie();

   sprite2 = getDieSprite(face2, player2, previewing);
  }

  byte newDice;

  // While blink is set, the tentative target die is counted as used, so its marker flashes in step
  // with the blink timer.
  if(blink)
  {
   newDice = combineDice(dice, state.getTargetDie());
  }
  else
  {
   newDice = dice;
  }

  if(previewing)
  {
   int cx = layout[33];
   int cy = layout[31];
   
   sprites.draw(g, sprite1, cx, cy);

   drawDiePips(g, cx, cy, face1, player1);

   cy += layout[32]
         + layout[28];

   sprites.draw(g, sprite2, cx, cy);
   
   drawDiePips(g, cx, cy, face2, player2);
  }
  else
  {
   // move marker 1
   int cx = layout[14]
            + layout[21];
   int cy = layout[15]
            + layout[21];

   sprites.draw(g, sprite1, cx, cy);

   // DiceRules.getUsage reports 1 or 2 for each die; usage 1 draws sprite 45 and usage 2 also
   // draws sprite 46 beside it.
   byte usage = DiceRules.getUsage(newDice, (byte)1);

   if(usage == 1)
   {
    cy -= layout[21];
    cx -= layout[21];
    
    sprites.draw(g, (byte)45, cx, cy);
   }
   else if(usage == 2)
   {
    cy -= layout[21];
    cx -= layout[21];
    
    sprites.draw(g, (byte)45, cx, cy);
    
    cx += layout[12]/2
          + layout[21];
    
    sprites.draw(g, (byte)46, cx, cy);
   }

   // move marker 2
   cx = layout[14]
        + layout[21];
   cy = layout[15]
        + layout[13]
        + layout[9]
        + layout[21] * 3;

   sprites.draw(g, sprite2, cx, cy);

   usage = DiceRules.getUsage(newDice, (byte)2);

   if(usage == 1)
   {
    cy -= layout[21];
    cx -= layout[21];
    
    sprites.draw(g, (byte)45, cx, cy);
   }
   else if(usage == 2)
   {
    cy -= layout[21];
    cx -= layout[21];
    
    sprites.draw(g, (byte)45,
              cx,
              cy);
    
    cx += layout[12]/2
          + layout[21];
    
    sprites.draw(g, (byte)46, cx, cy);
   }
  }
 }

 private void drawDiePips(Graphics g, int cx, int cy, byte pips, byte player)
 {
  if(player == 1)
  {
   g.setColor(0xFFFFFFFF);
  }
  else
  {
   g.setColor(0xFF000000);
  }

  // Face n starts at entry n(n-1) in coords, because faces 1 to n-1 use 2k entries each; for
  // example, face 3 reads entries 6-11.
  int offset = 0;
  
  final int[] coords = { 10, 10, 6, 15, 14, 5,
                          6, 5, 10, 10, 14, 15,
                          6, 5, 14, 5, 6, 15,
                          14, 15, 6, 5, 14, 5,
                          10, 10, 6, 15, 14, 15,
                          6, 5, 14, 5, 6, 10,
                          14, 10, 6, 15, 14, 15 };
  
  switch(pips)
  {
   case 1:
    offset = 0;
    break;

   case 2:
    offset = 2;
    break;

   case 3:
    offset = 6;
    break;

   case 4:
    offset = 12;
    break;

   case 5:
    offset = 20;
    break;

   case 6:
    offset = 30;
    break;
  }

  // Each pip is an x,y pair drawn as two crossing rectangles, 2x4 and 4x2, which gives a 4x4 cross
  // shape.
  for(int i = offset; i < offset + pips * 2; i += 2)
  {
   g.fillRect(cx + coords[i] + 1, cy + coords[i + 1],
              2, 4);
   g.fillRect(cx + coords[i], cy + coords[i + 1] + 1,
              4, 2);
  }
 }

 private void drawBoard(Graphics g)
 {
  // white home
  drawPointStacks(g, 0, false, true);


  drawPointStacks(g, 6, false, false);


  drawPointStacks(g, 12, true, false);


  // black home
  drawPointStacks(g, 18, true, true);

  // Only one bar checker is drawn for each bar; how many there are appears through
  // drawCheckerCounts.
  int cx = layout[1] +
            (layout[6] -
             layout[4])/2;
  int cy;
  
  if(board[24][0] > 0)
  {
   cy = layout[20] -
        layout[27] -
        layout[25] -
        layout[26] -
        layout[5];
   
   sprites.draw(g, (byte)19, cx, cy);
  }

  if(board[25][0] > 0)
  {
   cy = layout[27] +
        layout[25] +
        layout[26];
   
   sprites.draw(g, (byte)20, cx, cy);
  }
 }

 /**
  * Top rows start five point widths to the right and step left while stacking downward. Bottom
  * rows step right while stacking upward, so numbering runs around the board. An empty point takes
  * sprite 20, but its count of zero draws nothing.
  */
 private void drawPointStacks(Graphics g, int position, boolean top, boolean left)
 {
  int end = position + 6;
  int cx;
  int startCy;
  int cy;
  int dx;
  int dy;

  if(top)
  {
   cy = startCy = layout[2];
   dx = -layout[10];
   dy = layout[5] + layout[23];
   cx = 5 * layout[10];

   if(left)
   {
    cx += layout[3];
   }
   else
   {
    cx += layout[16];
   }
  }
  else
  {
   cy = startCy = layout[2] +
                   layout[19] -
                   layout[5];
   dx = layout[10];
   dy = -(layout[5] + layout[23]);

   if(left)
   {
    cx = layout[3];
   }
   else
   {
    cx = layout[16];
   }
  }
        
  for(int i = position; i < end; i++)
  {
   byte sprite;
   byte overflowSprite;
   byte n;
   
   if(board[i][1] == 0)
   {
    sprite = 19;
    if(top)
    {
     overflowSprite = 23;
    }
    else
    {
     overflowSprite = 21;
    }
   }
   else
   {
    sprite = 20;
    if(top)
    {
     overflowSprite = 24;
    }
    else
    {
     overflowSprite = 22;
    }
   }
   
   n = board[i][0];
   
   // A stack of more than five checkers draws one overflow sprite and then four plain checkers, so
   // a column is never more than five sprites tall; for example, seven checkers draw the overflow
   // sprite plus four.
   if(n > 5)
   {
    sprites.draw(g, overflowSprite, cx, cy);

    cy += dy;

    n = 4;
   }

   for(int j = 0; j < n; j++)
   {
    sprites.draw(g, sprite, cx,
              cy);

    cy += dy;
   }

   cx += dx;
   cy = startCy;
  }
 }

 private void drawMoveHighlights(Graphics g)
 {
  state.paint(g);
 }

 private void drawBackground(Graphics g)
 {
  g.setColor(0xFF00A651);
  
  g.fillRect(0, 0, layout[8],
             layout[7]);

  sprites.draw(g, (byte)43, 0, 0);

  sprites.draw(g, (byte)40, 0, layout[35]);

  sprites.draw(g, (byte)42, 0,
            layout[20]
            - layout[35]);

  sprites.draw(g, (byte)41,
            layout[6]
            + 2 * layout[1]
            - layout[34],
            layout[35]);

  int cx = layout[34];

  for(int i = 0; i < 3; i++)
  {
   sprites.draw(g, (byte)1,
             cx,
             layout[35]);

   sprites.draw(g, (byte)0,
             cx,
             layout[20]
             - layout[35]
             - layout[22]);

   sprites.draw(g, (byte)1,
             cx
             + layout[1]
             + layout[6]
             - layout[34],
             layout[35]);

   sprites.draw(g, (byte)0,
             cx
             + layout[1]
             + layout[6]
             - layout[34],
             layout[20]
             - layout[35]
             - layout[22]);

   cx += layout[0];
  }

  sprites.draw(g, (byte)39, layout[1],
            layout[35]);

  drawFooter(g);
 }

 private void drawFooter(Graphics g)
 {
  sprites.draw(g, (byte)44, 0, layout[20]);
 }

 private void drawMessage(Graphics g)
 {
  synchronized(paintLock)
  {
   if(message != null)
   {
    // While waiting for a key, the message appears only on blink phases, which makes blocking
    // messages flash.
    if(waiting
     && !blink)
    {
     return;
    }
 
    int textX;
    int textY;
    int textW = font.stringWidth(message);
    int textH = font.getHeight();

    textX = (layout[8] - textW) / 2;
    textY = (layout[15] - textH) / 2;

    // The message box is centered across the width and in the space above layout[15], but never
    // placed less than 5 pixels from the top.
    if(textY < 5)
    {
     textY = 5;
    }
  
    g.setFont(font);

    g.setColor(0xFFFFFFFF);
    g.fillRect(textX - 2, textY - 2, textW + 4,
               textH + 4);

    g.setColor(0xFF000000);
    g.drawRect(textX - 3, textY - 3, textW + 5,
               textH + 5);
  
    g.drawString(message, textX, textY,
                 Graphics.LEFT | Graphics.TOP);
   }
  }
 }

 private void pause(long time)
 {
  try
  {
   Thread.sleep(time);
  }
  catch(InterruptedException e) { }
 }

 /**
  * -1 means no die, so the other value is returned unchanged. Otherwise values below 2 are raised
  * by one before adding, and a sum below 3 is lowered by one. Traces: (0,0) gives 1+1=2, then 1;
  * (0,1) gives 1+2=3; (1,1) gives 2+2=4; (2,2) gives 4.
  */
 private byte combineDice(byte dice1, byte dice2)
 {
  byte dice;

  if(dice1 == -1)
  {
   dice = dice2;
  }
  else if(dice2 == -1)
  {
   dice = dice1;
  }
  else
  {
   byte d1 = dice1;
   byte d2 = dice2;
   
   if(dice1 < 2)
   {
    d1++;
   }
   
   if(dice2 < 2)
   {
    d2++;
   }

   dice = (byte)(d1 + d2);

   if(dice < 3)
   {
    dice--;
   }
  }
  
  return dice;
 }
}

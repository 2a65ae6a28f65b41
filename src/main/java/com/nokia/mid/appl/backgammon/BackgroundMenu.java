package com.nokia.mid.appl.backgammon;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

class BackgroundMenu
    extends List
    implements CommandListener
{
    private Command backCommand;
    private Command okCommand;
    private Form infoForm;  

    private List onePlayerList; //one player
    private List levelList; //one player -> level
    private List settingsList; //settings
    private List vibrationList; //settings -> vibration
    private List twoPlayerList; //two players

    private Display display;
    private Task worker;
    private Stack history;
    private Displayable lastSource; //prevent double Command event
    private byte[] data;
    private int recordId;
    
    public BackgroundMenu(Main parent,
                          Task worker) {
        super(Strings.get(4), List.IMPLICIT);
        display = Display.getDisplay(parent);
        history = new Stack();
        this.worker = worker;

        backCommand = new Command("", Command.BACK, 1);
        okCommand = new Command("", Command.OK, 1);

        // The order of these entries must match the cases in handleMainSelection.
        append(Strings.get(36), null);
        append(Strings.get(51), null);
        append(Strings.get(47), null);
        append(Strings.get(22), null);

        setCommandListener(this);
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable d) {
	synchronized(this) {
	    // A command from the same screen as the previous one is dropped, so one screen acts only
	    // once until another screen sends a command.
	    if( d == lastSource ) {
		return;
	    }
	    lastSource = d;
	
	    if( d == this ) {
		//main menu
		handleMainSelection(c, getSelectedIndex());
	    } else if( d == vibrationList ) {
		//settings -> vibration
		applyVibrationChoice(c, vibrationList.getSelectedIndex());
	    } else if( d == onePlayerList ) {
		//one player
		handleOnePlayerSelection(c, onePlayerList.getSelectedIndex());
	    } else if( d == twoPlayerList ) {
		//two players
		handleTwoPlayerSelection(c, twoPlayerList.getSelectedIndex());
	    } else if( d == levelList ) {
		//one player -> level
		applyLevel(c, levelList.getSelectedIndex());
	    } else if( d == infoForm ) {
		//new game over a saved game
		onInfoAccepted(c);
	    } else if( d == settingsList ) {    
		//settings
		showVibrationMenu(c);
	    }
	
	    //back pressed anywhere but the main menu
	    if( c == backCommand && d != this ) {
		popScreen();
	    }
	}
    }

    /**
     * Records the current screen so that popScreen can return to it. Every push needs exactly one
     * matching pop.
     */
    public void pushScreen(Displayable screen) {
	history.push(display.getCurrent());
	display.setCurrent(screen);
    }
    
    public void popScreen() {
	// Throws EmptyStackException if called with no matching push.
	display.setCurrent((Displayable)history.pop());
    }

    private void showOnePlayerMenu() {
	onePlayerList = new List(Strings.get(4), List.IMPLICIT);
	if( data != null ) {
	    onePlayerList.append(Strings.get(8), null);
	}
	onePlayerList.append(Strings.get(30), null);
	onePlayerList.append(Strings.get(24), null);
	onePlayerList.setCommandListener(this);
	onePlayerList.addCommand(backCommand);
	pushScreen(onePlayerList);
    }

    private void showTwoPlayerMenu() {
	twoPlayerList = new List(Strings.get(4), List.IMPLICIT);
	if( data != null ) {
	    twoPlayerList.append(Strings.get(8), null);
	}
	twoPlayerList.append(Strings.get(30), null);
	twoPlayerList.setCommandListener(this);
	twoPlayerList.addCommand(backCommand);
	pushScreen(twoPlayerList);
    }

    public void showSettingsMenu() {
	settingsList = new List(Strings.get(4), List.IMPLICIT);
	settingsList.append(Strings.get(17), null);
	settingsList.setCommandListener(this);
	settingsList.addCommand(backCommand);	
	pushScreen(settingsList);
    }

    private void showLevelMenu() {
	levelList = new List(Strings.get(4), List.IMPLICIT);
	levelList.append(Strings.get(18), null);
	levelList.append(Strings.get(27), null);
	levelList.append(Strings.get(9), null);
	
        // The stored level is used as a list index, so it must be 0 to 2 to match the three
        // entries.
        levelList.setSelectedIndex(Settings.getInstance().getLevel(), true);
	levelList.setCommandListener(this);
	levelList.addCommand(backCommand);
	pushScreen(levelList);
    }

    private void applyVibrationChoice(Command c, int item) {
	Alert alert;
	if( c == List.SELECT_COMMAND ) {
	    Settings s = Settings.getInstance();
	    // Index 0 is the enabled entry, matching the preselection in showVibrationMenu.
	    s.setVibrationEnabled(item == 0);
	    s.save();
	    alert = new Alert("",
			      Strings.get(10),
			      null, AlertType.CONFIRMATION);
	    alert.setTimeout(1500);
	    // This pops the history directly instead of calling popScreen. The alert shows for 1500
	    // ms, then returns to the screen below, keeping pushes and pops balanced.
	    display.setCurrent(alert,
			       (Displayable)history.pop());
	}
    }

    private void showVibrationMenu(Command c) {
	if( c == List.SELECT_COMMAND ) {
	    vibrationList = new List(Strings.get(17), List.IMPLICIT);
	    vibrationList.append(Strings.get(33), null);
	    vibrationList.append(Strings.get(32), null);

	    if( Settings.getInstance().isVibrationEnabled() ) {
		vibrationList.setSelectedIndex(0, true);
	    } else {
		vibrationList.setSelectedIndex(1, true);
	    }
	    vibrationList.setCommandListener(this);
        vibrationList.addCommand(backCommand);
	    pushScreen(vibrationList);
	}
    }

    private void handleMainSelection(Command c, int selection) {
        if( c == List.SELECT_COMMAND ) {
            switch(selection) {
            case 0:
                selectRecord((byte) 0, (byte) 1);
                showOnePlayerMenu();
                break;
            case 1:
                selectRecord((byte) 0, (byte) 0);
                showTwoPlayerMenu();
                break;
            case 2:
                showSettingsMenu();
                break;
            case 3:
                showAbout();
                break;
            }
        } else if( c == backCommand ) {
            Main.exit();
        }
    }

    private void handleOnePlayerSelection(Command c, int selection) {
	//the first entry only exists when a record was loaded
	if( data == null ) {
	    // When no record is loaded, the list has no first entry, so the index is shifted to keep
	    // the case numbers fixed. For example, picking index 1 with data null runs case 2, the
	    // level menu.
	    selection++;
	}
	if( c == List.SELECT_COMMAND ) {
	    switch(selection) {
	    case 0:
                worker.prepareSavedGame(recordId, data);
		startWorker();
		break;
	    case 1:
            {
                Object[] params = {new Byte(Settings.getInstance().getLevel())};
                worker.prepareNewGame(recordId, (byte) 1,
				    null, null,
				    (byte) 0, (byte) 1,
				    null, params);
                // With a loaded record, the new game waits for OK on the info form before the
                // worker starts. Backing out of the form leaves it prepared but unstarted.
                if( data == null ) {
                    startWorker();
                } else {
                    showInfoForm();
                }
            }
	    break;
	    case 2: //level
		showLevelMenu();
	    break;	
	    }
	}
    }

    private void handleTwoPlayerSelection(Command c, int selection) {
	//the first entry only exists when a record was loaded
	if( data == null ) {
	    // Same shift as in handleOnePlayerSelection. With data null, index 0 reaches case 1.
	    selection++;
	}
	if( c == List.SELECT_COMMAND ) {
	    switch(selection) {
	    case 0:
        	worker.prepareSavedGame(recordId, data);
		startWorker();
		break;
	    case 1:
        	worker.prepareNewGame(recordId, (byte) 1,
				    null, null,
				    (byte) 0, (byte) 0,
				    null, null);
                if( data == null ) {
                    startWorker();
                } else {
                    showInfoForm();
                }
		break;
	    }
	}
    }

    private void showAbout() {
	Form form = new Form(Strings.get(4));
	form.append(Strings.get(0) + " " +
		    Strings.get(1) + " " +
		    Strings.get(2));
        form.addCommand(backCommand);
	form.setCommandListener(this);
	pushScreen(form);
    }

    private void applyLevel(Command c, int item) {
	Alert alert;
	if( c == List.SELECT_COMMAND ) {
	    Settings s = Settings.getInstance();
	    // The list index is stored as the level, so the entry order defines the level values.
	    s.setLevel((byte)item);
	    s.save();
	    alert = new Alert("",
			      Strings.get(10),
			      null, AlertType.CONFIRMATION);
	    alert.setTimeout(1500);
	    display.setCurrent(alert,
			       (Displayable)history.pop());
	}
    }

    private void onInfoAccepted(Command c) {
	if( c == okCommand ) {
	    startWorker();
	}
    }

    private void showInfoForm() {
        infoForm = new Form(Strings.get(53));
        infoForm.append(Strings.get(26));
        infoForm.setCommandListener(this);
        infoForm.addCommand(okCommand);
        infoForm.addCommand(backCommand);
        pushScreen(infoForm);
    }

    private void selectRecord(byte scenario,
                              byte act) {
	Settings s = Settings.getInstance();
	recordId = s.findRecord(scenario, act);
	// A negative id means no record was found. data then becomes null, which also drops the first
	// entry from the one-player and two-player lists.
	if( recordId > -1 ) {
	    data = s.loadRecord(recordId);
	} else {
	    data = null;
	}
    }

    private void startWorker() {
	// Each start runs the same worker on a new thread.
	new Thread(worker).start();
    }
}

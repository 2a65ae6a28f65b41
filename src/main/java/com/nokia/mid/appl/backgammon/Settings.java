/*
 * Holds the settings in memory, read from record 1 on first use and written back only when save is
 * called. The other records are saved games, found by their first two bytes. Every record store
 * error is swallowed: the constructor keeps the defaults, findRecord answers -1, loadRecord
 * answers null and saveRecord returns the id it was given.
 */
package com.nokia.mid.appl.backgammon;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level (0-2), the vibration setting and the saved games, kept in one record
 * store. Record 1 holds the settings; a game record starts with its scenario and act.
 */
public class Settings {
    private static Settings instance;
    private RecordStore store;
    private byte level = 1;
    private boolean vibrationEnabled = true;

    private Settings() {
        try {
            store = RecordStore.openRecordStore("backgammon", true);
            // On a new store the defaults are added first, so they get record id 1, the first id a
            // record store hands out.
            if( store.getNumRecords() == 0 ) {
                saveRecord(-1, new byte[] {level, 1});
            }
            byte[] record = store.getRecord(1);
            level = record[0];
            vibrationEnabled = record[1] == 1;
        } catch(RecordStoreException e) {
        }
    }

    public static synchronized Settings getInstance() {
        if( instance == null ) {
            instance = new Settings();
        }
        return instance;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void save() {
        saveRecord(1, new byte[] {level, (byte)(vibrationEnabled ? 1 : 0)});
    }

    /** Returns the id of the saved game for (scenario, act), or -1. */
    public int findRecord(byte scenario, byte act) {
        try {
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            while( e.hasNextElement() ) {
                int id = e.nextRecordId();
                byte[] record = store.getRecord(id);
                // Record 1 is skipped even if its bytes happen to match; the first match in
                // enumeration order is returned.
                if( id != 1 && record[0] == scenario && record[1] == act ) {
                    return id;
                }
            }
        } catch(RecordStoreException e) {
        }
        return -1;
    }

    public byte[] loadRecord(int id) {
        try {
            return store.getRecord(id);
        } catch(RecordStoreException e) {
            return null;
        }
    }

    /** Writes data over record id, or as a new record when id is -1; returns its id. */
    public int saveRecord(int id, byte[] data) {
        try {
            // On failure the id passed in is returned, so a failed add still returns -1.
            if( id == -1 ) {
                return store.addRecord(data, 0, data.length);
            }
            store.setRecord(id, data, 0, data.length);
        } catch(RecordStoreException e) {
        }
        return id;
    }

    public void removeRecord(int id) {
        try {
            store.deleteRecord(id);
        } catch(RecordStoreException e) {
        }
    }
}

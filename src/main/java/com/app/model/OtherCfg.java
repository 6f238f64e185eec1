/*
 * Serializable, read-only group of four int settings, with getters only and no checks on their
 * values.
 */
package com.app.model;

import java.io.Serializable;

public class OtherCfg implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each getter returns its field as stored, so a value that was never set reads as the int
     * default 0.
     */
    private int voiceShowType;
    private int isLotSign;
    private int isLotTelephoneBill;
    private int isLotEntrance;

    public int getVoiceShowType() {
        return voiceShowType;
    }

    public int getIsLotSign() {
        return isLotSign;
    }

    public int getIsLotTelephoneBill() {
        return isLotTelephoneBill;
    }

    public int getIsLotEntrance() {
        return isLotEntrance;
    }
}

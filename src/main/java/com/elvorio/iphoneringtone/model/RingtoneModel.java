package com.elvorio.iphoneringtone.model;

import java.io.Serializable;

/**
 * A bundled tone: its raw resource id and its name. Serializable, as the lists hand it to the
 * carousel as an intent extra.
 */
public class RingtoneModel implements Serializable {
    int resId;
    String name;

    public RingtoneModel(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}

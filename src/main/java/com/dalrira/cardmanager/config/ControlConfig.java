/*
 * JSON-mapped control settings whose four int fields each default to -1 and are read through
 * NullableIntAdapter; a key absent from the JSON leaves -1 in place.
 */
package com.dalrira.cardmanager.config;

import androidx.annotation.Keep;

import com.google.gson.annotations.JsonAdapter;

import unnamed.NullableIntAdapter;

@Keep
public class ControlConfig {
    @JsonAdapter(NullableIntAdapter.class)
    int joystick = -1;

    @JsonAdapter(NullableIntAdapter.class)
    public int enable = -1;

    @JsonAdapter(NullableIntAdapter.class)
    public int position = -1;

    @JsonAdapter(NullableIntAdapter.class)
    public int interval = -1;
}

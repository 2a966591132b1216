/*
 * Tracks the latest raw bytes of a named Variable and reports changes to a listener. Both buffers
 * are sized from the Variable's total byte size when the object is built. A caller hands each
 * newly read value to hasChanged, which moves the current bytes into oldValue, stores a copy of
 * the new ones and says whether they differ. notifyChange then passes the old and new bytes to the
 * listener. The forceRefresh flag is true at the start and can be set again by forceRefresh();
 * while it is set, the next hasChanged reports a change whatever the content.
 */
package com.gartaria.android.device.webapp.onnotifyapi;

import android.util.Log;

import com.gartaria.android.core.util.Helper;

import java.util.Arrays;

public class VirtualVariable {
    private static final String TAG = "VirtualVariable";
    public interface ValueChangeListener {
        public void onValueChanged(byte[] oldValue, byte[] newValue);
    }
    private Variable variable;
    private String name;
    private Integer index;
    /**
     * Both constructors replace these starting arrays through initBytes.
     */
    private byte[] value = {(byte) 0x00};
    private byte[] oldValue = {(byte) 0xFF};

    // if true, we refresh value even if the value has not changed since last time it was read
    boolean forceRefresh = true;
    public ValueChangeListener listener;

    public VirtualVariable( Variable variable, String name, Integer index ) {
        this.variable = variable;
        this.name = name;
        this.index = index;
        initBytes(variable.getTotalSizeInBytes());
    }

    public VirtualVariable( Variable variable, String name, Integer index, Integer length ) {
        this.variable = variable;
        this.name = name;
        this.index = index;
        // An index of -1 sizes the buffers for length copies of the variable, so a total size of 4
        // with length 3 gives 12 bytes; any other index uses the single size.
        if( index != -1 ) {
            initBytes(variable.getTotalSizeInBytes());
        } else {
            initBytes(variable.getTotalSizeInBytes() * length);
        }
    }
    public VirtualVariable setListener(ValueChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public void initBytes(int nbBytes) {
        value = new byte[nbBytes];
        oldValue = new byte[nbBytes];
        // oldValue is filled with 0xFF, so a notifyChange made before any hasChanged reports 0xFF
        // bytes as the previous value.
        for(int i = 0; i < oldValue.length; i++) oldValue[i]=(byte) 0xFF;
    }

    public String getName() {
        return name;
    }

    public Integer getIndex() {
        return index;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        // Stores the array itself without copying, and leaves oldValue and the force flag
        // unchanged.
        this.value = value;
    }

    public boolean hasChanged(byte[] value) {
        // Example: with value {01,02}, the argument {01,03} returns true, after which oldValue is
        // {01,02} and value is {01,03}; the same argument again returns false unless a refresh is
        // forced.
        boolean hasChanged = ! (Arrays.equals(this.value, value));
        this.oldValue = Arrays.copyOf(this.value, this.value.length);
        this.value = Arrays.copyOf(value, value.length);
        if(forceRefresh) { hasChanged = true; forceRefresh = false; }
        return hasChanged;
    }

    public void forceRefresh() {
        forceRefresh = true;
    }

    public void unForceRefresh() {
        forceRefresh = false;
    }

    public boolean isForced() {
        return forceRefresh;
    }

    public Variable getVariable() {
        return variable;
    }

    public void notifyChange() {
        Log.d(TAG,"notifyChange() " + Helper.ByteArrayToHexString(oldValue) + " => " +Helper.ByteArrayToHexString(value));
        if(listener!=null) {
            listener.onValueChanged(oldValue, value);
        }
    }

    @Override
    public String toString() {
        return "VirtualVariable{" +
                "variable=" + variable +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", value=" + Helper.ByteArrayToHexString(value) +
                ", oldValue=" + Helper.ByteArrayToHexString(oldValue) +
                ", forceRefresh=" + forceRefresh +
                ", listener=" + (listener != null ? "YES" : "NULL")+
                '}';
    }
}

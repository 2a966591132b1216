/*
 * Describes one device variable by an ID, a format code, a word count and an acquisition
 * frequency, plus a quantity that is set separately. The shorter constructors chain into the
 * four-argument one, filling in one word and a frequency of 1000. The static factories build
 * single-word or array variables on top of them. Byte sizes are worked out on demand: the size of
 * one word comes from Helper.getLengthFromFormat applied to the stored format code, and the total
 * multiplies it by the word count.
 */
package com.gartaria.android.device.webapp.onnotifyapi;

import com.gartaria.android.core.util.Helper;

public class Variable {
    /**
     * Format codes kept in format and passed to Helper.getLengthFromFormat to get the byte width
     * of one word.
     */
    public static final int FORMAT_1_BIT = 0;
    public static final int FORMAT_8_BITS = 1;
    public static final int FORMAT_16_BITS = 2;
    public static final int FORMAT_32_BITS = 3;

    private Integer ID;
    private Integer format;
    private Integer nbVar;
    private Integer acqFreq;
    /**
     * Changed only through setQuantity, and not used by the size methods or toString; it stays 0
     * until set.
     */
    private int quantity;

    /**
     * Constructor
     *
     * @param ID   Variable ID
     * @param format  variable format
     * @param number_of_vars number of vars
     * @param freq_hz   Acquisition frequency
     */
    public Variable(Integer ID, Integer format, Integer number_of_vars, int freq_hz) {
        // Values are stored as given, with no range check on format, count or frequency.
        this.ID = ID;
        this.format = format;
        this.nbVar = number_of_vars;
        this.acqFreq = freq_hz;
    }

    public Variable(Integer ID, Integer format) {
        // Chains to the three-argument constructor with one word, which in turn sets the frequency
        // to 1000.
        this(ID, format, Integer.valueOf(1));
    }
    public Variable(Integer ID, Integer format, Integer number_of_vars) {
        this(ID, format, number_of_vars, 1000);
    }

    public Integer getID() {
        return ID;
    }

    public Integer getNumberOfWords() {
        return nbVar;
    }

    public int getSizeOfWordInBytes() {
        return Helper.getLengthFromFormat(format);
    }

    public Integer getFormat() {
        return this.format;
    }

    /**
     * Acquisition frequency
     * @return see {@link #acqFreq}
     */
    public int getAcqFreq() {
        return this.acqFreq;
    }

    /**
     * Number of words times the byte size of one word. Throws NullPointerException when nbVar is
     * null.
     */
    public int getTotalSizeInBytes() {
        return nbVar * getSizeOfWordInBytes();
    }

    @Override
    public String toString() {
        return "Variable{" +
                "ID=" + ID +
                ", format=" + format +
                ", nbVar=" + nbVar +
                ", acqFreq=" + acqFreq +
                '}';
    }

    public static Variable UINT32(int ID){
        // UINT32, INT32 and FLOAT build identical objects: one FORMAT_32_BITS word at frequency
        // 1000, told apart only by the factory name.
        return new Variable(Integer.valueOf(ID), FORMAT_32_BITS, 1);
    }
    public static Variable INT32(int ID){
        return new Variable(Integer.valueOf(ID), FORMAT_32_BITS, Integer.valueOf(1));
    }
    public static Variable INT16(int ID){
        return new Variable(Integer.valueOf(ID), FORMAT_16_BITS, Integer.valueOf(1));
    }
    public static Variable INT8(int ID){
        return new Variable(Integer.valueOf(ID), FORMAT_8_BITS, Integer.valueOf(1));
    }
    public static Variable BIT(int ID){
        return new Variable(Integer.valueOf(ID), FORMAT_1_BIT, Integer.valueOf(1));
    }
    public static Variable FLOAT(int ID){
        return new Variable(Integer.valueOf(ID), FORMAT_32_BITS, Integer.valueOf(1));
    }
    public static Variable INT32ARRAY(int ID, int nWords){
        // For example, INT32ARRAY(7, 3) gives nbVar 3, so getTotalSizeInBytes returns three times
        // the helper's length for FORMAT_32_BITS.
        return new Variable(Integer.valueOf(ID), FORMAT_32_BITS, Integer.valueOf(nWords));
    }

    public void setID(int id) {
        this.ID=id;
    }

    public void setAcqFreq(int acqFreq) {
        this.acqFreq=acqFreq;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setFormat(int format) {
        this.format=format;
    }

    public void setQuantity(int quantity) {
        this.quantity=quantity;
    }
}

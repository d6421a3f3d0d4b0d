/*
 * Set once through the constructor and never changed; color is an ARGB int passed straight to
 * Paint.setColor, and start and end use the same units as the seek bar's max.
 */
package com.selbelia.iroot.bean;

/**
 * One coloured section of SubsectionSeekBar, covering progress values [start, end).
 */
public class SectionBean {

    private int color;
    private int start;
    private int end;
    private boolean select;

    public SectionBean(int color, int start, int end, boolean select) {
        this.color = color;
        this.start = start;
        this.end = end;
        this.select = select;
    }

    public int getColor() {
        return color;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}

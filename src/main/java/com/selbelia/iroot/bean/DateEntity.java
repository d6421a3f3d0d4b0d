package com.selbelia.iroot.bean;

/**
 * One date cell, for the calendar grid (type, date) and the day strip (dateStr, week).
 */
public class DateEntity {

    /**
     * Calendar grid: 1 blank cell before day 1, 0 a day after today, 4 today or earlier.
     */
    private int type;
    /**
     * Day of month.
     */
    private int date;
    private int parentPos;
    /**
     * Trace dot in the calendar grid, mileage such as "12.5km" in the day strip.
     */
    private String desc;
    private String week;
    /**
     * Day strip label, "M.d".
     */
    private String dateStr;
    private boolean select;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

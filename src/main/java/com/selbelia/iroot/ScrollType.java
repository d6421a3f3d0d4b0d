package com.selbelia.iroot;

/**
 * Fling posted by MyRecyclerView. type is the finger's direction: 1 right, 2 left, 3 down, 4 up;
 * 0 when the fling was too short.
 */
public class ScrollType {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Keeps a slot's match, position and tick state; the constructor starts every slot at position 0,
 * unticked, with a fresh PariObject.
 */
package com.jalmemex.bis.object;

/**
 * One slot of the saved match list: its match, its position in the list and whether it is ticked.
 * The match is created with the slot and kept for its whole life, so it is loaded, changed and
 * saved in place.
 */
public class LMatch
{
    /**
     * Final and never replaced: callers change the match through getMatch, and no setter can swap
     * it.
     */
    private final PariObject match;
    private int position;
    private boolean checked;

    public LMatch()
    {
        match = new PariObject();
        position = 0;
        checked = false;
    }

    public PariObject getMatch()
    {
        return match;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    /**
     * Flips the tick, so two calls leave it as it was.
     */
    public void toggle()
    {
        checked = !checked;
    }
}

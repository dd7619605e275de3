package com.github.garterix.vivace.musicxml.layout;

/**
 * A barre: its end strings, finger label and fret row, with no range checks; every field starts at zero and any value,
 * negative included, is stored as given.
 */
public class Margins
{
    private int firstString;
    private int lastString;
    private int finger;
    private int fret;
    public int getFret()
    {
        return fret;
    }

    public void setFret(int fret)
    {
        this.fret = fret;
    }

    public int getFirstString()
    {
        return firstString;
    }

    public void setFirstString(int firstString)
    {
        this.firstString = firstString;
    }

    public int getLastString()
    {
        return lastString;
    }

    public void setLastString(int lastString)
    {
        this.lastString = lastString;
    }
    
    public int getFinger()
    {
        return finger;
    }

    public void setFinger(int finger)
    {
        this.finger = finger;
    }
    
   
}

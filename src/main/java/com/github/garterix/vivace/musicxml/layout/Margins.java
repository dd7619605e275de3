package com.github.garterix.vivace.musicxml.layout;

/**
 * Four integer edges with no units or range checks; every field starts at zero and any value,
 * negative included, is stored as given.
 */
public class Margins
{
    private int left;
    private int top;
    private int right;
    private int bottom;
    public int getBottom()
    {
        return bottom;
    }

    public void setBottom(int bottom)
    {
        this.bottom = bottom;
    }

    public int getLeft()
    {
        return left;
    }

    public void setLeft(int left)
    {
        this.left = left;
    }

    public int getTop()
    {
        return top;
    }

    public void setTop(int top)
    {
        this.top = top;
    }
    
    public int getRight()
    {
        return right;
    }

    public void setRight(int right)
    {
        this.right = right;
    }
    
   
}

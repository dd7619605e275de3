package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.ralleza.R;

/**
 * The game page of the score game's pager. It is clear, so the game board under the pager shows
 * through, and it hands its touches to that board; a horizontal drag is taken over by the pager,
 * which then turns to the practice page.
 */
public class GameView extends View {

    private int[] ownLocation = new int[2];
    private int[] boardLocation = new int[2];

    public GameView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View board = findBoard();
        if (board == null) {
            return super.onTouchEvent(event);
        }
        getLocationOnScreen(ownLocation);
        board.getLocationOnScreen(boardLocation);
        MotionEvent boardEvent = MotionEvent.obtain(event);
        boardEvent.offsetLocation(ownLocation[0] - boardLocation[0], ownLocation[1] - boardLocation[1]);
        board.dispatchTouchEvent(boardEvent);
        boardEvent.recycle();
        return true;
    }

    private View findBoard() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            View board = ((View) parent).findViewById(R.id.ll_game);
            if (board != null) {
                return board;
            }
        }
        return null;
    }
}

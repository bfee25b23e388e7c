/*
 * RecyclerView whose only change in behaviour is to fling speed; the three constructors mirror the
 * standard view constructors so it can be created in code or inflated from XML.
 */
package com.norsavo.hdvideoplayer.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {
    /**
     * Set only by the one-argument constructor, so it stays null when the view is inflated from
     * XML.
     */
    Context context;

    public MyRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Dampens vertical flings to 90% of their velocity
    public boolean fling(int velocityX, int velocityY) {
        // The cast truncates toward zero: 1234 becomes 1110.6, then 1110, and -1234 becomes -1110.
        return super.fling(velocityX, (int) (velocityY * 0.9d));
    }
}

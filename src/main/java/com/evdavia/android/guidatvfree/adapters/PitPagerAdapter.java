/*
 * Pager adapter base that remembers an x/y pair per page index, so subclasses can save a page's
 * offsets and read them back when the page is rebuilt. The table is created lazily with getCount()
 * rows. Reads past its end fall back to 0, and saves past its end grow it.
 */
package com.evdavia.android.guidatvfree.adapters;

import androidx.viewpager.widget.PagerAdapter;

public abstract class PitPagerAdapter extends PagerAdapter {

    /**
     * Row i holds {x, y} for page i; it stays null until the first get or save.
     */
    int positions[][];

    protected int getPosition(int index) {
        initPositions();
        int position = (positions.length > index) ? positions[index][0] : 0;
        System.out.println("GETPOS: " + index + "; " + position);
        return position;
    }

    protected int getPositionY(int index) {
        initPositions();
        int positionY = (positions.length > index) ? positions[index][1] : 0;
        System.out.println("GETPOSY: " + index + "; " + positionY);
        return positionY;
    }

    void initPositions() {
        if (positions == null) {
            positions = new int[getCount()][2];
            for (int i = 0; i < positions.length; i++)
                positions[i] = new int[]{0, 0};
        }
    }

    protected void savePosition(int index, int x, int y) {
        initPositions();
        System.out.println("SAVEPOS: " + index + ": " + x + ", " + y);
        if (positions.length <= index) {
            // Grows to at least index+1, or to the current page count if that is larger; e.g. 3
            // rows, count 5 and index 3 give 5 rows. Rows beyond the copied ones start as {0, 0}
            // from the allocation.
            int newlength = Math.max(index + 1, getCount());
            int[][] newPositions = new int[newlength][2];
            System.arraycopy(positions, 0, newPositions, 0, positions.length);
            positions = newPositions;
        }
        positions[index] = new int[]{x, y};
    }
}

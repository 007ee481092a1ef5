/*
 * Spaces RecyclerView items horizontally so that the first and last items can sit at the screen's
 * centre. For each item it measures the item_lin child and works out the gap that would center the
 * item. The first item gets that gap on its left and the last item gets it on its right, and other
 * gaps are 5 dp. The margins are written into the item's layout params rather than outRect.
 */
package com.jaltato.sijixing.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.sijixing.R;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpacing = 5;
    private int centerOffset;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int verticalMargin = 10;
        LinearLayout lin = view.findViewById(R.id.item_lin);
        // Measure specs of 0 are UNSPECIFIED, so this gives the natural width. Every item view
        // must contain item_lin.
        lin.measure(0, 0);
        int itemWidth = lin.getMeasuredWidth();
        itemWidth = itemWidth + dpToPx(5);
        // Example: a 1080 px screen at density 3 and a 200 px item give 200 + 15 = 215, so the
        // offset is 540 - 107 = 433.
        centerOffset = getScreenWidth(view.getContext()) / 2 - itemWidth / 2;
        // Add spacing between items
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int leftMargin = 0, rightMargin = 0;
        // A one-item list takes this branch, so its right side gets only the spacing.
        if (itemPosition == 0) {
            if (centerOffset >= dpToPx(itemSpacing)) {
                leftMargin = centerOffset;
                rightMargin = dpToPx(itemSpacing);
            } else {
                // This happens when the offset is smaller than the spacing, for example with a
                // very wide item. Both sides then get the offset, which can be negative.
                leftMargin = centerOffset;
                rightMargin = centerOffset;
            }
        } else if (itemPosition == itemCount - 1) {
            if (centerOffset >= dpToPx(itemSpacing)) {
                rightMargin = centerOffset;
                leftMargin = dpToPx(itemSpacing);
            } else {
                leftMargin = centerOffset;
                rightMargin = centerOffset;
            }
        } else {
            leftMargin = dpToPx(itemSpacing);
            rightMargin = dpToPx(itemSpacing);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // verticalMargin is 10 raw pixels and is not converted from dp.
        layoutParams.setMargins(leftMargin, verticalMargin, rightMargin, verticalMargin);
        view.setLayoutParams(layoutParams);
        // outRect is left to the base class, so the spacing comes only from the margins set above.
        super.getItemOffsets(outRect, view, parent, state);
    }

    private int dpToPx(int dp) {
        // Uses the system display density and rounds to the nearest pixel: 5 dp at density 3 is
        // 15.5, truncated to 15 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }


}

/*
 * Opens the order named by -Dorder through ScreenTest.open and prints the text of each visible,
 * non-empty TextView. It walks the window's view tree depth-first, starting from the decor view.
 */
package com.dalrinex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's example, left out of the default test run: opens the screen on the order named by
 * -Dorder=id, against the stand-in that -Ddalrinex.api points at, and prints its visible texts.
 */
public class ShowOrder extends ScreenTest {

    @Test
    public void show() {
        open(System.getProperty("order"));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ListView) {
            // Rows are built from the adapter at every position rather than read from attached
            // children, so rows that are off screen are printed too.
            ListView list = (ListView) view;
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                print(list.getAdapter().getView(position, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                print(((ViewGroup) view).getChildAt(index));
            }
        }
    }
}

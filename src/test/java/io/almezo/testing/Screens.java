package io.almezo.testing;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import io.almezo.qianmoandroid.MainActivity;

/** Looks at what the main screen shows: the current screen, list rows, dialogs. */
public final class Screens {
    private Screens() {
    }

    /** The resumed screen (MainActivity.mCurrentFragment). */
    public static Fragment current(MainActivity main) {
        try {
            Field f = MainActivity.class.getDeclaredField("mCurrentFragment");
            f.setAccessible(true);
            return (Fragment) f.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the list out tall enough for all its rows. */
    public static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    /** The row of the list that shows the text, or null. */
    public static View row(RecyclerView rv, String text) {
        layOut(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && withText(h.itemView, text) != null) return h.itemView;
        }
        return null;
    }

    /** The first shown TextView under the view whose text is the text, or null. */
    public static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of that id in the latest dialog. */
    public static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
    }
}

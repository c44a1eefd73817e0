/*
 * Stand-in for Emojicon (com.rockerhieu.emojicon), which no package registry serves: a support
 * Fragment showing a grid (GridView of TextViews built in code) of a modest set of emoji. A tap on
 * one is handed to the nearest enclosing fragment, else the activity, that implements
 * OnEmojiconClickedListener. EmojiconsFragment shows it above its backspace key.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** Receives the emoji tapped in the grid. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final int COLUMNS = 7;

    /** The emoticons block (U+1F600..U+1F64F), then some hands, hearts and celebrations. */
    private static final Emojicon[] EMOJICONS = buildEmojicons();

    private static Emojicon[] buildEmojicons() {
        int[] extra = {
                0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F44B, 0x1F4AA, 0x1F91D,
                0x1F496, 0x1F494, 0x1F339, 0x1F382, 0x1F381, 0x1F389, 0x1F525,
        };
        int first = 0x1F600;
        int last = 0x1F64F;
        Emojicon[] emojicons = new Emojicon[last - first + 1 + extra.length];
        int i = 0;
        for (int cp = first; cp <= last; cp++) {
            emojicons[i++] = Emojicon.fromCodePoint(cp);
        }
        for (int cp : extra) {
            emojicons[i++] = Emojicon.fromCodePoint(cp);
        }
        return emojicons;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new EmojiconAdapter());
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnEmojiconClickedListener listener =
                EmojiconsFragment.findListener(this, OnEmojiconClickedListener.class);
        if (listener != null) {
            listener.onEmojiconClicked(EMOJICONS[position]);
        }
    }

    private static class EmojiconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return EMOJICONS.length;
        }

        @Override
        public Emojicon getItem(int position) {
            return EMOJICONS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        parent.getResources().getDisplayMetrics());
                cell.setPadding(0, pad, 0, pad);
            }
            cell.setText(EMOJICONS[position].getEmoji());
            return cell;
        }
    }
}

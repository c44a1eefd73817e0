/*
 * Supplies rows for a selectable list of title strings, inflating each row from
 * item_selector_item_simple. The caller sets the public fields HasIcon, ChangeBackground and
 * SelectedItem, and getView reads them each time it draws a row, so changes appear only when rows
 * are redrawn. An optional icon array or Item list, indexed by position in parallel with the
 * titles, supplies icons and check marks.
 */
package io.almezo.post;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MySelectorAdapter extends ArrayAdapter<String> {
    private static final String TAG = "MySelectorAdapter";
    /**
     * -1 leaves every row unhighlighted, because positions start at 0.
     */
    public int SelectedItem = -1;
    public boolean HasIcon = false;
    public boolean ChangeBackground = false;
    ArrayList<Item> mItems;
    private int[] mIcons;
    private ImageView imageView;
    private boolean isChanged = false;


    /**
     * getView takes the row text from the string array; from an Item it uses only Icon and
     * isSelected.
     */
    public static class Item {
        public String Title;
        public int Icon;
        public boolean isSelected;
    }

    public MySelectorAdapter(Context context, String[] objects) {
        super(context, 0, objects);
    }

    public MySelectorAdapter(Context context, String[] objects, int[] icons) {
        super(context, 0, objects);
        mIcons = icons;
    }

    public MySelectorAdapter(Context context, String[] objects, ArrayList<Item> items) {
        super(context, 0, objects);
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_selector_item_simple, parent, false);
        SelectorItemViewHolder holder = new SelectorItemViewHolder();
        holder.all = v;
        holder.icon = (ImageView) v.findViewById(R.id.icon);
        holder.text = (TextView) v.findViewById(R.id.text);
        holder.border = v.findViewById(R.id.border);
        holder.imageview = (ImageView) v.findViewById(R.id.imageView);
        v.setTag(holder);

        if (HasIcon) {
            holder.icon.setVisibility(View.VISIBLE);
            // Both sources are guarded by their length, so positions beyond them keep the layout's
            // default icon; when both are present, the Item icon is set last and wins.
            if (mIcons != null && mIcons.length > position) {
                holder.icon.setImageResource(mIcons[position]);
            }
            if (mItems != null && mItems.size() > position) {
                holder.icon.setImageResource(mItems.get(position).Icon);
            }
        }
        // In this mode the border strip is hidden and the selected row is marked by a lighter gray
        // background (246) against darker gray (222) for the others.
        if (ChangeBackground) {
            holder.border.setVisibility(View.INVISIBLE);
            if (position == SelectedItem)
                holder.all.setBackgroundColor(Color.rgb(246, 246, 246));
            else
                holder.all.setBackgroundColor(Color.rgb(222, 222, 222));
        }
        // The selected row gets teal text and a teal border; with ChangeBackground the border is
        // hidden, so only the text colour shows.
        if (position == SelectedItem) {
            holder.text.setTextColor(Color.rgb(0, 150, 136));
            holder.border.setBackgroundColor(Color.rgb(0, 150, 136));
        }
        holder.text.setText(getItem(position));
        // A check mark appears only for positions that have an Item, and isSelected chooses
        // between the selected and unselected drawable.
        if (mItems != null && mItems.size() > position) {
            holder.imageview.setVisibility(View.VISIBLE);
            if (mItems.get(position).isSelected) {
                holder.imageview.setImageResource(R.drawable.icon_selected);
            } else {
                holder.imageview.setImageResource(R.drawable.icon_unselected);
            }
        }
        return v;
    }



    static class SelectorItemViewHolder {
        View all;
        TextView text;
        ImageView icon;
        GridView grid;
        View border;
        View border2;
        ImageView imageview;
    }
}

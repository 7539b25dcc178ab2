/*
 * Binds a String list and a parallel Bitmap list to inflated rows by position. The layout comes
 * from the constructor; the package-private one lets a subclass supply another layout with the
 * same label and icon ids.
 */
package com.lordera.austr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows of an icon and a text. The bitmap list can be shorter than the texts when an image
 * failed to read: such a row shows no icon.
 */
public class MySimpleArrayAdapter extends ArrayAdapter<String> {
    /**
     * Matched to the texts by index only. The reference is stored as given, so later changes to
     * the caller's list show in the rows.
     */
    private final ArrayList<Bitmap> bitmaps;
    private final int layout;

    public MySimpleArrayAdapter(Context context, ArrayList<String> values, ArrayList<Bitmap> bitmaps) {
        this(context, R.layout.list_row, values, bitmaps);
    }

    MySimpleArrayAdapter(Context context, int layout, ArrayList<String> values, ArrayList<Bitmap> bitmaps) {
        super(context, layout, values);
        this.layout = layout;
        this.bitmaps = bitmaps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the layout's label and icon, so only a missing one is
        // inflated; both are set again below, and a null bitmap clears an icon left from an
        // earlier row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) row.findViewById(R.id.label)).setText(getItem(position));
        ((ImageView) row.findViewById(R.id.icon)).setImageBitmap(
                position < bitmaps.size() ? bitmaps.get(position) : null);
        return row;
    }
}

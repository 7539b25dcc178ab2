/*
 * Reuses the list adapter's binding with the grid_cell layout, so grid cells and list rows are
 * filled the same way by position.
 */
package com.lordera.austr;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Grid cells of an icon above a name; a cell whose image failed to read shows no icon.
 */
public class GridviewAdapter extends MySimpleArrayAdapter {

    public GridviewAdapter(Activity activity, ArrayList<String> names, ArrayList<Bitmap> icons) {
        super(activity, R.layout.grid_cell, names, icons);
    }
}

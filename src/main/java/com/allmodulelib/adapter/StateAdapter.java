package com.allmodulelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.model.StateItem;

import java.util.List;

/**
 * Spinner adapter showing each state's name. The row layout must be a single TextView.
 */
public class StateAdapter extends ArrayAdapter<StateItem> {
    private final int rowLayout;
    private final LayoutInflater inflater;

    public StateAdapter(Context context, int rowLayout, List<StateItem> items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    /**
     * Reuses convertView when given, otherwise inflates the row layout, and sets the item's name.
     */
    private View bindRow(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null
                ? (TextView) convertView
                : (TextView) inflater.inflate(rowLayout, parent, false);
        row.setText(getItem(position).getName());
        return row;
    }
}

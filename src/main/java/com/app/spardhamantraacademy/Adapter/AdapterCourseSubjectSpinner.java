/*
 * Feeds course titles to a spinner, building both the closed view and each dropdown row through
 * one helper from the spinner_item layout. The first entry is drawn bold and the rest in normal
 * weight.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.Course;
import com.app.spardhamantraacademy.R;

import java.util.List;

public class AdapterCourseSubjectSpinner extends ArrayAdapter<Course> {
    Context context;
    List<Course> courses;
    private int mSelectedIndex = 0;
    String label;
    LayoutInflater inflater;

    public AdapterCourseSubjectSpinner(Activity context, int resource, int textViewResourceId, List<Course> courses, String label) {
        super(context, resource, textViewResourceId, courses);
        this.courses = courses;
        this.context = context;
        this.label = label;
    }

    /**
     * Kept in each row view's tag so a reused view skips the findViewById lookup.
     */
    public class viewHolder {
        TextView titleView;
    }

    /**
     * Reuses convertView when given, else inflates a new row with no parent; any exception, such
     * as a position past the list end, is swallowed and the view is returned as it stands.
     */
    private View rowview(View convertView, int position) {
        try {
            viewHolder holder;
            Course rowItem = courses.get(position);

            if (convertView == null) {
                holder = new viewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_item, null, false);
                holder.titleView = convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // the first entry is shown in bold
            if (position == 0) {
                holder.titleView.setText(rowItem.getCourseTitle());
                holder.titleView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.titleView.setText(rowItem.getCourseTitle());
                // Normal weight is set explicitly because a recycled view may still be bold from
                // position 0.
                holder.titleView.setTypeface(null, Typeface.NORMAL);
            }
        } catch (Exception e) {
        }
        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = rowview(convertView, position);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    /**
     * Stores the index and asks the spinner to redraw its rows.
     */
    public void setSelection(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }
}

/*
 * Binds a list of subjects to rows of a list view. Each row shows the subject's title, total time,
 * video count and logo, and opens VideoListActivity with the subject's id and name. Rows are
 * inflated only when no view is offered for reuse, but every bind looks up the child views again
 * and attaches new listeners. Both tap handlers on every row share one timestamp, so any tap
 * within 1000 ms of the last accepted tap anywhere in the list is dropped.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.Subjects;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.CourseDetailActivity;
import com.app.spardhamantraacademy.activities.VideoListActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSubjectList extends BaseAdapter {

    /**
     * Holds the elapsedRealtime milliseconds of the last accepted tap and is shared by every row's
     * listeners. Starting at 0 lets the first tap pass once the device has been up more than a
     * second.
     */
    public long bLastClickTime = 0;
    LayoutInflater inflater;

    ArrayList<Subjects> subjects;
    private Context mContext;


    /**
     * The activity serves as the context for inflating rows, loading images with Picasso and
     * starting VideoListActivity.
     */
    public AdapterSubjectList(CourseDetailActivity activity, ArrayList<Subjects> subjects) {
        this.mContext = activity;
        inflater = LayoutInflater.from(mContext);
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row is filled again with this position's subject.
        if (view == null) {
            view = inflater.inflate(R.layout.item_subjects, parent, false);
        }
            TextView txtCourseTitle = view.findViewById(R.id.tv_course_title);
            TextView txtTotalVideos = view.findViewById(R.id.tv_total_videos);
            TextView txtTotalTime = view.findViewById(R.id.tv_total_time);
            CardView cardViewSubjects = view.findViewById(R.id.card_view_subject);
            ImageView imgCourse = view.findViewById(R.id.img_course);

            txtCourseTitle.setText(subjects.get(position).getSubject_name());
            // Total time is expected as "<number> <unit>". For example, "1234.56 min" splits into
            // "1234.56" and "min" and is shown as "1,234.6 min" in an English locale. A value with
            // no space or a non-numeric first part throws here.
            String[] textSplit = subjects.get(position).getTotal_time().split(" ");
            double d = Double.parseDouble(textSplit[0]);
            txtTotalTime.setText(String.format(Locale.getDefault(), "%,.1f", d) + " " + textSplit[1]);
            // The count is joined straight onto the label string, so any spacing must come from
            // the string resource.
            txtTotalVideos.setText(subjects.get(position).getTotal_videos() + mContext.getString(R.string.lbl_videos));
            // The logo URL is the fixed subjects folder followed by the stored file name.
            Picasso.with(mContext).load("https://media.example/uploadedimg/subjects/" + subjects.get(position).getSubject_logo()).into(imgCourse);
            imgCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the shared debounce: a tap arriving less than 1000 ms after the last
                    // accepted one returns without opening anything.
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    }
                    bLastClickTime = SystemClock.elapsedRealtime();
                    // The listener reads position, which it captured when this row was last bound,
                    // and passes that subject's id and name under these extra keys.
                    mContext.startActivity(new Intent(mContext, VideoListActivity.class)
                            .putExtra("key_subject_id", subjects.get(position).getSubject_id())
                            .putExtra("key_subject_name", subjects.get(position).getSubject_name()));
                }
            });

            // A tap on the card runs the same debounce and opens the same screen as a tap on the
            // logo.
            cardViewSubjects.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    }
                    bLastClickTime = SystemClock.elapsedRealtime();
                    mContext.startActivity(new Intent(mContext, VideoListActivity.class)
                            .putExtra("key_subject_id", subjects.get(position).getSubject_id())
                            .putExtra("key_subject_name", subjects.get(position).getSubject_name()));
                }
            });
        return view;

    }
}

/*
 * A recycler adapter that shows each subject's name and logo in an item_course row. A row tap is
 * debounced by a shared 1000 ms timestamp. If the subject's type equals "2", ignoring case, the
 * tap opens VideoListActivity with that subject's id and name. Any other type is handed to the
 * CourseType callback registered through setCourseType, and a "something went wrong" toast is
 * shown when none was registered.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.Subjects;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.VideoListActivity;
import com.app.spardhamantraacademy.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterTopics extends RecyclerView.Adapter<AdapterTopics.MyViewHolder> {

    /**
     * Holds the elapsedRealtime of the last accepted row tap and is shared by every row, so taps
     * on different rows within 1000 ms also cancel each other.
     */
    public long bLastClickTime = 0;
    ArrayList<Subjects> subjects;
    Context context;
    String type;
    /**
     * Stays null until setCourseType is called. Taps on subjects whose type is not "2" need it to
     * be set, or they only produce a toast.
     */
    CourseType courseTypeListener;


    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * The constructor keeps the list itself rather than a copy, so later changes to it show after
     * the adapter is notified.
     */
    public AdapterTopics(ArrayList<Subjects> subjects, String type, Context context) {
        this.subjects = subjects;
        this.context = context;
        this.type = type;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The subject is captured so the tap handler tests the type of the subject bound here. The
        // extras use the position that was also fixed at bind time.
        final Subjects subject = subjects.get(position);

        holder.tvCourseTitle.setText(subjects.get(position).getSubject_name());
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Only type "2" leads to the video list. Every other value, including "", goes to
                // the else branch.
                if (subject.getSubject_type().equalsIgnoreCase("2")) {
                    context.startActivity(new Intent(context, VideoListActivity.class)
                            .putExtra("key_subject_id", subjects.get(position).getSubject_id())
                            .putExtra("key_subject_name", subjects.get(position).getSubject_name()));
                }else{
                    if (null != courseTypeListener) {
                        courseTypeListener.onCourseTypeClick();
                    }else {
                        Utils.showToast(context,context.getString(R.string.error_something_went));
                    }
                }
            }
        });

        Picasso.with(context).load("https://media.example/uploadedimg/subjects/" + subjects.get(position).getSubject_logo()).
                into(holder.imgCourseImage);
        if (type.equalsIgnoreCase("feature")) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The holder caches the title, logo and clickable layout looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseTitle, txtViewMore;
        public ImageView imgCourseImage;
        public LinearLayout layoutMain;

        public MyViewHolder(View view) {
            super(view);
            tvCourseTitle = view.findViewById(R.id.tv_course_title);
            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
        }
    }

    /**
     * This registers or replaces the callback used for taps on subjects whose type is not "2".
     * Passing null brings back the toast.
     */
    public void setCourseType(CourseType courseTypeListener) {
        this.courseTypeListener = courseTypeListener;
    }

    /**
     * Implemented by the screen that decides what to do when a subject other than type "2" is
     * tapped.
     */
    public interface CourseType {
        void onCourseTypeClick();
    }
}

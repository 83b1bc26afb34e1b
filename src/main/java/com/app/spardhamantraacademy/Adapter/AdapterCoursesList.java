/*
 * Binds courses to cards showing title, description and logo. A tap opens the video list or the
 * course detail screen depending on whether the course is free and whether the user is subscribed.
 * As with the home adapter, the "course_id" preference is cleared at construction and set to the
 * tapped course's id before each launch. Taps are limited to one per second across the whole
 * adapter.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.Course;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.ActivityCourseDetail;
import com.app.spardhamantraacademy.activities.VideoListActivity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterCoursesList extends RecyclerView.Adapter<AdapterCoursesList.MyViewHolder> {

    ArrayList<Course> courses;
    Context context;
    /**
     * Shared by every row's listener, so the 1000 ms guard applies across rows, not per card.
     */
    public long bLastClickTime = 0;

    String courseCategory;
    SharedPreferencesUtility prefs;


    public AdapterCoursesList(ArrayList<Course> courses, String category, Context activity) {
        this.courses = courses;
        this.context = activity;
        this.courseCategory = category;
        prefs = new SharedPreferencesUtility(context);
        // Clears any id left from an earlier selection as soon as this list is created.
        prefs.setString("course_id", "");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseTitle, tvCourseDescription;
        public ImageView imgCourseImage, imgPlayer;
        public LinearLayout layoutMain;

        public CardView cardView;

        public TextView tvViewMore;


        public MyViewHolder(View view) {
            super(view);
            tvCourseTitle = view.findViewById(R.id.tv_course_title);
            tvCourseDescription = view.findViewById(R.id.tv_course_description);

            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
            cardView = view.findViewById(R.id.card_view_course_list);
            imgPlayer = view.findViewById(R.id.img_player);
            // The play icon is hidden once when each holder is made. Binding never shows it again,
            // so course cards never display it.
            imgPlayer.setVisibility(View.GONE);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_details_list, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvCourseTitle.setText(courses.get(position).getCourseTitle());
        holder.tvCourseDescription.setText(courses.get(position).getCourseDescription());

        // The click target is the card view, not layoutMain, and the listener uses the position
        // captured at bind time.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: a tap 400 ms after the last accepted one returns here. A tap 1200 ms
                // after it proceeds and resets the timer.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                prefs.setString("course_id", courses.get(position).getCourseId());
                String course_type = courses.get(position).getCourse_type();
                // Case-sensitive check. Only exactly "free" skips the subscription test.
                if (courses.get(position).getCourse_type().equals("free")) {
                    context.startActivity(new Intent(context, VideoListActivity.class)
                            .putExtra("key_subject_name", courses.get(position).getCourseTitle())
                            .putExtra("course_type", course_type));

                } else {


                    // Statuses other than "Unsubscribed" or "Subscribed", in any letter case, open
                    // nothing, though the id above is already saved.
                    if (courses.get(position).getStatus().equalsIgnoreCase("Unsubscribed")) {
                        context.startActivity(new Intent(context, ActivityCourseDetail.class));
                    } else if (courses.get(position).getStatus().equalsIgnoreCase("Subscribed")) {
                        context.startActivity(new Intent(context, VideoListActivity.class)
                                .putExtra("key_subject_name", courses.get(position).getCourseTitle())
                                .putExtra("course_type", course_type));
                    }

                }

            }
        });

        // The logo name is appended to a fixed base path, and the launcher icon shows while it
        // loads.
        Picasso.with(context).load("https://media.example/uploadedimg/courses/" + courses.get(position).getCourseLogo()).placeholder(R.mipmap.ic_launcher2)
                .into(holder.imgCourseImage);


    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

}

/*
 * Shows course logos on the home screen and sends a tap to the right screen based on the course's
 * type and subscription status. The constructor clears the shared "course_id" preference, and each
 * tap writes the tapped course's id there before starting an activity; the intents carry only the
 * title and type, or nothing at all. A one-second click guard shared across all rows stops
 * repeated launches. A static helper and an AsyncTask extract a frame from a video path and put it
 * into a holder's image.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.spardhamantraacademy.Model.Course;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.ActivityCourseDetail;
import com.app.spardhamantraacademy.activities.VideoListActivity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterCoursesHome extends RecyclerView.Adapter<AdapterCoursesHome.MyViewHolder> {

    ArrayList<Course> courses;
    Context context;
    /**
     * Time of the last accepted tap, taken from SystemClock.elapsedRealtime in milliseconds. There
     * is one value for the whole adapter, so a tap on any row within 1000 ms of the last accepted
     * tap on any row is dropped.
     */
    public long bLastClickTime = 0;

    SharedPreferencesUtility prefs;
    String courseCategory;

    public AdapterCoursesHome(ArrayList<Course> courses, String category, Context activity) {
        this.courses = courses;
        this.context = activity;
        this.courseCategory = category;
        prefs = new SharedPreferencesUtility(context);
        // Resets the stored id whenever an adapter is built, so an id from an earlier selection
        // does not stay set until a row is tapped.
        prefs.setString("course_id", "");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCourseImage;
        public LinearLayout layoutMain;


        public MyViewHolder(View view) {
            super(view);
            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_home, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The listener captures the position given at bind time and indexes the course list with
        // it.
        holder.layoutMain.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {

                // Example: last accepted tap at 5000 ms and a new tap at 5600 ms gives 600 < 1000,
                // so the tap is ignored. A tap at 6100 ms passes and becomes the new reference.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Saved before any branch, so a tap that matches neither status below still
                // updates the stored id.
                prefs.setString("course_id", courses.get(position).getCourseId());
                String course_type = courses.get(position).getCourse_type();

                // Free courses open the video list whatever their status. The comparison is
                // case-sensitive, so a type of "Free" takes the paid branch.
                if (courses.get(position).getCourse_type().equals("free")) {
                    context.startActivity(new Intent(context, VideoListActivity.class)
                            .putExtra("key_subject_name", courses.get(position).getCourseTitle())
                            .putExtra("course_type", course_type));


                } else {
                    // Status is compared ignoring case. Unsubscribed opens the course detail
                    // screen with no extras and subscribed opens the video list. Any other status
                    // starts nothing once the id is saved.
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


        // The logo URL is a fixed base path followed by the course's logo name. The launcher icon
        // shows as a placeholder while the image loads.
        Picasso.with(context).load("https://media.example/uploadedimg/courses/" + courses.get(position).getCourseLogo()).placeholder(R.mipmap.ic_launcher2).into(holder.imgCourseImage);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }


    /**
     * Asks for the frame closest to 1 microsecond, which is in effect the first frame. From KitKat
     * on it uses the overload that also takes request headers, passing an empty map. Any exception
     * is swallowed and null is returned, and the finally block releases the retriever on every
     * path.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(1,
                    MediaMetadataRetriever.OPTION_CLOSEST);

        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return bitmap;
    }

    // Grabs a video frame in the background and shows it in the holder's image
    private class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            // Expects params[0] to be a view holder and params[1] the video path as a String, and
            // packs both into one result for the UI thread. If the helper returns null,
            // JSONObject.put removes the "bitmap" key instead of storing it. Any throw, such as a
            // failed cast, yields null.
            try {

                JSONObject json = new JSONObject();
                json.put("holder", params[0]);
                json.put("bitmap", retrieveVideoFrameFromVideo((String) params[1]));
                return json;

            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread. A null result, or a result without "bitmap", makes a lookup
            // throw, and the catch leaves the image as it was.
            try {

                AdapterVideoList.MyViewHolder holder = (AdapterVideoList.MyViewHolder) result.get("holder");
                Bitmap bitmap = (Bitmap) result.get("bitmap");
                holder.videoImage.setImageBitmap(bitmap);
            } catch (Exception e) {
            }

        }
    }

}

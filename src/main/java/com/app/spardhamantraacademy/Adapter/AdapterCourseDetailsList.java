/*
 * Lists courses in CourseActivity. When listType is "course", ignoring case, each row's image is
 * the course logo loaded by Picasso, and tapping the card stores the course id in preferences and
 * opens CourseDetailActivity. For any other listType the logo field names a video: an AsyncTask
 * fetches a frame of the remote video through MediaMetadataRetriever off the main thread and sets
 * it on the row, and a card tap only updates the debounce time. Holder and bitmap are carried
 * together in a JSONObject from the background step to onPostExecute.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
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
import com.app.spardhamantraacademy.activities.CourseActivity;
import com.app.spardhamantraacademy.activities.CourseDetailActivity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterCourseDetailsList extends RecyclerView.Adapter<AdapterCourseDetailsList.MyViewHolder> {
    ArrayList<Course> courses;
    public long bLastClickTime = 0;
    /**
     * Context for Picasso and preferences, and the launcher of the detail screen.
     */
    CourseActivity activity;
    /**
     * Compared ignoring case with "course"; any other value makes every row a video row.
     */
    String listType;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseTitle;
        public TextView tvCourseDescription;
        public TextView tvViewMore;
        public ImageView imgCourseImage;
        public ImageView imgPlayer;
        public LinearLayout layoutMain;
        public CardView cardView;
        /** The frame fetch of the row this holder shows; a rebind cancels it. */
        LoadVideoThumbnail thumbnailTask;

        public MyViewHolder(View view) {
            super(view);
            tvCourseTitle = view.findViewById(R.id.tv_course_title);
            tvCourseDescription = view.findViewById(R.id.tv_course_description);
            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
            cardView = view.findViewById(R.id.card_view_course_list);
            imgPlayer = view.findViewById(R.id.img_player);
            // The player icon is hidden when the row is created, and binding never shows it.
            imgPlayer.setVisibility(View.GONE);
        }
    }


    public AdapterCourseDetailsList(ArrayList<Course> courses, String listType, CourseActivity activity) {
        this.courses = courses;
        this.activity = activity;
        this.listType = listType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_details_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvCourseTitle.setText(courses.get(position).getCourseTitle());
        holder.tvCourseDescription.setText(courses.get(position).getCourseDescription());

        if (listType.equalsIgnoreCase("course")) {
            // The placeholder stays until the image from the server's course folder, named by the
            // course's logo field, is loaded.
            Picasso.with(activity)
                    .load("https://media.example/uploadedimg/courses/" + courses.get(position).getCourseLogo())
                    .placeholder(R.drawable.logo_pga_no_letter)
                    .into(holder.imgCourseImage);
        } else {
            // A new background task runs on every bind; the holder's earlier one is cancelled, so a
            // recycled holder gets no late frame from an earlier row.
            if (holder.thumbnailTask != null) {
                // cancel(true) may interrupt the running fetch, and a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute.
                holder.thumbnailTask.cancel(true);
            }
            LoadVideoThumbnail loadVideoThumbnail = new LoadVideoThumbnail();
            holder.thumbnailTask = loadVideoThumbnail;
            // Params are positional: index 0 is the holder to fill, index 1 the video URL built
            // from the logo field.
            loadVideoThumbnail.execute(holder, "https://media.example/videos/" + (courses.get(position).getCourseLogo()));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                if (listType.equalsIgnoreCase("course")) {
                    // The logo is loaded into the row again before leaving the screen.
                    Picasso.with(activity)
                            .load("https://media.example/uploadedimg/courses/" + courses.get(position).getCourseLogo())
                            .into(holder.imgCourseImage);
                    // Stored before navigation, so the course's subjects open its videos.
                    new SharedPreferencesUtility(activity).setString("course_id", courses.get(position).getCourseId());
                    // Passes title, description, id and logo under the keys as spelled here,
                    // including "key_decription".
                    activity.startActivity(new Intent(activity, CourseDetailActivity.class)
                            .putExtra("key_title", courses.get(position).getCourseTitle())
                            .putExtra("key_decription", courses.get(position).getCourseDescription())
                            .putExtra("key_course_id", courses.get(position).getCourseId())
                            .putExtra("key_logo", courses.get(position).getCourseLogo()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }


    /**
     * Opens the remote video, reads one frame and returns it, or null if any step fails, since
     * every exception is caught inside; the retriever is released in every case.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath)
            throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and up the overload with a header map, here empty, is used for the
                // network URL; older versions use the path-only form.
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            // Time is in microseconds, so 1 asks for a frame at the very start; OPTION_CLOSEST
            // takes the nearest frame even if it is not a key frame.
            bitmap = mediaMetadataRetriever
                    .getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
        } finally {
            if (mediaMetadataRetriever != null) {
                // Frees the retriever's native resources, also after a failure.
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    private class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("holder", params[0]);
                System.out.println("My Video" + params[1]);
                obj.put("bitmap", retrieveVideoFrameFromVideo((String) params[1]));
                return obj;
            } catch (Exception e) {
                // Any failure, including the frame fetch, yields null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            try {
                // Runs on the main thread; a null result makes data.get throw, the exception is
                // swallowed and the row keeps its previous image.
                MyViewHolder holder = (MyViewHolder) data.get("holder");
                Bitmap bitmap = (Bitmap) data.get("bitmap");
                holder.imgCourseImage.setImageBitmap(bitmap);
            } catch (Exception e) {

            }
        }
    }
}

/*
 * Lists videos as cards with a name, a description and a thumbnail fetched by name from a fixed
 * path. A tap opens the video detail screen with the whole VideoData object as an extra. The
 * CourseActivity given at construction is both the context for image loading and the activity that
 * starts the detail screen. Taps are limited to one per second across all rows. The class also
 * holds a frame extraction helper and an AsyncTask that pairs a view holder with an extracted
 * frame.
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

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.CourseActivity;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterFeatureDetailsList extends RecyclerView.Adapter<AdapterFeatureDetailsList.MyViewHolder> {

    ArrayList<VideoData> videos;
    /**
     * Typed as CourseActivity rather than Context, so this adapter can only be built with that
     * screen.
     */
    CourseActivity activity;
    String courseCategory;
    /**
     * Last accepted tap time in elapsedRealtime milliseconds, shared by all cards.
     */
    public long bLastClickTime = 0;

    public AdapterFeatureDetailsList(ArrayList<VideoData> videos, String category, CourseActivity activity) {
        this.videos = videos;
        this.activity = activity;
        this.courseCategory = category;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseTitle;
        public ImageView imgCourseImage;
        public LinearLayout layoutMain;

        public CardView cardView;
        public TextView tvCourseDescription;


        public MyViewHolder(View view) {
            super(view);
            tvCourseTitle = view.findViewById(R.id.tv_course_title);
            tvCourseDescription = view.findViewById(R.id.tv_course_description);
            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
            cardView = view.findViewById(R.id.card_view_course_list);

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
        holder.tvCourseTitle.setText(videos.get(position).getVideo_name());
        holder.tvCourseDescription.setText(videos.get(position).getVid_desc());

        // The thumbnail name is appended to a fixed videos path. No placeholder or error image is
        // set.
        Picasso.with(activity).load("https://media.example/videos/" + videos.get(position).getThumbnail_name())
                .into(holder.imgCourseImage);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: taps at 2000 ms and 2500 ms give 500 < 1000, so the second is dropped.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                VideoData videoData = videos.get(position);
                // The object is put into the intent as is. This putExtra overload needs VideoData
                // to be Parcelable or Serializable.
                activity.startActivity(new Intent(activity, VideoDetailActivity.class).putExtra("key_video_obj", videoData));


            }
        });

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    private class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            // params[0] is the holder and params[1] must be a String path. If the frame is null,
            // put drops the "bitmap" key. Any exception gives a null result.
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
            // On the UI thread, a null result or a missing key throws inside the try, and the
            // image stays as it was.
            try {

                AdapterFeatureVideos.MyViewHolder holder = (AdapterFeatureVideos.MyViewHolder) result.get("holder");
                Bitmap bitmap = (Bitmap) result.get("bitmap");
                holder.imgCourseImage.setImageBitmap(bitmap);
            } catch (Exception e) {
            }

        }
    }


    /**
     * Returns the frame closest to 1 microsecond, or null if any step throws. On KitKat and later
     * it uses the header map overload with an empty map. The retriever is released in the finally
     * block whether or not reading succeeded.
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


}

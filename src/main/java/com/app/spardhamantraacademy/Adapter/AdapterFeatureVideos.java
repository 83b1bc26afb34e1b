/*
 * Shows featured videos as tiles with a title and a thumbnail fetched by name from a fixed path. A
 * tap opens the video detail screen with the tapped VideoData as an extra. Taps are limited to one
 * per second across the whole adapter.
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
import android.widget.VideoView;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterFeatureVideos extends RecyclerView.Adapter<AdapterFeatureVideos.MyViewHolder> {

    ArrayList<VideoData> videos;
    Context context;
    String category;
    /**
     * Last accepted tap time, shared by every tile's listener.
     */
    public long bLastClickTime = 0;

    public AdapterFeatureVideos(ArrayList<VideoData> videos, String category, Context activity) {
        this.videos = videos;
        this.context = activity;
        this.category = category;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseTitle;
        public ImageView imgCourseImage;
        public VideoView videoView;
        public LinearLayout layoutMain;


        public MyViewHolder(View view) {
            super(view);
            tvCourseTitle = view.findViewById(R.id.tv_course_title);
            imgCourseImage = view.findViewById(R.id.img_course);
            layoutMain = view.findViewById(R.id.layout_main);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feature_videos, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvCourseTitle.setText(videos.get(position).getVideo_name());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: last tap at 10000 ms and a new one at 10900 ms gives 900 < 1000, so it
                // is ignored.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                VideoData videoData = videos.get(position);
                // Uses the position captured at bind time to choose which video is sent to the
                // detail screen.
                context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("key_video_obj", videoData));


            }
        });

        // The thumbnail URL is a fixed videos path followed by the video's thumbnail name.
        Picasso.with(context).load("https://media.example/videos/" + videos.get(position).getThumbnail_name())
                .into(holder.imgCourseImage);

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

}

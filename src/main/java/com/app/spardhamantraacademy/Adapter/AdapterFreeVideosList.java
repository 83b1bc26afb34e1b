/*
 * Adapter for the home fragment's list of free videos. It reuses row views through a holder stored
 * in each view's tag, fills each row with the video name and a thumbnail fetched by name, and
 * starts the video detail screen through the fragment when a row is tapped. The inflater is taken
 * once from the fragment's activity when the adapter is built, so the fragment must be attached by
 * then.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentHome;
import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterFreeVideosList extends BaseAdapter {

    private FragmentHome mContext;
    ArrayList<VideoData> videos;
    LayoutInflater inflater;
    public long bLastClickTime = 0;

    public AdapterFreeVideosList(FragmentHome context, ArrayList<VideoData> videos) {
        this.mContext = context;
        // Reads getActivity() only once. Later image loads and intents ask the fragment again each
        // time.
        inflater = LayoutInflater.from(mContext.getActivity());
        this.videos = videos;

    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    /**
     * The annotation tells lint that callers need API 24. It adds no runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when there is no view to reuse. A reused row gets back the
        // holder stored in its tag, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feature_videos, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(videos.get(position).getVideo_name());


        Picasso.with(mContext.getActivity()).load("https://media.example/videos/" + videos.get(position).getThumbnail_name())
                .into(holder.thumbnail);


        // Each bind replaces the listener, so a reused row opens the video at the position it now
        // shows.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                VideoData videoData = videos.get(position);
                // Prints the tapped video as JSON to standard output before it opens.
                System.out.println("111111111 " + "videoListData1=" + new Gson().toJson(videoData));

                // Started through the fragment's startActivity, with its host activity as the
                // intent's context.
                mContext.startActivity(new Intent(mContext.getActivity(), VideoDetailActivity.class).putExtra("key_video_obj", videoData));

            }
        });
        return convertView;
    }


    public class ViewHolder {

        TextView title;
        ImageView thumbnail;
        LinearLayout layoutMain;

        ViewHolder(View convertView) {
            title = convertView.findViewById(R.id.tv_course_title);
            thumbnail = convertView.findViewById(R.id.img_course);
            layoutMain = convertView.findViewById(R.id.layout_main);

        }
    }


}

/*
 * Shows a list of notifications in a RecyclerView, with each item's title, description and sent
 * date, and adds no click handling.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.NotificationData;
import com.app.spardhamantraacademy.R;

import java.util.ArrayList;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.MyViewHolder> {

    ArrayList<NotificationData> notifications;
    public long bLastClickTime = 0;
    Context context;

    /**
     * The list is stored by reference, so the caller's later changes to it are what the adapter
     * shows.
     */
    public AdapterNotification(ArrayList<NotificationData> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Each bind overwrites all three texts, so a recycled holder never shows the previous item's
     * values.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.tvTitle.setText(notifications.get(position).getNotification_title());
        holder.tvDescription.setText(notifications.get(position).getNotification_desc());
        holder.tvDate.setText(notifications.get(position).getSent_date());
    }

    /**
     * Inner holder that keeps the three text views found once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutMain;
        public ImageView imgCourseImage;
        public TextView tvTitle, tvDescription, tvDate;


        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDescription = view.findViewById(R.id.tv_decription);
            tvDate = view.findViewById(R.id.tv_date);

        }

    }
}

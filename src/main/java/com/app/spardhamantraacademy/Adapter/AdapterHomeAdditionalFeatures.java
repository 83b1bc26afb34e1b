/*
 * Shows the home screen's extra feature tiles, each with a name and a background drawable taken
 * from its model. A tap is reported back by position through a listener set with setSelectFeature.
 * The adapter does no navigation itself. If no listener is set when a tile is tapped, it shows a
 * generic error toast instead.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.HomeAdditionalFeature;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.Utils;

import java.util.ArrayList;

public class AdapterHomeAdditionalFeatures extends RecyclerView.Adapter<AdapterHomeAdditionalFeatures.MyViewHolder> {

    ArrayList<HomeAdditionalFeature> features;
    Context context;

    public long bLastClickTime = 0;
    String title;

    public AdapterHomeAdditionalFeatures(ArrayList<HomeAdditionalFeature> features, Context activity) {
        this.features = features;
        this.context = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvFeatureTitle;
        LinearLayout layoutMain;

        public MyViewHolder(View view) {
            super(view);
            tvFeatureTitle = view.findViewById(R.id.tv_featureTitle);
            layoutMain = view.findViewById(R.id.layout_main);


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_features, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        HomeAdditionalFeature additionalFeature = features.get(position);
        // Adding an empty string turns the name into a String for setText. A null name shows as
        // the text "null".
        holder.tvFeatureTitle.setText(additionalFeature.getName() + "");
        // getDrawables must return a drawable resource id, and it replaces the whole tile
        // background.
        holder.layoutMain.setBackgroundResource(additionalFeature.getDrawables());

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is read when the tile is tapped, not when it is bound, so
                // setSelectFeature can be called after binding.
                if (selectFeatureListener != null) {
                    selectFeatureListener.onFeatureSelected(position);
                } else {
                    Utils.showToast(context, context.getString(R.string.error_something_went));

                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    SelectFeature selectFeatureListener;

    public interface SelectFeature {
        /**
         * Receives the adapter position that was captured when the tapped tile was bound.
         */
        void onFeatureSelected(int position);
    }

    public void setSelectFeature(SelectFeature selectFeatureListener) {
        this.selectFeatureListener = selectFeatureListener;
    }
}

/*
 * Lists subscription plans inside FragmentSubscribeNow, each card showing name, description,
 * duration and price. A tap on a card opens SubscriptionDetailActivity with that plan as the
 * "key_plan_obj" extra, and a tap within a second of the last accepted one is ignored.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentSubscribeNow;
import com.app.spardhamantraacademy.Model.SubscribtionPlan;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.SubscriptionDetailActivity;

import java.util.ArrayList;

public class AdapterAllSubscriptionPlan extends RecyclerView.Adapter<AdapterAllSubscriptionPlan.MyViewHolder> {
    ArrayList<SubscribtionPlan.Data.AllPlans> plans;
    public long bLastClickTime = 0;
    /**
     * Supplies resources for the price text and starts the detail screen; it must be attached to
     * an activity when rows bind or cards are tapped, as getResources and getActivity need a host.
     */
    FragmentSubscribeNow fragment;

    public AdapterAllSubscriptionPlan(ArrayList<SubscribtionPlan.Data.AllPlans> plans, FragmentSubscribeNow fragment) {
        this.fragment = fragment;
        this.plans = plans;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPlanName;
        public TextView tvPlanDetails;
        public TextView tvPlanPrice;
        public TextView tvPlanDuration;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            tvPlanName = view.findViewById(R.id.tv_plan_name);
            tvPlanDetails = view.findViewById(R.id.tv_plan_details);
            tvPlanPrice = view.findViewById(R.id.tv_plan_price);
            tvPlanDuration = view.findViewById(R.id.tv_plan_durartion);
            cardView = view.findViewById(R.id.card_view_plan);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plans, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvPlanName.setText(plans.get(position).getPlan_name());
        holder.tvPlanDetails.setText(plans.get(position).getPlan_desc());
        holder.tvPlanDuration.setText(plans.get(position).getDuration_with_type());
        // The text is the rs string, a space, then the price as given; with a price of "499" it
        // reads as the rs string followed by " 499".
        holder.tvPlanPrice.setText(fragment.getResources().getString(R.string.rs) + " " + plans.get(position).getPrice());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All cards share bLastClickTime; a tap 400 ms after the last accepted one gives
                // 400 < 1000 and returns early.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // The plan is read at tap time from the position this row was bound with.
                SubscribtionPlan.Data.AllPlans allPlans = plans.get(position);
                // Launched through the fragment, so the new screen starts from the fragment's host
                // activity.
                fragment.startActivity(new Intent(fragment.getActivity(), SubscriptionDetailActivity.class)
                        .putExtra("key_plan_obj", allPlans));
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}

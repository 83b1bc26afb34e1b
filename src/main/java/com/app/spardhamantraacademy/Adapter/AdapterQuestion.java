/*
 * Shows a numbered strip of question buttons and tracks which one is current. Each cell shows its
 * 1-based number. Tapping a cell passes that question and its index to TestActivity through static
 * members, records it as the selection and rebinds every row. Until the first tap, modes 1 and -1
 * highlight savedIndex; after that the tapped index wins. The highlighted cell gets bold black
 * text on the large rounded background, and the other cells get plain gray text on the small one.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.TestData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.TestActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class AdapterQuestion extends RecyclerView.Adapter<AdapterQuestion.MyViewHolder> {
    ArrayList<TestData> questions;
    Context context;
    /**
     * Only the values 1 and -1 trigger the saved-index highlight; with any other value the cells
     * keep their inflated styling until the first tap.
     */
    int viewMode;
    int savedIndex;
    /**
     * Before the first tap, every bind in modes 1 and -1 overwrites this with savedIndex. After a
     * tap it holds the tapped position.
     */
    int selectedIndex = 0;
    /**
     * Switches styling from savedIndex to the tapped position. Nothing sets it back to false, so
     * once tapped it stays true for the adapter's life.
     */
    boolean itemClicked = false;

    public AdapterQuestion(ArrayList<TestData> qus, Context context, int viewMode,int savedIndex) {
        questions = qus;
        this.context = context;
        this.viewMode = viewMode;
        this.savedIndex=savedIndex;

    }

    @Override
    public AdapterQuestion.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questions, parent, false);
        AdapterQuestion.MyViewHolder viewHolder = new AdapterQuestion.MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterQuestion.MyViewHolder holder, final int position) {


        // Position 0 shows "1", so the label is always one more than the index handed to
        // TestActivity.
        holder.tvQuestionId.setText(String.valueOf(position + 1));


        holder.tvQuestionId.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {

                itemClicked=true;
                // The listener uses the position captured when the row was bound. Because
                // getItemViewType gives each position its own type, that holder is only ever
                // rebound for the same position.
                TestData testData = questions.get(position);
                try {
                    // If setAnswer throws JSONException, the trace is printed and the selection
                    // still moves to this position.
                    TestActivity.setAnswer(testData, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                selectedIndex = position;

                // TestActivity.index is static, so the current question is shared with the
                // activity without holding a reference to it.
                TestActivity.index=selectedIndex;
                // Rebinds every row so the old highlight is cleared and the new one is drawn. With
                // itemClicked now true, only the last block in onBindViewHolder styles the cells.
                notifyDataSetChanged();
            }
        });



        if(!itemClicked )
        {

            // Example: viewMode -1 and savedIndex 2. The cell at position 2, labelled "3", turns
            // bold black on the large background, and every other cell turns gray.
            if(viewMode== -1)
            {

                selectedIndex= savedIndex;

                if (selectedIndex==position) {
                    holder.tvQuestionId.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.tvQuestionId.setTextColor(Color.BLACK);
                    holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview_large);
                }
                else
                {
                    holder.tvQuestionId.setTypeface(Typeface.DEFAULT);
                    holder.tvQuestionId.setTextColor(Color.GRAY);
                    holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview);
                }

            }

        }



        if(!itemClicked  )
        {

            // The styling here matches the -1 branch exactly, so modes 1 and -1 look the same
            // before a tap.
            if(viewMode==1)
            {
                selectedIndex=savedIndex;

                if (selectedIndex==position) {
                    holder.tvQuestionId.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.tvQuestionId.setTextColor(Color.BLACK);
                    holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview_large);
                }
                else
                {
                    holder.tvQuestionId.setTypeface(Typeface.DEFAULT);
                    holder.tvQuestionId.setTextColor(Color.GRAY);
                    holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview);
                }

            }


        }



        if(itemClicked)
        {
            if (selectedIndex==position) {
                holder.tvQuestionId.setTypeface(Typeface.DEFAULT_BOLD);
                holder.tvQuestionId.setTextColor(Color.BLACK);
                holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview_large);
            }
            else
            {
                holder.tvQuestionId.setTypeface(Typeface.DEFAULT);
                holder.tvQuestionId.setTextColor(Color.GRAY);
                holder.tvQuestionId.setBackgroundResource(R.drawable.rounded_textview);
            }


        }



    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type. RecyclerView pools holders per
        // type, so a styled cell is never reused for a different position.
        return position;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvQuestionId;
        public LinearLayout tvLayoutClick;

        public MyViewHolder(View view) {
            super(view);
            tvQuestionId = view.findViewById(R.id.txt_question_id);
            tvLayoutClick = view.findViewById(R.id.layout_click);

        }

    }
}

/*
 * Lists PDF documents with their name, description and size. Tapping a row asks the system to open
 * the document's URL in any app that handles application/pdf, and shows a toast when no such app
 * exists. A single bLastClickTime drops any tap that comes within one second of the previous
 * accepted tap on any row.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.PDFDetails;
import com.app.spardhamantraacademy.R;

import java.util.ArrayList;

public class AdapterPDFList extends RecyclerView.Adapter<AdapterPDFList.MyViewHolder> {

    ArrayList<PDFDetails> pdfList;
    public long bLastClickTime = 0;
    Context context;

    /**
     * The list is kept by reference, so the caller's later changes to it are what the adapter
     * shows.
     */
    public AdapterPDFList(ArrayList<PDFDetails> pdfList, Context context) {
        this.pdfList = pdfList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pdf_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return pdfList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.tvPDFName.setText(pdfList.get(position).getPdfName());
        holder.tvPDFDesc.setText(pdfList.get(position).getPdfDescription());
        holder.tvPDFSize.setText(pdfList.get(position).getPdfSize());
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: an accepted tap at 2000 ms blocks taps until 3000 ms on every row,
                // because the time is shared by the whole adapter.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                } else {
                    bLastClickTime = SystemClock.elapsedRealtime();
                }
                // The URL is parsed as it is stored. Setting data and MIME type together limits
                // matching to apps that declare they view PDFs.
                Uri path = Uri.parse(pdfList.get(position).getPdfURL());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // FLAG_ACTIVITY_CLEAR_TOP makes Android clear any activities above the target if
                // it is already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // startActivity throws ActivityNotFoundException when no app matches, and catching
                // it shows a toast instead of crashing.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutMain;
        public ImageView imgCourseImage;
        public TextView tvPDFName, tvPDFSize, tvPDFDesc;


        public MyViewHolder(View view) {
            super(view);
            tvPDFName = view.findViewById(R.id.tv_pdf_name);
            tvPDFSize = view.findViewById(R.id.tv_pdf_size);
            tvPDFDesc = view.findViewById(R.id.tv_pdf_desc);
            // layoutMain has to be found here, because onBindViewHolder attaches the click
            // listener to it.
            layoutMain = view.findViewById(R.id.layout_pdf);

        }

    }
}

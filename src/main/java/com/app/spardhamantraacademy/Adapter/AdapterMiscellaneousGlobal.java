/*
 * Shows a RecyclerView of GeneralVOTestimonials.MiscellaneousInfo entries, each with title,
 * description, date and a trimmed attachment label, and opens or downloads the attachment when its
 * card is tapped. Binding cuts the file name from the end of ImgPath and hides the download icon
 * when that name already exists in the public Downloads folder. The tap handler debounces through
 * the adapter-wide bLastClickTime, requests missing permissions, then either views the saved file
 * through an ACTION_VIEW intent or hands the URL to DownloadManager with Downloads and that name
 * as destination. Since download and open agree on folder and name, a finished download is opened
 * on the next tap.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.GeneralVOTestimonials;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AdapterMiscellaneousGlobal extends RecyclerView.Adapter<AdapterMiscellaneousGlobal.MyViewHolder> {

    Context context;
    List<GeneralVOTestimonials.MiscellaneousInfo> items;
    Utils utils;
    /**
     * Elapsed-realtime stamp of the last tap that got through; shared by all rows, so after a tap
     * at 5000 ms every row ignores taps until 6000 ms.
     */
    public long bLastClickTime=0;

    /**
     * Stores the given list without copying it, so changes to it show on the next count or bind;
     * the Utils created here handles the permission check and request.
     */
    public AdapterMiscellaneousGlobal(List<GeneralVOTestimonials.MiscellaneousInfo> miscellaneousInfos, Context context){
        this.context=context;
        this.items=miscellaneousInfos;
        this.utils = new Utils(context);
    }


    /**
     * True when a file or folder named fileName exists inside dir; used against public Downloads
     * both when binding and on tap.
     */
    public static boolean fileExists(File dir, String fileName)
    {
        File file=new File(dir,fileName);
        return file.exists();
    }

    /**
     * True from KitKat (API 19) upward, false below; a false result makes a tap on an unsaved
     * attachment do nothing.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    /**
     * Caches the views of one inflated item_miscellaneous row so each rebind only updates text,
     * visibility and the listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        CardView cardRow;
        TextView titleView;
        TextView descriptionView;
        TextView dateView;
        TextView imagePathView;
        ImageView downloadIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardRow=itemView.findViewById(R.id.cvRowItem);
            titleView=itemView.findViewById(R.id.tvTitle);
            descriptionView=itemView.findViewById(R.id.tvDesc);
            dateView=itemView.findViewById(R.id.tvDate);
            imagePathView=itemView.findViewById(R.id.tvImagePath);
            downloadIcon =itemView.findViewById(R.id.ivDownload);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_miscellaneous, parent, false);
        MyViewHolder rowHolder =new MyViewHolder(itemView);
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int miscellaneousrowIndex) {
        try {
            GeneralVOTestimonials.MiscellaneousInfo miscellaneousRow = items.get(miscellaneousrowIndex);
            holder.titleView.setText(miscellaneousRow.Title);
            holder.descriptionView.setText(miscellaneousRow.Description);
            holder.dateView.setText(miscellaneousRow.date);

            // ImgPath must not be null: isEmpty would throw, and the outer catch shows the generic
            // error with the row only partly bound.
            final String imgPath = miscellaneousRow.ImgPath;
            // An empty path or either compare_str resource value counts as no attachment, giving
            // the lbl_no_attachment label and a hidden icon.
            if (imgPath.isEmpty() || imgPath.equalsIgnoreCase(context.getString(R.string.compare_str)) || imgPath.equalsIgnoreCase(context.getString(R.string.compare_str1))){
                holder.imagePathView.setText(context.getString(R.string.lbl_no_attachment));
                holder.downloadIcon.setVisibility(View.GONE);
            }else {
                // For x/y/report.jpeg this gives report.jpeg; with no slash, lastIndexOf returns
                // -1, so the whole path is the name.
                final String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                // Long paths show their last 10 characters, so x/y/report.jpeg shows report.jpeg
                // minus its first character, eport.jpeg.
                if (imgPath.length() >10){
                    holder.imagePathView.setText(imgPath.substring(imgPath.length() - 10, imgPath.length()));
                }else {
                    holder.imagePathView.setText(imgPath);
                }
                // Computed once per bind; a file saved later shows only after the row is bound
                // again.
                if (fileExists(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)) {
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                // Set only for rows that have an attachment, so a recycled holder can still carry
                // a listener from an earlier row; the label check below stops a tap in that case.
                holder.cardRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (holder.imagePathView.getText().toString().equalsIgnoreCase(context.getString(R.string.lbl_no_attachment))) {
                                return;
                            }
                            // don't allow double click
                            if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                                return;
                            }
                            bLastClickTime = SystemClock.elapsedRealtime();

                            boolean hasPermissionsEnabled = true;   // assume all permissions are allowed

                            // On Marshmallow or later with any permission missing, this tap only
                            // triggers the request; nothing opens until the user taps again.
                            // context has to be an Activity for this cast, or the catch below
                            // fires.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !utils.allPermissionsEnabled()) {
                                hasPermissionsEnabled = false;
                                Activity activity = (Activity) context;
                                utils.requestMultiplePermissions(activity);
                            }
                            if (hasPermissionsEnabled) {
                                // Files already on disk open offline; only a download needs the
                                // network.
                                if (Utils.isNetworkAvailable(context) || fileExists(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)) {
                                    if (fileExists(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)) {
                                        File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName);
                                        Uri photoURI = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            photoURI = FileProvider.getUriForFile(context, "com.app.spardhamantraacademy.provider", newFile);
                                        } else {
                                            photoURI = Uri.fromFile(newFile);
                                        }

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Takes the text from the last dot, so report.JPEG gives
                                        // .JPEG, matched below as .jpeg; a name with no dot throws
                                        // here and ends in the generic error toast.
                                        String extension = fileName.substring(fileName.lastIndexOf("."));
                                        // png, jpg, jpeg and pdf get their type; other extensions
                                        // get the file alone, typed by the provider.
                                        switch (extension.toLowerCase(Locale.getDefault())) {
                                            case ".png":
                                            case ".jpg":
                                            case ".jpeg":
                                                intent.setDataAndType(photoURI, "image/*");
                                                break;
                                            case ".pdf":
                                                intent.setDataAndType(photoURI, "application/pdf");
                                                break;
                                            default:
                                                intent.setData(photoURI);
                                        }
                                        // Grants the receiving app read access to the content URI.
                                        // If no installed app can view it, startActivity throws
                                        // ActivityNotFoundException, caught below.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.startActivity(intent);
                                    } else {
                                        // On versions below KitKat the tap stops here without
                                        // feedback.
                                        if (AdapterMiscellaneousGlobal.isDownloadManagerAvailable(context)) {
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgPath));
                                            // Hidden right after queuing, before the download
                                            // finishes, so the row no longer invites a second
                                            // request.
                                            holder.downloadIcon.setVisibility(View.GONE);
                                            Toast.makeText(context, "Homework is downloading...", Toast.LENGTH_SHORT).show();
                                            request.setDescription("Downloading Homework");
                                            request.setTitle(fileName);
                                            // Matching the name fileExists checks is what turns
                                            // the next tap on this row into an open instead of
                                            // another download.
                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                            manager.enqueue(request);
                                        }
                                    }
                                } else {
                                    Utils.showToast(context, context.getString(R.string.error_network));
                                }
                            }
                        }catch (Exception e){
                            Utils.showToast(context, context.getString(R.string.error_something_went));
                        }
                    }
                });
            }
        }catch (Exception e){
            Utils.showToast(context, context.getString(R.string.error_something_went));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list passed to the constructor; a null list would throw here.
        return items.size();
    }
}

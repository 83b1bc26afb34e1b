/*
 * Lists miscellaneous entries in a RecyclerView, showing each row's title, description, date and a
 * short attachment label, and lets a tap open or fetch that attachment. Binding takes the
 * attachment's file name as the text after the last slash of ImgPath, then checks the public
 * Downloads folder for it to decide whether the download icon shows. A tap passes a one-second
 * debounce shared by all rows through bLastClickTime and asks for permissions if any are missing.
 * It then opens the local copy with an ACTION_VIEW intent, or enqueues the remote file with
 * DownloadManager into Downloads under that same name. Because both steps use the same folder and
 * name, a later tap on that row opens the saved copy.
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

import com.app.spardhamantraacademy.Model.GeneralVO;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AdapterMiscellaneous extends RecyclerView.Adapter<AdapterMiscellaneous.MyViewHolder>{

    Context context;
    List<GeneralVO.MiscellaneousInfo> items;
    Utils utils;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime(). One value serves every
     * row, so a tap on a different row within 1000 ms of the last one is ignored too.
     */
    public long bLastClickTime=0;

    /**
     * Keeps the list reference as passed, so getItemCount and binding read whatever it holds at
     * that moment; the Utils built here serves the permission check and request on click.
     */
    public AdapterMiscellaneous(List<GeneralVO.MiscellaneousInfo> miscellaneousInfos, Context context){
        this.context=context;
        this.items=miscellaneousInfos;
        this.utils = new Utils(context);
    }


    /**
     * Resolves fileName inside dir and reports whether anything exists there; binding and the
     * click handler both call it with the public Downloads folder to tell a saved attachment from
     * one still to fetch.
     */
    public static boolean fileExists(File dir, String fileName)
    {
        File file=new File(dir,fileName);
        return file.exists();
    }

    /**
     * Returns true on KitKat (API 19) and above and false below, which decides whether a tap may
     * enqueue a download.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    /**
     * Holds the row views, looked up once per inflated item_miscellaneous layout, so rebinding a
     * recycled row only sets text, visibility and the click listener.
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
            GeneralVO.MiscellaneousInfo miscellaneousRow = items.get(miscellaneousrowIndex);
            holder.titleView.setText(miscellaneousRow.Title);
            holder.descriptionView.setText(miscellaneousRow.Description);
            holder.dateView.setText(miscellaneousRow.date);

            // A null ImgPath makes isEmpty throw; the outer catch then shows the generic error
            // toast, and the row keeps only the fields set above.
            final String imgPath = miscellaneousRow.ImgPath;
            // Empty paths and the two compare_str resource values all mean no attachment: the
            // label shows lbl_no_attachment and the icon is hidden.
            if (imgPath.isEmpty() || imgPath.equalsIgnoreCase(context.getString(R.string.compare_str)) || imgPath.equalsIgnoreCase(context.getString(R.string.compare_str1))){
                holder.imagePathView.setText(context.getString(R.string.lbl_no_attachment));
                holder.downloadIcon.setVisibility(View.GONE);
            }else {
                // For a/b/notes_12.pdf this gives notes_12.pdf; a path with no slash gives index
                // -1 + 1 = 0, the whole string.
                final String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                // Paths over 10 characters show only their last 10, so a/b/notes_12.pdf shows
                // tes_12.pdf.
                if (imgPath.length() >10){
                    holder.imagePathView.setText(imgPath.substring(imgPath.length() - 10, imgPath.length()));
                }else {
                    holder.imagePathView.setText(imgPath);
                }
                // The icon reflects the Downloads folder at bind time only; it hides when a file
                // of that name is already there.
                if (fileExists(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)) {
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                // The listener captures this row's imgPath and fileName and is only set for rows
                // with an attachment. A recycled holder can keep it after being rebound to a row
                // without one, so the label check below returns early in that case.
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

                            // With a permission missing on Marshmallow or later, the request is
                            // made and this tap ends; the user taps again once permissions are
                            // granted. The cast needs an Activity context, or it throws into the
                            // catch below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !utils.allPermissionsEnabled()) {
                                hasPermissionsEnabled = false;
                                Activity activity = (Activity) context;
                                utils.requestMultiplePermissions(activity);
                            }
                            if (hasPermissionsEnabled) {
                                // A file already on disk opens without the network; only a download
                                // needs it.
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
                                        // For notes.PDF this yields .PDF, lowercased below to
                                        // .pdf. A name with no dot makes substring throw, and the
                                        // catch shows the generic error.
                                        String extension = fileName.substring(fileName.lastIndexOf("."));
                                        // png, jpg, jpeg and pdf get their type; any other
                                        // extension gets the file alone, typed by the provider.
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
                                        // Lets the viewer app read the content URI. If no app
                                        // handles the intent, startActivity throws
                                        // ActivityNotFoundException and the catch shows the
                                        // generic toast.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.startActivity(intent);
                                    } else {
                                        // Below KitKat this check fails and the tap does nothing
                                        // further.
                                        if (AdapterMiscellaneous.isDownloadManagerAvailable(context)) {
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgPath));
                                            // The icon hides as soon as the request is queued,
                                            // before the file arrives; the next bind shows the
                                            // folder's real state.
                                            holder.downloadIcon.setVisibility(View.GONE);
                                            Toast.makeText(context, "Homework is downloading...", Toast.LENGTH_SHORT).show();
                                            request.setDescription("Downloading Homework");
                                            request.setTitle(fileName);
                                            // Saving under this exact name in public Downloads is
                                            // what lets fileExists find the file on a later bind
                                            // or tap.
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
        // items must not be null, since size() is called on it directly.
        return items.size();
    }
}

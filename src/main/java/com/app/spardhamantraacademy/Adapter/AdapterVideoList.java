/*
 * A recycler adapter that lists videos with title, description, difficulty, view count, thumbnail
 * and a favourite heart. Tapping the heart first flips the icon, the view tag and the model's
 * isfavourite flag. It then sends the encrypted user id, stored IMEI and video id through
 * APIClient to the add or remove endpoint, and this adapter, as the CommunicationWorkerDelegate,
 * handles the reply in onGotResponse. Tapping the details area starts VideoDetailActivity for
 * result with the VideoData, which needs the context to be an Activity. All taps share one 1000 ms
 * debounce timestamp.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterVideoList extends RecyclerView.Adapter<AdapterVideoList.MyViewHolder>
        implements CommunicationWorkerDelegate {

    /**
     * Holds the elapsedRealtime of the last accepted tap and is shared by the heart and detail
     * listeners of every row.
     */
    public long bLastClickTime = 0;
    /**
     * Because this field is static, every bind overwrites it, so it holds the state of whichever
     * row was bound last across all instances.
     */
    static int favouriteState = 0;
    public static SimpleExoPlayer player;
    public DataSource.Factory dataSourceFactory;

    ArrayList<VideoData> videos;
    Context context;
    /**
     * userId is read from the preferences once in the constructor, so a user change afterwards is
     * not seen by an existing adapter.
     */
    String userId, selectedId;
    SharedPreferencesUtility prefs;
    boolean isBusy = false;
    ProgressDialogue progressDialog;

    /**
     * This records the video most recently opened in the detail screen.
     */
    VideoData selectedVideo;
    /**
     * Both the add and remove paths point this at the heart that was just changed.
     */
    ImageView favImageView;
    Utils utils;


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public AdapterVideoList(ArrayList<VideoData> videos, Context context) {
        this.context = context;
        this.videos = videos;
        this.utils = new Utils(context);
        this.prefs = new SharedPreferencesUtility(context);
        // With no stored user, userId is "" and still gets encrypted and sent.
        userId = prefs.getString("key_user_id", "");
        this.progressDialog = new ProgressDialogue();

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvVideoTitle.setText(videos.get(position).getVideo_name());
        holder.tvVideoDescription.setText(videos.get(position).getVid_desc());
        holder.txtCount.setText(videos.get(position).getUser_views());
        Picasso.with(context).load("https://media.example/videos/" + videos.get(position).getThumbnail_name()).
                placeholder(R.drawable.banner_subscribe).
                into(holder.videoImage);
        // user_views must parse as an int, or this throws. A count of 0 or less hides the eye icon
        // entirely (GONE) and makes the count INVISIBLE, so it keeps its space. A positive count
        // shows both.
        if (Integer.parseInt(videos.get(position).getUser_views()) <= 0) {
            holder.imageView.setVisibility(View.GONE);
            holder.txtCount.setVisibility(View.INVISIBLE);
        } else {
            holder.txtCount.setText(videos.get(position).getUser_views());
            holder.txtCount.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
        }

        holder.imgAddFav.setVisibility(View.VISIBLE);
        holder.tvLevel.setText(context.getString(R.string.difficulty_level) + videos.get(position).getDiff_level());

        // Only an explicit "0" shows the white heart, while null or any other value shows red. The
        // tag set here is what the click handler reads, so the tag and the icon must stay in step.
        if (videos.get(position).getIsfavourite() != null && videos.get(position).getIsfavourite().equals("0")) {

            holder.imgAddFav.setBackgroundResource(R.drawable.fav_add);
            holder.imgAddFav.setTag("white");
            favouriteState = 0;
        } else {

            holder.imgAddFav.setBackgroundResource(R.drawable.fav_add_red);
            holder.imgAddFav.setTag("red");
            favouriteState = 1;
        }


        holder.imgAddFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // The tag, not the model flag, decides between remove (red) and add (white). When
                // there is no network, an error dialog appears and nothing changes.
                if (holder.imgAddFav.getTag().equals("red")) {
                    if (Utils.isNetworkAvailable(context))
                        removeVideoToFavList(videos.get(position).getV_id(), holder.imgAddFav, position);
                    else
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));

                } else if (holder.imgAddFav.getTag().equals("white")) {
                    if (Utils.isNetworkAvailable(context))
                        addvideoToFavList(videos.get(position).getV_id(), holder.imgAddFav, position);
                    else
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                }
            }
        });
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // The extra requires VideoData to be Serializable or Parcelable. The result
                // returns under request code 1 to the activity that is the context.
                selectedVideo = videos.get(position);
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("key_video_obj", selectedVideo);
                ((Activity) context).startActivityForResult(intent, 1);

            }
        });

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoTitle, tvVideoDescription, tvLevel, txtCount;
        public ImageView videoImage, imgAddFav, imageView;
        public CardView mCardView;
        public LinearLayout mLinearLayout;
        public SimpleExoPlayerView simpleExoPlayerView;

        public MyViewHolder(View view) {
            super(view);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            tvVideoDescription = view.findViewById(R.id.tv_video_decription);
            tvLevel = view.findViewById(R.id.tv_video_level);
            txtCount = view.findViewById(R.id.txt_count);
            imgAddFav = view.findViewById(R.id.img_add_fav);
            imageView = view.findViewById(R.id.img_view);
            mCardView = view.findViewById(R.id.card_view_video);
            mLinearLayout = view.findViewById(R.id.layout_video_detail);

            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // The exo_video view is used only as the thumbnail target for Picasso.
            videoImage = view.findViewById(R.id.exo_video);


        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        return new MyViewHolder(v);
    }


    /**
     * The heart, tag and flag are updated before the request is sent, and nothing in the reply
     * handler reverts them. This path is reached only from a white heart, whose flag is "0" from
     * binding or from a removal, so the flag here is non-null and becomes "1".
     */
    private void addvideoToFavList(String v_id, ImageView setFav, int position) {
        setFav.setBackgroundResource(R.drawable.fav_add_red);
        setFav.setTag("red");
        if (videos.get(position).getIsfavourite().equalsIgnoreCase("0"))
            videos.get(position).setIsfavourite("1");
        Toast.makeText(context, context.getResources().getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
        favImageView = setFav;

        HashMap<String, String> params = new HashMap<>();
        // Each value is AES-CBC encrypted separately by EncryptDecrypt. A missing stored IMEI is
        // sent as an encrypted "".
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(prefs.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(v_id));
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        // The endpoint string doubles as the apiTag that onGotResponse matches to choose its
        // branch.
        new APIClient(params, "Favourite/addToFavourites", this, context);
    }

    /**
     * This mirrors the add path in the opposite direction: the icon turns white, the flag and tag
     * become "0" and "white", a toast appears, and only then is the request sent.
     */
    private void removeVideoToFavList(String v_id, ImageView dltFav, int pos) {
        favImageView = dltFav;
        dltFav.setBackgroundResource(R.drawable.fav_add);
        // A null flag was shown red too, so it becomes "0" as "1" does.
        if (videos.get(pos).getIsfavourite() == null || videos.get(pos).getIsfavourite().equalsIgnoreCase("1"))
            videos.get(pos).setIsfavourite("0");
        dltFav.setTag("white");
        System.out.println("VideoId removed" + v_id);
        Toast.makeText(context, context.getResources().getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(prefs.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(v_id));
        System.out.println("I/P removeFromFavourites=" + new Gson().toJson(params));
        new APIClient(params, "Favourite/removeFromFavourites", this, context);
    }

    /**
     * The reply is routed by apiTag, and any other tag is ignored. When Status is "fail", the
     * other-device login or deactivated-user error codes show a dialog that leads to login, using
     * data[0].result. Other fail codes show data[0].message for add but data[0].result for remove.
     * A missing key or an empty data array throws a JSONException, which the catch turns into the
     * generic error, even on a Success status. A failed call (success false) also shows the
     * generic error.
     */
    @Override
    public void onGotResponse(boolean success, String apiTag, JSONObject response) {

        if (apiTag.equalsIgnoreCase("Favourite/addToFavourites")) {
            try {
                System.out.println("O/P " + apiTag + " =" + response);
                if (success) {
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        // Reading data[0] means a Success reply with an empty data array falls
                        // into the catch.
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        String msg = response.getString("message");
                        if (msg.equals("Added to your watch list successfully")) {

                        }
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);
                        } else {
                            utils.showErrorDialog(jsonObject.getString("message"));
                        }
                    } else {
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(context.getString(R.string.error_something_went));
            }
        } else if (apiTag.equalsIgnoreCase("Favourite/removeFromFavourites")) {
            try {

                System.out.println("O/P " + apiTag + " =" + response);
                if (success) {
                    if (response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        String msg = response.getString("message");
                        if (msg.equals("Removed from your watch list")) {

                        }
                    } else if (response.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                        if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);

                        } else if (response.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(jsonObject.getString("result"), context);

                        } else {
                            utils.showErrorDialog(jsonObject.getString("result"));

                        }
                    } else {
                        utils.showErrorDialog(context.getString(R.string.error_something_went));

                    }
                } else {
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
                }
            } catch (Exception e) {
                utils.showErrorDialog(context.getString(R.string.error_something_went));
            }
        }

    }

    /**
     * This pulls one frame from a local path or URL that MediaMetadataRetriever can open. A time
     * of -1 asks the retriever for any representative frame. A RuntimeException from opening or
     * decoding is printed, and null is returned. The finally block always releases the retriever
     * and ignores a RuntimeException from release.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {

            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(-1);

        } catch (RuntimeException ex) {
            ex.printStackTrace();

        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException ex) {

            }
        }
        return bitmap;
    }

}

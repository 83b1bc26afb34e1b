/*
 * Shows the user's favourite videos as RecyclerView cards and lets the user unmark a video or open
 * its detail screen. onBindViewHolder fills each card from the shared videoList and attaches two
 * click listeners that share one debounce timestamp. The heart listener calls addvideoToFavList or
 * removeVideoToFavList, which change the list and icon at once, remember the icon in
 * pendingFavIcon and send encrypted parameters through APIClient. The adapter is its own
 * CommunicationWorkerDelegate, so onGotResponse gets each reply and sets the icon tag,
 * isFavouriteChanged and the fragment's empty-list label. Static helpers take a frame from a video
 * and round its corners for LoadVideoThumbnail.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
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

import com.app.spardhamantraacademy.Fragments.FragmentMyList;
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterMyList extends RecyclerView.Adapter<AdapterMyList.MyViewHolder> implements CommunicationWorkerDelegate {
    public static SimpleExoPlayer player;
    public DataSource.Factory dataSourceFactory;
    /**
     * Shared by both listeners of every card, so an accepted tap on any card blocks taps on all
     * cards for the next 1000 ms.
     */
    public long bLastClickTime = 0;
    ArrayList<VideoData> videoList;
    Context context;
    VideoData selectedVideo;
    Utils utils;
    SharedPreferencesUtility preferences;
    String userId;
    ProgressDialogue progressDialog;
    String defaultFavValue = "0";
    /**
     * Only one icon is remembered, so a reply updates whichever icon was stored by the most recent
     * add or remove call.
     */
    ImageView pendingFavIcon;
    boolean isFavouriteChanged = false;
    /**
     * Set before a removal: true when the list held exactly one item, meaning the list will be
     * empty once that item is removed.
     */
    boolean isLastItem = false;
    int selectedPosition;
    String mediaBaseUrl;
    /**
     * Static and overwritten on every bind, so it holds the state of the row bound last, not of
     * any chosen row.
     */
    static int favoriteState;

    /**
     * The list is kept by reference, so removals made here also change the caller's list; the user
     * id is read once, here.
     */
    public AdapterMyList(ArrayList<VideoData> objects, Context c) {
        this.context = c;
        this.videoList = objects;
        this.utils = new Utils(context);
        this.preferences = new SharedPreferencesUtility(context);
        userId = preferences.getString("key_user_id", "");
        progressDialog = new ProgressDialogue();
    }

    /**
     * The item is marked "1" and the toast is shown before the server answers; an item already not
     * "0" is left as it is.
     */
    private void addvideoToFavList(String videoId, ImageView imgview, int position) {
        if (videoList.get(position).getIsfavourite().equalsIgnoreCase("0")) {
            videoList.get(position).setIsfavourite("1");
        }
        Toast.makeText(context, context.getResources().getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
        // The tag is not changed here, so the icon keeps the "white" tag until onGotResponse sets
        // it from the reply.
        pendingFavIcon = imgview;
        HashMap<String, String> params = new HashMap<>();
        // Each value is encrypted on its own; a missing IMEI preference falls back to the empty
        // default.
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        // This adapter is passed as the delegate, and onGotResponse tells replies apart by this
        // exact endpoint string, so the two must match.
        new APIClient(params, "Favourite/addToFavourites", this, context);
    }

    /**
     * Draws a rounded rectangle as a mask, then draws the bitmap over it with SRC_IN so only
     * pixels inside the mask remain; pixels is the corner radius. Example: a 200x100 bitmap with
     * 16 gives a new 200x100 ARGB_8888 bitmap whose four corners are cut to 16 px arcs.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

        // Function used to make image round cornered.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that everything outside the rounded rectangle
        // stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, that is, inside
        // the rounded rectangle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * The row is removed and every row is rebound before the server replies; the full rebind also
     * refreshes the positions that each card's listeners captured at bind time.
     */
    private void removeVideoToFavList(String videoId, ImageView imgview, int position) {
        pendingFavIcon = imgview;
        selectedPosition = position;
        videoList.remove(position);
        notifyDataSetChanged();
        Toast.makeText(context, context.getResources().getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        params.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        params.put("v_id", EncryptDecrypt.aesEnc_CBC(videoId));
        new APIClient(params, "Favourite/removeFromFavourites", this, context);
    }

    /**
     * Returns null when setting the source or taking the frame throws a RuntimeException; the
     * retriever is released in every case, and an error from release is ignored.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            // A negative time lets the retriever pick any frame it considers representative
            // instead of a frame at a set time.
            bitmap = mediaMetadataRetriever.getFrameAtTime(-1);

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            } catch (RuntimeException ex) {
            }
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.tvVideoTitle.setText(videoList.get(position).getVideo_name());
        holder.tvVideoDescription.setText(videoList.get(position).getVid_desc());
        holder.txtCount.setText(videoList.get(position).getUser_views());
        System.out.println("&&&my img" + "https://media.example/videos/" + videoList.get(position).getThumbnail_name());

        Picasso.with(context).load("https://media.example/videos/" + videoList.get(position).getThumbnail_name())
                .placeholder(R.drawable.banner_subscribe)
                .into(holder.videoImage);

        // user_views must be a decimal integer string here. Example: "0" hides the eye icon and
        // makes the count invisible while keeping its space; "12" shows both.
        if (Integer.parseInt(videoList.get(position).getUser_views()) > 0) {
            holder.txtCount.setText(videoList.get(position).getUser_views());
            holder.txtCount.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.txtCount.setVisibility(View.INVISIBLE);
        }


        holder.imgAddFav.setVisibility(View.VISIBLE);

        holder.tvLevel.setText(context.getString(R.string.difficulty_level) + videoList.get(position).getDiff_level());

        // A null favourite flag falls into the red branch. The tag, not the drawable, is what the
        // click listener reads to choose between add and remove.
        if (videoList.get(position).getIsfavourite() != null && videoList.get(position).getIsfavourite().equals("0")) {
            holder.imgAddFav.setBackgroundResource(R.drawable.fav_add);
            holder.imgAddFav.setTag("white");
            favoriteState = 0;
        } else {
            holder.imgAddFav.setBackgroundResource(R.drawable.fav_add_red);
            holder.imgAddFav.setTag("red");
            favoriteState = 1;
        }

        holder.imgAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                if (holder.imgAddFav.getTag().equals("red")) {
                    if (Utils.isNetworkAvailable(context)) {
                        // Must be decided before removeVideoToFavList, because that call shrinks
                        // the list.
                        if (videoList.size() == 1)
                            isLastItem = true;
                        else
                            isLastItem = false;
                        holder.imgAddFav.setBackgroundResource(R.drawable.fav_add);
                        holder.imageView.setTag("white");
                        // position is the value captured when this card was bound; the removal
                        // then rebinds all cards with new positions.
                        removeVideoToFavList(videoList.get(position).getV_id(), holder.imgAddFav, position);

                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                    }

                } else if (holder.imgAddFav.getTag().equals("white")) {
                    // The red drawable is shown at once, but the tag stays "white" until a
                    // successful reply sets it.
                    if (Utils.isNetworkAvailable(context)) {
                        holder.imgAddFav.setBackgroundResource(R.drawable.fav_add_red);
                        addvideoToFavList(videoList.get(position).getV_id(), holder.imgAddFav, position);
                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                    }
                }
            }
        });

        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();

                // Uses the position captured at bind time to pick the video sent to the detail
                // screen.
                selectedVideo = videoList.get(position);

                Intent intent = new Intent(context, VideoDetailActivity.class);
                // Marks the video as a favourite before handing it on; the cast requires the
                // adapter's context to be an Activity, which receives the result for request code
                // 1.
                selectedVideo.setIsfavourite("1");
                intent.putExtra("key_video_obj", selectedVideo);
                ((Activity) context).startActivityForResult(intent, 1);

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);

        // Return a new holder instance
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    /**
     * Chooses the branch by endpoint string; a missing key, an empty data array or any other
     * exception ends in the generic error dialog.
     */
    @Override
    public void onGotResponse(boolean success, String endPoint, JSONObject obj) {
        if (endPoint.equalsIgnoreCase("Favourite/addToFavourites")) {
            try {
                System.out.println("O/P " + endPoint + " =" + obj);
                if (success) {
                    String status = obj.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        JSONObject res = jsonArray.getJSONObject(0);
                        // Only this exact message turns the tag red; any other success message
                        // sets it white and clears isFavouriteChanged.
                        if (obj.getString("message").equals("Added to your watch list successfully")) {
                            pendingFavIcon.setTag("red");
                            isFavouriteChanged=true;
                        } else {
                            pendingFavIcon.setTag("white");
                            isFavouriteChanged=false;
                        }
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (status.equalsIgnoreCase("fail")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        JSONObject res = jsonArray.getJSONObject(0);
                        // Both of these error codes show data[0].result and move the user to
                        // login; any other fail code shows data[0].message.
                        if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(res.getString("result"), context);
                        } else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(res.getString("result"), context);
                        } else {
                            utils.showErrorDialog(res.getString("message"));
                        }
                    } else
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                } else
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
            } catch (Exception e) {
                utils.showErrorDialog(context.getString(R.string.error_something_went));
            }
        } else if (endPoint.equalsIgnoreCase("Favourite/removeFromFavourites")) {
            try {
                System.out.println("O/P " + endPoint + " =" + obj);
                if (success) {
                    String status = obj.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        JSONObject res = jsonArray.getJSONObject(0);
                        // Only this exact message counts as a removal; the row was already removed
                        // locally whatever the reply says.
                        if (obj.getString("message").equals("Removed from your watch list")) {
                            isFavouriteChanged=true;
                            if(isLastItem) {
                                // Shows the fragment's empty-list label when the removed item was
                                // the last one; otherwise hides it.
                                FragmentMyList.txtNoRecord.setVisibility(View.VISIBLE);
                            }
                            else
                                FragmentMyList.txtNoRecord.setVisibility(View.GONE);
                        } else {
                            isFavouriteChanged=false;
                        }
                    } else if (status.equalsIgnoreCase("fail")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        JSONObject res = jsonArray.getJSONObject(0);
                        if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(res.getString("result"), context);
                        } else if (obj.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(res.getString("result"), context);
                        } else {
                            // Other fail codes show the top-level message as a toast and
                            // data[0].result in a dialog.
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            utils.showErrorDialog(res.getString("result"));
                        }
                    } else
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                } else
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
            } catch (Exception e) {
                utils.showErrorDialog(context.getString(R.string.error_something_went));
            }
        }
    }

    // Loads a frame of the video in the background and shows it with rounded corners.
    public class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                MyViewHolder holder = (MyViewHolder) result.get("holder");
                Bitmap bitmap = getRoundedCornerBitmap((Bitmap) result.get("bitmap"), 16);
                holder.videoImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("holder", params[0]);
                obj.put("bitmap", retrieveVideoFrameFromVideo((String) params[1]));
                return obj;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Looks up the card's views once so that binding only sets values on them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoTitle;
        public TextView tvVideoDescription;
        public TextView tvLevel;
        public CardView mCardView;
        public LinearLayout mLinearLayout;
        public ImageView imgAddFav;
        public TextView txtCount;
        public ImageView videoImage;
        public ImageView imageView;
        public SimpleExoPlayerView simpleExoPlayerView;

        public MyViewHolder(View view) {
            super(view);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            tvVideoDescription = view.findViewById(R.id.tv_video_decription);
            tvLevel = view.findViewById(R.id.tv_video_level);
            txtCount= view.findViewById(R.id.txt_count);
            imgAddFav = view.findViewById(R.id.img_add_fav);
            imageView = view.findViewById(R.id.img_view);
            mCardView = view.findViewById(R.id.card_view_video);
            mLinearLayout = view.findViewById(R.id.layout_video_detail);
            // 1. Create a default TrackSelector
            // Measures bandwidth during playback. Can be null if not required.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            new DefaultTrackSelector(videoTrackSelectionFactory);
            // Picasso loads thumbnails into this view during binding.
            videoImage = view.findViewById(R.id.exo_video);

        }
    }

}

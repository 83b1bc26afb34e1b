/*
 * Shows the user's watch history as a RecyclerView list and lets each row toggle its favourite
 * state or open a detail screen. onBindViewHolder fills a row from its VideoData and wires two
 * click listeners that share one 1000 ms debounce timestamp. A favourite tap updates the icon, its
 * tag and the model at once, then sends an encrypted request through APIClient. The reply comes
 * back to onGotResponse, with this adapter as the delegate. Thumbnails load through Picasso; the
 * AsyncTask and static helpers can instead pull a frame from a video path and round its corners.
 */
package com.app.spardhamantraacademy.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import org.json.JSONObject;

public class AdapterMyHistory extends RecyclerView.Adapter<AdapterMyHistory.MyViewHolder> implements CommunicationWorkerDelegate {

    /**
     * Row last tapped for details; it is set just before being sent as an Intent extra.
     */
    VideoData selectedVideo;
    /**
     * Backing list, kept by reference; bound positions index straight into it, and the favourite
     * calls change its items in place.
     */
    ArrayList<VideoData> videoList;
    ProgressDialogue progressDialogue;
    public static SimpleExoPlayer player;
    boolean initialized = false;
    //Utils
    Utils utils;
    String videoId;
    // favourite icon that was toggled last
    ImageView lastFavView;
    public DataSource.Factory dataSourceFactory;
    String favouriteStatus = "0";
    /**
     * Shared by every row and by both the favourite and detail listeners, so a tap anywhere blocks
     * any other tap for the next 1000 ms.
     */
    public long bLastClickTime = 0;
    /**
     * Static and overwritten on every bind, so it holds the favourite state of whichever row was
     * bound most recently.
     */
    static int favouriteFlag;
    /**
     * Must be an Activity, because the detail click casts it to start the next screen for a
     * result.
     */
    Context context;
    // Shared perf
    SharedPreferencesUtility preferences;
    String userId;



    /**
     * Reads the user id once, so a user id stored later is not seen by this adapter instance.
     */
    public AdapterMyHistory(ArrayList<VideoData> videoList, Context context) {
        this.context = context;
        this.videoList = videoList;
        utils = new Utils(this.context);
        preferences = new SharedPreferencesUtility(this.context);
        userId = preferences.getString("key_user_id", "");
        progressDialogue = new ProgressDialogue();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoTitle, tvVideoDescription, tvLevel,txtCount,txtLastSeen;
        public SimpleExoPlayerView simpleExoPlayerView;
        public ImageView imgAddFav,imageView;
        public LinearLayout mLinearLayout;
        public CardView mCardView;
        public ImageView videoImage;

        public MyViewHolder(View view) {
            super(view);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            tvVideoDescription = view.findViewById(R.id.tv_video_decription);
            tvLevel = view.findViewById(R.id.tv_video_level);
            txtCount = view.findViewById(R.id.txt_count);
            txtLastSeen = view.findViewById(R.id.txt_last_Seen);
            imgAddFav = view.findViewById(R.id.img_add_fav);
            imageView = view.findViewById(R.id.img_view);
            mCardView = view.findViewById(R.id.card_view_video);
            mLinearLayout = view.findViewById(R.id.layout_video_detail);
            //player code
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            videoImage = view.findViewById(R.id.exo_video);
        }
    }


    /**
     * Fetches a video frame off the UI thread and puts it into a row's image view. Pass the holder
     * as the first argument and the video path as the second; both travel to the UI thread inside
     * a JSONObject. If doInBackground fails it returns null, and onPostExecute then throws on the
     * null object; the catch absorbs that, so the view keeps its current image.
     */
    public class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                MyViewHolder holder = (MyViewHolder) jsonObject.get("holder");
                Bitmap tempBitmap = (Bitmap) jsonObject.get("bitmap");
                Bitmap roundedCornerBitmap = getRoundedCornerBitmap(tempBitmap,16);
                holder.videoImage.setImageBitmap(roundedCornerBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Object... objects) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("holder", objects[0]);
                Bitmap bitmap = retrieveVideoFrameFromVideo((String) objects[1]);
                jsonObject.put("bitmap", bitmap);
                return jsonObject;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as Original. It first draws an opaque rounded
     * rectangle whose corner radius is pixels. SRC_IN then keeps Original's pixels only where that
     * shape has alpha, so the corners stay transparent. For example, LoadVideoThumbnail passes 16,
     * which gives 16 px radius corners. A null Original throws at getWidth.
     */
    public static Bitmap getRoundedCornerBitmap (Bitmap Original, int pixels) {

        Bitmap result = Bitmap.createBitmap(Original.getWidth(), Original.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, Original.getWidth(), Original.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(Original, rect, rect, paint);
        return result;
    }

    /**
     * Asks MediaMetadataRetriever for a frame at time -1; a negative time lets the retriever pick
     * a representative frame. Any RuntimeException from setting the source or grabbing the frame
     * is printed, and null is returned. In finally, release runs inside its own catch: if
     * construction failed, the null retriever throws a RuntimeException there, and the catch
     * swallows it.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) throws IOException {
        android.media.MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever = new android.media.MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                mediaMetadataRetriever.release();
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
        holder.txtLastSeen.setText(context.getString(R.string.last_seen)+" "+videoList.get(position).getView_time()+" "+videoList.get(position).getView_date());
        Picasso.with(context).load("https://media.example/videos/"+videoList.get(position).getThumbnail_name()).placeholder(R.drawable.banner_subscribe).into(holder.videoImage);
        // getUser_views must be a numeric string, since a null or non-numeric value throws here
        // and is not caught. The count is made INVISIBLE but still takes its space, while the icon
        // is GONE.
        if (Integer.parseInt(videoList.get(position).getUser_views()) > 0) {
            holder.txtCount.setText(videoList.get(position).getUser_views());
            holder.txtCount.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.txtCount.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.GONE);
        }
        holder.imgAddFav.setVisibility(View.VISIBLE);
        holder.tvLevel.setText(context.getString(R.string.difficulty_level)+videoList.get(position).getDiff_level());
        // A null favourite flag is shown as favourited, the same as "1". Any value other than "0"
        // also counts as red.
        if (videoList.get(position).getIsfavourite() != null) {
            if (videoList.get(position).getIsfavourite().equals("0")) {
                holder.imgAddFav.setBackgroundResource(R.drawable.fav_add);
                // The tag, not the model, decides what a later tap does: "red" sends a remove
                // request and "white" sends an add request.
                holder.imgAddFav.setTag("white");
               favouriteFlag = 0;
            } else {
                holder.imgAddFav.setBackgroundResource(R.drawable.fav_add_red);
                holder.imgAddFav.setTag("red");
                favouriteFlag = 1;
            }
        } else {
            holder.imgAddFav.setBackgroundResource(R.drawable.fav_add_red);
            holder.imgAddFav.setTag("red");
            favouriteFlag = 1;
        }
        //Fav operation
        holder.imgAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();

                // position is the one captured at bind time, so the request uses the item that sat
                // at that index when the row was bound.
                if (holder.imgAddFav.getTag().equals("red")) {
                    if (Utils.isNetworkAvailable(context)) {

                        removeVideoToFavList(videoList.get(position).getV_id(), holder.imgAddFav, position);

                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                    }

                } else if (holder.imgAddFav.getTag().equals("white")) {
                    if (Utils.isNetworkAvailable(context)) {

                        addvideoToFavList(videoList.get(position).getV_id(), holder.imgAddFav, position);

                    } else {
                        utils.showErrorDialog(context.getResources().getString(R.string.error_network));
                    }
                }
            }
        });

        // open the video details
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                selectedVideo = videoList.get(position);
                Intent videoPlayIntent = new Intent(context, VideoDetailActivity.class);
                // putExtra takes the object only as Serializable or Parcelable, so VideoData must
                // be one of these. The detail screen receives it under this key.
                videoPlayIntent.putExtra("key_video_obj", selectedVideo);
                ((Activity) context).startActivityForResult(videoPlayIntent, 1);
            }
        });
    }

    /**
     * Updates the icon, tag and model before the request is sent, and shows the confirmation toast
     * at once. The reply is only used for error dialogs. The model flag changes only from "0" to
     * "1". Each request field is encrypted separately, and the IMEI falls back to an empty string
     * when none is stored.
     */
    private void addvideoToFavList(String id, ImageView imageView, int position) {
        imageView.setBackgroundResource(R.drawable.fav_add_red);
        imageView.setTag("red");
        if (videoList.get(position).getIsfavourite().equalsIgnoreCase("0")) {
            videoList.get(position).setIsfavourite("1");
        }
        Toast.makeText(context, context.getResources().getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
        lastFavView = imageView;
        HashMap<String,String> requestBody =new HashMap<>();
        requestBody.put("imei_no", EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        requestBody.put("v_id", EncryptDecrypt.aesEnc_CBC(id));
        requestBody.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        // The endpoint string doubles as the tag that onGotResponse matches on, so the two must
        // stay the same.
        new APIClient(requestBody, "Favourite/addToFavourites", this, context);

    }

    /**
     * Mirrors addvideoToFavList in the other direction: the icon turns white and the tag becomes
     * "white" before the request goes out.
     */
    private void removeVideoToFavList(String id, ImageView v, int position) {
        lastFavView = v;
        v.setBackgroundResource(R.drawable.fav_add);
        // "1", or a null that was shown as red, becomes "0"; any other stored value is left
        // untouched.
        if (videoList.get(position).getIsfavourite() == null || videoList.get(position).getIsfavourite().equalsIgnoreCase("1")) {
            videoList.get(position).setIsfavourite("0");
        }
        v.setTag("white");
        Toast.makeText(context, context.getResources().getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
        //adding api for file fav
        HashMap<String,String> requestBody =new HashMap<>();
        requestBody.put("user_id", EncryptDecrypt.aesEnc_CBC(userId));
        requestBody.put("imei_no",EncryptDecrypt.aesEnc_CBC(preferences.getString("imei_no", "")));
        requestBody.put("v_id",EncryptDecrypt.aesEnc_CBC( id));
        new APIClient(requestBody, "Favourite/removeFromFavourites", this, context);
    }

    @Override
    public void onGotResponse(boolean noError, String tag, JSONObject object) {
        try {
            if (tag.equalsIgnoreCase("Favourite/addToFavourites")) {
                System.out.println("O/P " + tag + " =" + object);
                if (noError) {
                    if (object.getString("Status").equalsIgnoreCase("Success")) {
                        JSONObject data = object.getJSONArray("data").getJSONObject(0);
                        String mess = object.getString("message");
                        if (mess.equals("Added to your watch list successfully")) {
                        }
                    } else if (object.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject data = object.getJSONArray("data").getJSONObject(0);
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), context);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), context);
                        } else {
                            utils.showErrorDialog(data.getString("message"));
                        }
                    } else {
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
                }
            } else if (tag.equalsIgnoreCase("Favourite/removeFromFavourites")) {
                System.out.println("O/P " + tag + " =" + object);
                if (noError) {
                    if (object.getString("Status").equalsIgnoreCase("Success")) {
                        JSONObject data = object.getJSONArray("data").getJSONObject(0);
                        String mess = object.getString("message");
                        if (mess.equals("Removed from your watch list")) {
                        }
                    } else if (object.getString("Status").equalsIgnoreCase("fail")) {
                        JSONObject data = object.getJSONArray("data").getJSONObject(0);
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), context);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(data.getString("result"), context);
                        } else {
                            Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            utils.showErrorDialog(data.getString("result"));
                        }
                    } else {
                        utils.showErrorDialog(context.getString(R.string.error_something_went));
                    }
                } else {
                    utils.showErrorDialog(context.getString(R.string.error_something_went));
                }
            }

        } catch (Exception e) {
            utils.showErrorDialog(context.getString(R.string.error_something_went));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);

        return new MyViewHolder(itemView);
    }
}

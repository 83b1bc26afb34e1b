/*
 * Lists recent videos as cards, each with a title and a thumbnail that Picasso loads from a fixed
 * URL prefix plus the item's thumbnail name. Tapping a card opens VideoDetailActivity with that
 * VideoData as an extra, and a one-second guard drops repeated taps. A static helper can also grab
 * a frame from a video path. A private AsyncTask runs that helper in the background and sets the
 * frame on a given holder's image.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.VideoData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.activities.VideoDetailActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdapterRecentVideosList extends RecyclerView.Adapter<AdapterRecentVideosList.MyViewHolder> {
	/**
	 * This field is shared by all rows, so a tap on any card blocks taps on every card for one
	 * second. Example: taps at 5000 ms and 5600 ms open only one screen. Starting from 0 lets the
	 * first tap through once more than a second has passed since boot.
	 */
	public long bLastClickTime = 0;

	ArrayList<VideoData> videos;
	Context context;
	String sourceName;

	public AdapterRecentVideosList(ArrayList<VideoData> videos, String sourceName, Context context) {
		this.videos = videos;
		this.context = context;
		this.sourceName = sourceName;

	}

	/**
	 * Returns the frame nearest to 1 microsecond into the video, or null if setting the source or
	 * decoding throws; the exception is swallowed. The finally block releases the retriever
	 * whether the call succeeds or fails.
	 */
	public static Bitmap retrieveVideoFrameFromVideo( String videoPath ) throws IOException
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = null;
		try
		{
			mediaMetadataRetriever = new MediaMetadataRetriever();
			// On KitKat and later the map overload is used with an empty header map; older
			// versions pass the path alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
			else
				mediaMetadataRetriever.setDataSource(videoPath);
			bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (mediaMetadataRetriever != null)
			{
				mediaMetadataRetriever.release();
			}
		}
		return bitmap;
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_video, parent, false);
		MyViewHolder viewHolder = new MyViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.tvVideoTitle.setText(videos.get(position).getVideo_name());

		// The thumbnail URL is the fixed prefix with getThumbnail_name appended unchanged. Picasso
		// loads it in the background and fills the view when it arrives.
		Picasso.with(context)
				.load("https://media.example/videos/"+videos.get(position).getThumbnail_name())
				.into(holder.imgRecentImage);

		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
					return;
				}
				bLastClickTime = SystemClock.elapsedRealtime();

				// The position is fixed when the row is bound, but the VideoData is looked up from
				// the shared list at tap time.
				VideoData video = videos.get(position);

				// Passing the object to putExtra compiles only if VideoData is Serializable or
				// Parcelable. The detail screen receives it under "key_video_obj".
				context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("key_video_obj", video));

			}
		});
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView tvVideoTitle;
		public ImageView imgRecentImage;
		public LinearLayout layoutMain;

		public MyViewHolder(View view) {
			super(view);
			tvVideoTitle = view.findViewById(R.id.recent_video_title);
			imgRecentImage = view.findViewById(R.id.recent_video);
			layoutMain = view.findViewById(R.id.layout_main);

		}

	}

	/**
	 * Expects params[0] to be a MyViewHolder and params[1] the video path as a String. It carries
	 * both results to the main thread inside one JSONObject.
	 */
	private class LoadVideoThumbnail extends AsyncTask<Object, Object, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject jo) {
			try {
				// If doInBackground returned null or a cast fails, the exception is swallowed and
				// the image view is left unchanged.
				MyViewHolder holder = (MyViewHolder) jo.get("holder");
				Bitmap b = (Bitmap) jo.get("bitmap");
				holder.imgRecentImage.setImageBitmap(b);

			} catch (Exception e2) {
			}
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("holder", params[0]);
				// org.json removes a key when put is given null. So a failed frame grab makes
				// get("bitmap") throw in onPostExecute, and nothing is set on the image.
				jo.put("bitmap", retrieveVideoFrameFromVideo((String) params[1]));
				return jo;
			} catch (Exception e) {
			}
			return null;
		}

	}

}

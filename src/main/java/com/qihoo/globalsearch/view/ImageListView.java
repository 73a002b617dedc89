/*
 * Shows up to four image or video thumbnails in a row with a title and a "more" control, and opens
 * the full item in an external viewer on tap. setImageData and setVideoData bind list entries in
 * order to the four image views and hide the leftover views. Each bind method sets the thumbnail
 * and installs a click listener that starts a VIEW intent for the item's file. For images without
 * a stored thumbnail, the picture is decoded on a background thread and posted back through the UI
 * thread, so the hosting context has to be an Activity.
 */
package com.qihoo.globalsearch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.e.ImageResult;
import com.qihoo.globalsearch.e.SearchItem;
import com.qihoo.globalsearch.e.VideoResult;
import com.qihoo.globalsearch.j.BitmapScaler;

import java.io.File;
import java.util.List;

public class ImageListView extends LinearLayout {
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Held from the constructor; the bind methods use getContext() instead.
	 */
	private Context context;
	private TextView titleView;
	private TextView moreView;

	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.image_view, this);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView3 = (ImageView) findViewById(R.id.image3);
		imageView4 = (ImageView) findViewById(R.id.image4);
		titleView = (TextView) findViewById(R.id.title_textview);
		moreView = (TextView) findViewById(R.id.more_textview);

	}

	/**
	 * The stored thumbnail path is preferred because it loads directly; the full file is decoded
	 * only when no thumbnail is recorded. If both paths are empty, the view keeps its previous
	 * image.
	 */
	public void bindImageItem(final ImageResult image,final ImageView target) {

		if (!TextUtils.isEmpty(image.thumbnailPath)) {
			target.setImageURI(Uri.fromFile(new File(image.thumbnailPath)));
		} else if (!TextUtils.isEmpty(image.path)) {
			// Without a thumbnail, decode a downsampled copy off the UI thread
			new Thread(new Runnable() {

				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 8 keeps one pixel in eight along each side, so a 4000x3000
					// photo decodes to about 500x375.
					options.inSampleSize = 8;
					Bitmap bitmap = BitmapFactory.decodeFile(image.path, options);
					// Hands the decoded bitmap to BitmapScaler with 100 and 100 as size arguments.
					final Bitmap mBitmap = BitmapScaler.scaleBitmap(bitmap, 100, 100, true);
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Views may only be touched on the UI thread, so the result is posted
							// back through the Activity.
							target.setImageBitmap(mBitmap);

						}
					});

				}
			}).start();

		}

		// The click listener is installed even when no picture was set; a tap acts only when the
		// full path is non-empty.
		target.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(image.path)) {
					Intent intent = new Intent();
					File file = new File(image.path);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/*");
					getContext().startActivity(intent);
				}
			}
		});

	}

	/**
	 * Videos show only a stored thumbnail with no decode fallback, so a video without one leaves
	 * the view's previous image.
	 */
	public void bindVideoItem(final VideoResult video,final ImageView target) {

		if (!TextUtils.isEmpty(video.thumbnailPath)) {
			target.setImageURI(Uri.fromFile(new File(video.thumbnailPath)));
		}
		
		target.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(video.path)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + video.path),
							"video/*");
					getContext().startActivity(intent);
				}

			}
		});

	}

	/**
	 * Binds entries in list order to the four views; for 3 items the fourth view is hidden. Lists
	 * longer than four show only their first four items, and an empty list changes nothing. Views
	 * are hidden here but never made visible again.
	 */
	public void setImageData(List<SearchItem> list) {
		if (list.size() == 1) {

			bindImageItem((ImageResult) list.get(0), imageView1);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);

		} else if (list.size() == 2) {
			bindImageItem((ImageResult) list.get(0), imageView1);
			bindImageItem((ImageResult) list.get(1), imageView2);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() == 3) {
			bindImageItem((ImageResult) list.get(0), imageView1);
			bindImageItem((ImageResult) list.get(1), imageView2);
			bindImageItem((ImageResult) list.get(2), imageView3);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() >= 4) {
			bindImageItem((ImageResult) list.get(0), imageView1);
			bindImageItem((ImageResult) list.get(1), imageView2);
			bindImageItem((ImageResult) list.get(2), imageView3);
			bindImageItem((ImageResult) list.get(3), imageView4);
		}
	}

	/**
	 * Replaces any listener previously set on the more control.
	 */
	public void setMoreLister(OnClickListener listener) {
		moreView.setOnClickListener(listener);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * Uses the same size-driven layout as setImageData, casting each element to VideoResult.
	 */
	public void setVideoData(List<SearchItem> list) {
		if (list.size() == 1) {

			bindVideoItem((VideoResult) list.get(0), imageView1);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);

		} else if (list.size() == 2) {
			bindVideoItem((VideoResult) list.get(0), imageView1);
			bindVideoItem((VideoResult) list.get(1), imageView2);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() == 3) {
			bindVideoItem((VideoResult) list.get(0), imageView1);
			bindVideoItem((VideoResult) list.get(1), imageView2);
			bindVideoItem((VideoResult) list.get(2), imageView3);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() >= 4) {
			bindVideoItem((VideoResult) list.get(0), imageView1);
			bindVideoItem((VideoResult) list.get(1), imageView2);
			bindVideoItem((VideoResult) list.get(2), imageView3);
			bindVideoItem((VideoResult) list.get(3), imageView4);
		}

	}
}

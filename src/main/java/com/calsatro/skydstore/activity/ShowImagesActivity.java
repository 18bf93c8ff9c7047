/*
 * Shows a set of remote images in a full-screen swipeable pager. onCreate reads the "pics" array
 * and the "index" extra, prefixes each entry with Constants.IMAGE_HOST, and stores the results in
 * the static imagePaths list. It then posts message 1 to mHandler, which builds the
 * SamplePagerAdapter and moves to index. The adapter reads imagePaths directly for its page count
 * and URLs, so the list must be filled before that message is handled. Scrolling keeps the counter
 * text current. The back button returns the URL list as "dataList", and onDestroy empties the
 * static collections.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesActivity extends Activity{
	private Context mContext;
	private static String TAG = ShowImagesActivity.class.getName();
	private String[] pics;
	private int index = 0;
	private ImageButton ibtnLeft;
	private ViewPager mViewPager;
	private SamplePagerAdapter samplePagerAdapter;
	private TextView textView;
	/**
	 * Static so that the static nested adapter can read it without a reference to the activity;
	 * every onCreate refills it.
	 */
	private static ArrayList<String> imagePaths = new ArrayList<String>();
	private static Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_images);
		mContext = this;
		// Both arguments are -1, the value of MATCH_PARENT, so the window fills the screen in both
		// directions.
		getWindow().setLayout(-1, -1);
		ibtnLeft = (ImageButton) findViewById(R.id.ib_left);
		mViewPager = (ViewPager) findViewById(R.id.zoom_imags);
		textView = (TextView) findViewById(R.id.imags_index);
		Intent intent = getIntent();

		pics = intent.getStringArrayExtra("pics");
		index = intent.getIntExtra("index", 0);
		
		// Cleared first so that URLs left by an earlier launch don't stay in front of the new
		// ones.
		imagePaths.clear();
		for (int i=0; i<pics.length; i++) {
			Log.d("lk", "-------imgPath"+pics[i]);
			String imgPath = Constants.IMAGE_HOST + pics[i];
			imagePaths.add(imgPath);
		}
		// With index 2 and five paths this shows "2/5" until the first scroll callback replaces
		// it.
		textView.setText(index+"/"+imagePaths.size());
		
		initListener();
		// The adapter is built from this queued message, which the main thread handles only after
		// onCreate returns.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);

	}

	private void initListener() {
		ibtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Adds the full-URL list to the launching intent and returns that intent as the
				// result.
				intent.putStringArrayListExtra("dataList", imagePaths);
				ShowImagesActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "-----position:" + state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This callback fires repeatedly while a page is dragged; position is the leftmost
				// visible page, so position 0 of 4 shows "1/4".
				index = position;
				textView.setText((position+1)+"/"+imagePaths.size());
			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "------paramInt:" + position);
			}
		});

	}
	

	 
	/**
	 * Gets its page count and image URLs from the outer class's static imagePaths.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private AQuery aq;

		public SamplePagerAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			aq = new AQuery(context);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}
		
		public int getItemPosition() {
			return POSITION_NONE;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, because the view is added to the container explicitly
			// below.
			View view = inflater.inflate(R.layout.zoom_image, container, false);
			final PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.zoomview);
			final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
			
			String imageUrl = imagePaths.get(position);
			// AQuery loads the URL into the PhotoView asynchronously and controls the progress bar
			// during the load; the default_photo drawable is the fallback image.
			aq.id(zoomImageView).progress(progress).image(imageUrl, false, true, 399, R.drawable.default_photo);
			zoomImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					Log.v(TAG, "zoomImageView  ----  OnPhotoTapListener");
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG, "destroyItem-------position" + position);
			// Removes the same view object that instantiateItem returned, which isViewFromObject
			// matches by reference.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}


	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				samplePagerAdapter = new SamplePagerAdapter(mContext);
				mViewPager.setAdapter(samplePagerAdapter);
				// Must come after setAdapter, because the pager has no pages to move to until an
				// adapter is set.
				mViewPager.setCurrentItem(index);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Empties the static lists so that they don't hold URLs or bitmaps after the activity is
		// gone.
		imagePaths.clear();
		images.clear();
		super.onDestroy();
	}

}

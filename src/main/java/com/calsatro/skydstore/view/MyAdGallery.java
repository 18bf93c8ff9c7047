package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.utils.Constants;

/**
 * 广告图片轮播: a gallery of the given pictures (names under Constants.IMAGE_HOST) that moves on by
 * itself every switchTime milliseconds and starts over after the last one. Without names it shows
 * the given drawables. A row of dots under it marks the current picture, and a tap reports the
 * picture's index to MyOnItemClickListener.
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private MyOnItemClickListener mMyOnItemClickListener;
	private int mSwitchTime;
	private int mCount;
	private LinearLayout mOvalLayout;
	private int mFocusedId, mNormalId;

	private final Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (mCount > 1) {
				setSelection((getSelectedItemPosition() + 1) % mCount, true);
			}
			postDelayed(this, mSwitchTime);
		}
	};

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始轮播.
	 *
	 * @param mUris picture names; when empty mAdsId is shown instead
	 * @param progressBar hidden once the pictures are set
	 * @param mAdsId drawables shown without names, and as placeholders while names load
	 * @param switchTime milliseconds between two pictures
	 * @param ovalLayout holder of the dots
	 * @param focusedId dot of the current picture
	 * @param normalId dot of the others
	 */
	public void start(final Context context, final String[] mUris, ProgressBar progressBar,
			final int[] mAdsId, int switchTime, LinearLayout ovalLayout, int focusedId, int normalId) {
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mCount = mUris.length > 0 ? mUris.length : mAdsId.length;

		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mCount;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
				int placeholder = mAdsId[position % mAdsId.length];
				if (mUris.length > 0) {
					Glide.with(context).load(Constants.IMAGE_HOST + mUris[position])
							.placeholder(placeholder).into(imageView);
				} else {
					imageView.setImageResource(placeholder);
				}
				return imageView;
			}
		});
		progressBar.setVisibility(View.GONE);

		// 圆点
		mOvalLayout.removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == 0 ? mFocusedId : mNormalId);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			mOvalLayout.addView(dot, params);
		}
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
					((ImageView) mOvalLayout.getChildAt(i))
							.setImageResource(i == position ? mFocusedId : mNormalId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMyOnItemClickListener != null) {
					mMyOnItemClickListener.onItemClick(position);
				}
			}
		});

		startTimer();
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	private void startTimer() {
		removeCallbacks(mSwitchTask);
		if (mSwitchTime > 0 && mCount > 0) {
			postDelayed(mSwitchTask, mSwitchTime);
		}
	}

	/**
	 * 手指按下时暂停轮播，抬起后重新计时
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mSwitchTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startTimer();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mSwitchTask);
	}
}

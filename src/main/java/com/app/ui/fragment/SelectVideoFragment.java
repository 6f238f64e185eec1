/*
 * Shows the locally found videos as a four-column grid of square thumbnails with durations, and
 * passes a tap on any cell to a click listener with that cell's BaseVideoBean as the view's tag.
 * initData builds the RecyclerView, then either uses the list already cached in
 * VideoManager.videos or loads it asynchronously. It also registers a Handler with VideoManager so
 * later updates go through setData again. setData swaps in a new list only when it is non-empty,
 * otherwise it shows a toast. DividerLine paints solid bars of a set size and color over the grid.
 */
package com.app.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.app.R;
import com.app.model.BaseVideoBean;
import com.app.util.VideoManager;
import com.app.util.ToastUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectVideoFragment extends Fragment {

	/**
	 * Read at click time by every row of every instance, so a later newInstance call redirects
	 * clicks in grids that already exist.
	 */
	private static View.OnClickListener listener;
	// The shared listener this instance was made with (the one given to newInstance, or the kept
	// one when the system makes the instance again).
	private View.OnClickListener ownListener = listener;
	private RecyclerView rvVideo;
	List<BaseVideoBean> videoBeans; //显示的视频列表
	VideosAdapter videosAdapter;
	int videoWidth;

	/**
	 * The listener lives in a static field rather than the arguments. It is shared by every
	 * instance, replaced by each newInstance call and cleared in onDestroy while it is still this
	 * instance's and the activity is not being made again.
	 */
	public static SelectVideoFragment newInstance(View.OnClickListener clickListener) {

		SelectVideoFragment selectVideoFragment = new SelectVideoFragment();
		// The field initializer ran during construction and captured the old static listener; this
		// chained assignment then gives both the static field and this instance the new one.
		listener = selectVideoFragment.ownListener = clickListener;
		return selectVideoFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is cleared only if no newer instance has replaced it. During a
		// configuration change it is kept, so the re-created instance's initializer picks it up
		// again.
		if (listener == ownListener && !getActivity().isChangingConfigurations()) {
			listener = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The layout is built in code. The empty click listener makes the root clickable, so taps
		// on its empty areas are consumed there and go no further.
		FrameLayout rootView = new FrameLayout(getActivity());
		rvVideo = new RecyclerView(getActivity());

		rootView.addView(rvVideo);

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called after the view exists because initData configures rvVideo, which onCreateView
		// just created.
		initData();
	}

	private void setData(List<BaseVideoBean> beans) {
		// A null or empty list, or a missing adapter, only shows a not-found toast and keeps the
		// current list. Each observer message and the initial load both end here.
		if (videosAdapter != null && beans != null && !beans.isEmpty()) {
			videoBeans = beans;
			videosAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showToast("\u672a\u627e\u5230\u89c6\u9891\u6587\u4ef6");
		}
	}


	private void initData() {

		//设置分割线
		DividerLine dividerLine = new DividerLine();
		dividerLine.setSize(ToastUtil.dip2px(10.0F));
		dividerLine.setColor(Color.parseColor("#F0F0F0"));
		rvVideo.addItemDecoration(dividerLine);

		rvVideo.setBackgroundColor(Color.parseColor("#F0F0F0"));


		rvVideo.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Cell side is a quarter of the screen width minus 6 px; for a 1080 px screen that is 270
		// - 6 = 264 px.
		videoWidth = (getResources().getDisplayMetrics().widthPixels / 4) - 6;
		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), 4);
		rvVideo.setLayoutManager(gridLayoutManager);
		videosAdapter = new VideosAdapter();
		rvVideo.setAdapter(videosAdapter);

		// The cached static list is reused when it is non-empty. Otherwise the load is
		// asynchronous and the grid stays empty (zero items) until onResponse calls setData.
		if (VideoManager.videos != null
				&& !VideoManager.videos.isEmpty()) {
			setData(VideoManager.videos);

		} else {
			VideoManager.loadVideos(new Response.Listener<List<BaseVideoBean>>() {
				@Override
				public void onResponse
						(List<BaseVideoBean> response) {
					setData(response);
				}
			});
		}

		//添加监听，当数据更新时刷新列表
		VideoManager
				.registerObserver(getActivity(), new Handler() 
				{
					// Every message from VideoManager re-reads the static list and pushes it
					// through setData, including its empty-list toast.
					@Override
					public void handleMessage(Message msg) {

						super.handleMessage(msg);
						setData(VideoManager.videos);

					}
				});
	}

	class VideosAdapter extends
			RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new MyViewHolder(LayoutInflater.from(getActivity())
					.inflate(R.layout.layout_item_video, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {


			// The position always lies within videoBeans because getItemCount returns that list's
			// size.
			final BaseVideoBean bean = videoBeans
					.get(position);




			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.videoContainer
					.getLayoutParams();
			// Makes the cell square at videoWidth. The cast requires the container's parent in
			// layout_item_video to be a LinearLayout.
			layoutParams.width = layoutParams.height = videoWidth;
			holder.videoContainer.setLayoutParams(layoutParams);

			holder.videoOver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The bean is attached as the clicked view's tag so the shared listener can
					// read which video was picked; with no listener, the tap is ignored.
					if (SelectVideoFragment.listener != null) {
						v.setTag(bean);
						SelectVideoFragment.listener.onClick(v);
					}
				}
			});

			String thumb = bean.getThumbPath();

			if (!TextUtils.isEmpty(thumb)) {
				// The thumbnail is decoded from its file on every bind. An empty path clears the
				// image so a recycled row does not keep the previous video's thumbnail.
				Bitmap thumbBitmap =  BitmapFactory.decodeFile(thumb);
				holder.videoFrame.setImageBitmap(thumbBitmap);
			} else {
				holder.videoFrame.setImageBitmap(null);
			}

			// The duration is parsed as milliseconds. A non-numeric value is logged and the text
			// view is cleared.
			try {
				holder.tvDuration.setText(getTime(Integer.parseInt(bean.getDuration()))); //通过duration需要计算出时间
			} catch (NumberFormatException e) {
				e.printStackTrace();
				holder.tvDuration.setText("");
			}


		}

		/**
		 * 将毫秒数转为时间格式
		 */
		private String getTime(int dur) {
			// Formats minutes and leftover seconds with %d, so seconds are not zero-padded: 65000
			// ms gives 1 minute and 65 - 60 = 5 seconds, "1:5". Below API level 9 the text is
			// empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				return String.format(
						"%d:%d",
						TimeUnit.MILLISECONDS.toMinutes(dur),
						TimeUnit.MILLISECONDS.toSeconds(dur)
								- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS.toMinutes
										(dur)));
			}
			return "";
		}

		@Override
		public int getItemCount() {
			return videoBeans != null ? videoBeans.size() : 0;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			ImageView videoFrame;
			RelativeLayout videoContainer;
			ImageView videoOver;
			TextView tvDuration;

			public MyViewHolder(View itemView) {
				super(itemView);
				videoFrame = ((ImageView) itemView
						.findViewById(R.id.videoFrame));
				videoContainer = ((RelativeLayout) itemView
						.findViewById(R.id.video_contanier));

				videoOver = ((ImageView) itemView
						.findViewById(R.id.iv_video_override));

				tvDuration = ((TextView) itemView
						.findViewById(R.id.tv_duration));

			}
		}

	}


	/**
	 * The default VERTICAL orientation draws a horizontal bar under each visible child, and
	 * HORIZONTAL draws a vertical bar to the right of each. Bars are painted in onDrawOver on top
	 * of the items, and no item offsets are set, so no space is reserved for them.
	 */
	public static class DividerLine extends RecyclerView.ItemDecoration {

		public static final int HORIZONTAL = 0;
		public static final int VERTICAL = 1;

		private Paint paint;
		/**
		 * Stays 0 until setSize is called, which gives bars of zero thickness.
		 */
		private int size;
		private int color;

		private int orientation;

		public DividerLine() {
			this(VERTICAL);
		}

		public DividerLine(int orientation) {
			this.orientation = orientation;
			paint = new Paint();
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);

			if (orientation == VERTICAL) {
				drawHorizontal(c, parent);
			} else {
				drawVertical(c, parent);
			}
		}

		public void setColor(int color) {
			this.color = color;
			paint.setColor(color);
		}

		public void setSize(int size) {
			this.size = size;
		}

		protected void drawVertical(Canvas c, RecyclerView parent) {
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
						.getLayoutParams();
				// The bar starts at the child's right edge plus its right margin and runs the
				// padded height of the parent.
				final int left = child.getRight() + params.rightMargin;
				final int right = left + size;
				c.drawRect(left, top, right, bottom, paint);
			}
		}

		protected void drawHorizontal(Canvas c, RecyclerView parent) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
						.getLayoutParams();
				// Example: a child bottom of 300, a bottom margin of 0 and a size of 30 give a bar
				// from 300 to 330 across the parent's padded width.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + size;
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}

}

/*
 * Shows the baby picture or pictures for one pregnancy week, chosen from the weekNumber extra or
 * else from the inherited babyImgWeekIndex. initView picks a row of imgIds, copies it into imgList
 * and hands that same list to ImageAdapter, which draws each resource id as a bitmap sized from
 * the screen metrics. Unless comeFrom is "main", a strip of 40 week buttons is built and scrolled
 * to the selected row. Tapping a button refills imgList in place, notifies the adapter and writes
 * the row back to babyImgWeekIndex.
 */
package com.bradatra.pregnant.activity.main_part;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.utils.ImageUtils;
import com.bradatra.pregnant.utils.OtherUtil;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_baby_image)
public class BabyImageActivity extends BaseActivity {
	@ViewById
	TextView header_title;
	@ViewById
	LinearLayout left_layout, button_layout;
	@ViewById
	HorizontalScrollView horizotal_scroll_view;
	@ViewById
	ImageView left_img;
	@ViewById
	ListView list;

	@Extra
	String comeFrom, weekNumber;

	/**
	 * The adapter keeps this very list, so a week change must clear and refill it rather than
	 * replace it, or the adapter would keep showing the old images.
	 */
	List<Integer> imgList = new ArrayList<Integer>();
	ImageAdapter adapter;
	/**
	 * The one strip button styled as selected; the click handler restyles it back to normal before
	 * taking the tapped one, so it has to be set while the strip is built.
	 */
	private TextView currentSelectedBtn;
	/**
	 * A row index into imgIds, not a week label; set in initView and again on each button tap.
	 */
	private int selectedIndex;

	// 每周一组图像，分男女的周有两个图像
	private Integer[][] imgIds = {
			{ R.drawable.week_01 }, { R.drawable.week_02 },
			{ R.drawable.week_03 }, { R.drawable.week_04 },
			{ R.drawable.week_05 }, { R.drawable.week_06 },
			{ R.drawable.week_07 }, { R.drawable.week_08 },
			{ R.drawable.week_09 }, { R.drawable.week_10 },
			{ R.drawable.week_11_boy, R.drawable.week_11_girl },
			{ R.drawable.week_12 }, { R.drawable.week_13 },
			{ R.drawable.week_14 }, { R.drawable.week_15 },
			{ R.drawable.week_16 }, { R.drawable.week_17 },
			{ R.drawable.week_18 }, { R.drawable.week_19 },
			{ R.drawable.week_20_boy, R.drawable.week_20_girl },
			{ R.drawable.week_21 }, { R.drawable.week_22 },
			{ R.drawable.week_23 }, { R.drawable.week_24 },
			{ R.drawable.week_25 }, { R.drawable.week_26 },
			{ R.drawable.week_27 }, { R.drawable.week_28 },
			{ R.drawable.week_29 }, { R.drawable.week_30 },
			{ R.drawable.week_31 }, { R.drawable.week_32 },
			{ R.drawable.week_33 }, { R.drawable.week_34 },
			{ R.drawable.week_35 }, { R.drawable.week_36 },
			{ R.drawable.week_37 }, { R.drawable.week_38 },
			{ R.drawable.week_39 }, { R.drawable.week_40 }, };

	@Override
	public void initView() {
		header_title.setText("宝宝映像");
		if (TextUtils.isEmpty(weekNumber)) {
			// With no extra, the inherited babyImgWeekIndex is used, the same field a strip tap
			// updates.
			selectedIndex = babyImgWeekIndex;
		} else {
			// Integer.valueOf throws NumberFormatException if the extra is not a decimal integer.
			selectedIndex = Integer.valueOf(weekNumber);
		}
		// Week 40 (a due date of today) has no row of its own: it shows the last row, week_40.
		selectedIndex = Math.min(selectedIndex, imgIds.length - 1);
		// 判断来自哪个页面
		// Opened from "main", only left_layout goes back and the week strip is hidden.
		if ("main".equals(comeFrom)) {
			left_img.setVisibility(View.GONE);
			left_layout.setVisibility(View.VISIBLE);
			horizotal_scroll_view.setVisibility(View.GONE);
		} else {
			// The strip reads selectedIndex to style the selected button, so the clamp above has
			// to run before it.
			addHorizontalBtn();
			scrollToPosition(selectedIndex);
			left_img.setVisibility(View.VISIBLE);
			left_layout.setVisibility(View.GONE);
		}

		// selectedIndex is a row index into imgIds, kept in 0–39 above. Row 0 holds week_01,
		// and rows 10 and 19 hold both a boy and a girl image, so the list shows one or two
		// pictures.
		Collections.addAll(imgList, imgIds[selectedIndex]);
		// Passes imgList itself, not a copy, so later refills in the click handler reach the
		// adapter.
		adapter = new ImageAdapter(BabyImageActivity.this, imgList);
		list.setAdapter(adapter);
	}

	@Override
	public void requestAgain(JsonData jsonData) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟启动统计，页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计，页面
		MobclickAgent.onPause(this);
	}

	/**
	 * 滚动到指定位置
	 * 
	 * @param week
	 */
	@UiThread(delay = 500)
	public void scrollToPosition(int week) {
		// The horizontal offset is one size_330 step per row index, e.g. row 5 scrolls 5 ×
		// size_330 pixels, with vertical offset 0; the annotation runs this on the UI thread 500
		// ms after the call, after initView has added the buttons.
		horizotal_scroll_view.scrollTo(
				getResources().getDimensionPixelSize(R.dimen.size_330) * week,
				0);
	}

	private void addHorizontalBtn() {
		// Builds exactly 40 buttons, one per imgIds row, in row order, so each button's child
		// position equals its row index.
		for (int i = 0; i < 40; i++) {
			TextView button = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.size_250),
					getResources().getDimensionPixelSize(R.dimen.size_100));
			// The label shows the loop index i, the same number the click handler uses as the row
			// index.
			button.setText("怀孕" + i + "周");
			button.setTextSize((int) OtherUtil.convertDimensionInDifferentDevice(
					this, getResources().getDimension(R.dimen.size_15)));
			params.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.size_40);
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.size_40);
			button.setGravity(Gravity.CENTER);

			// 选中的周数设置样式
			if (selectedIndex == i) {
				button.setBackgroundResource(R.drawable.horizontal_btn_pressed);
				button.setTextColor(this.getResources().getColor(R.color.white));
				currentSelectedBtn = button;
			} else {
				button.setBackgroundResource(R.drawable.horizontal_btn_normal);
				button.setTextColor(this.getResources()
						.getColor(R.color.red_btn));
			}

			// Copied into a final local so each listener keeps this iteration's value; Java only
			// lets the anonymous class capture effectively final locals.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置被选中的周的样式
					currentSelectedBtn
							.setBackgroundResource(R.drawable.horizontal_btn_normal);
					currentSelectedBtn.setTextColor(BabyImageActivity.this
							.getResources().getColor(R.color.red_btn));
					currentSelectedBtn = (TextView) v;
					currentSelectedBtn
							.setBackgroundResource(R.drawable.horizontal_btn_pressed);
					currentSelectedBtn.setTextColor(BabyImageActivity.this
							.getResources().getColor(R.color.white));
					selectedIndex = index;
					// Also stored in the inherited field, which the fallback branch of initView
					// reads when no weekNumber extra is given.
					babyImgWeekIndex = index;
					// Clearing first stops the new row being appended after the old one; going
					// from row 10 (two images) to row 11 would otherwise show three.
					imgList.clear();
					Collections.addAll(imgList, imgIds[selectedIndex]);
					// Makes the ListView call getCount and getView again, now over the refilled
					// list.
					adapter.notifyDataSetChanged();

				}
			});
			button_layout.addView(button, params);
		}
	}

	@Click({ R.id.left_img, R.id.left_layout })
	public void viewClicked(View v) {
		// Both back controls just close the activity; which of them is visible is decided by
		// comeFrom in initView.
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			break;
		case R.id.left_layout:
			finish();
			break;
		default:
			break;
		}
	}

	class ImageAdapter extends BaseAdapter {
		Context context;
		List<Integer> imgIdList;
		LayoutInflater layoutInflater;

		public ImageAdapter(Context context, List<Integer> imgIdList) {
			this.context = context;
			this.imgIdList = imgIdList;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving zero rows.
			return imgIdList == null ? 0 : imgIdList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgIdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when the ListView offers no recycled view; a recycled row
			// carries its ViewHolder as its tag, which skips findViewById.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.baby_img_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.img = convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A bitmap is decoded afresh on every call from the resource id, passing dm's width
			// and height in pixels; reusing the view saves only the inflation.
			Bitmap bit = ImageUtils.zoomImg(context, imgIdList.get(position).intValue(),
					dm.widthPixels, dm.heightPixels);
			viewHolder.img.setImageBitmap(bit);
			return convertView;
		}

		/**
		 * Caches the row's ImageView and is stored as the row view's tag.
		 */
		class ViewHolder {
			public ImageView img;
		}
	}
}

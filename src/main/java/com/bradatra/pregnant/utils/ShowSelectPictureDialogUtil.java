/*
 * Shows a bottom-anchored, title-less dialog offering take photo, pick from album or cancel. The
 * constructor inflates the layout and builds the dialog once; show() attaches the button handlers
 * and opens it, and each photo choice calls the matching SelectPictureInterface method and then
 * closes the dialog.
 */
package com.bradatra.pregnant.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradatra.pregnant.R;

public class ShowSelectPictureDialogUtil {
	private Context context;
	private View view;
	private Dialog dialog;
	private Button takePhotoBtn , photoAlbumBtn ,cancelBtn ;
	private SelectPictureInterface selectPictureInterface;

	public interface SelectPictureInterface{
		public void takePhoto();

		public void takePhotoAlbum();

	}

	public ShowSelectPictureDialogUtil(Context context,SelectPictureInterface selectPictureInterface) {
		this.context = context;
		this.selectPictureInterface = selectPictureInterface;
		view = LayoutInflater.from(context).inflate(R.layout.picture_select_way_layout, null);

		takePhotoBtn = view.findViewById(R.id.take_photo_btn);//拍照
		photoAlbumBtn = view.findViewById(R.id.photo_album_btn);//相册
		cancelBtn = view.findViewById(R.id.cancel);//取消

		dialog = new Dialog(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.anim.push_bottom_in);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.addContentView(view, lp);
	}

	public void show(){
		// The handlers are set again on every show() call, replacing those from the last call, and
		// each one forwards to the interface given to the constructor.
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPictureInterface.takePhoto();
				dialog.dismiss();
			}
		});
		photoAlbumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPictureInterface.takePhotoAlbum();
				dialog.dismiss();

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// As in SelectDialogUtil.showDialog, this toggles: calling show() while the dialog is open
		// closes it.
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			} else
				dialog.dismiss();

		}
	}

	/**
	 * dialog消失
	 */
	public void dismiss(){
		// Does nothing when the dialog is already hidden.
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

	}
}

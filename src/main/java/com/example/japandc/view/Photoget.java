/*
 * Starts the camera or the gallery for a head picture. Fed the results from onActivityResult, it
 * sends gallery picks through a square crop, then saves the final bitmap and sends the caller's
 * Handler an empty message with what 0. The three constants are the request codes that tie each
 * started activity to its result.
 */
package com.example.japandc.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import com.example.japandc.data.manager.LocalDateManager;

// 头像：拍照或从相册选择，裁剪后保存，通知handler上传
public class Photoget {
	public static final int PHOTO_TAKE = 1;// 拍照
	public static final int PHOTO_PICK = 2;// 相册
	public static final int PHOTO_ZOOM = 3;// 裁剪

	public static void takephoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, PHOTO_TAKE);
	}

	public static void getphoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_PICK);
	}

	public static void toPhotoZoom(int requestCode, Intent data, Activity activity, Handler handler) {
		if (data == null) {// 取消
			return;
		}
		switch (requestCode) {
		case PHOTO_PICK:
			// A gallery pick comes back as a URI, so it is cropped to 1:1 at 150x150 with the
			// bitmap returned inline, which re-enters this method as PHOTO_ZOOM.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data.getData(), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, PHOTO_ZOOM);
			break;
		case PHOTO_TAKE:
		case PHOTO_ZOOM:
			// Camera and crop results both carry the bitmap in the "data" extra; camera shots skip
			// the crop.
			Bitmap photo = data.getParcelableExtra("data");
			if (photo != null) {
				LocalDateManager.saveIconPath(activity, photo);
				handler.sendEmptyMessage(0);
			}
			break;
		}
	}
}

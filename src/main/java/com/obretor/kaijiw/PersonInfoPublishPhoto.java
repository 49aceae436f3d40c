/*
 * Lets the user take or pick a picture, crops it through CropHelper, and returns it Base64-encoded
 * to the caller with result code 256. With flag 273 a second image view is shown, and both images
 * are required before submitting; otherwise only the first image is sent under "item_cover_img".
 * Tapping an image sets mIdType and opens a chooser dialog that starts either the camera or the
 * gallery crop. onActivityResult passes both request codes to CropHelper.handleResult with this
 * activity as the CropHandler. onPhotoCropped then stores the encoded bytes in the field selected
 * by mIdType.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renn.rennsdk.http.HttpRequest;
import com.obretor.Utils.CacheUtils;
import com.obretor.Utils.CropHandler;
import com.obretor.Utils.CropHelper;
import com.obretor.Utils.CropParams;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PersonInfoPublishPhoto extends Activity implements CropHandler {
	// 添加一个作品的页面
	private ImageView mImgBack;
	private TextView mTvTitle, mTvSubmit;
	private ImageView mImage, mImageReverse;

	/**
	 * Built once in initView around "Photo.jpg" in the cache directory. Its temUri is the camera
	 * output target, and the same object goes to the gallery crop intent and is returned by
	 * getCropParams.
	 */
	private CropParams mCropParams;
	private String mImageUrl;
	private int mFlag;

	// 图片64
	private String img64;
	/**
	 * Encoded second image, filled only when mIdType is 1. Together with img64 it must be
	 * non-empty before a flag-273 submit succeeds.
	 */
	private String idcard64;

	// 0:正面，1：反面
	private int mIdType = 0;

	private TextView dialogPhoto, dialogSelect, dialogCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_publishphoto);
		initView();
		initListener();
	}

	private void initListener() {
		mImgBack.setOnClickListener(listener);
		mTvSubmit.setOnClickListener(listener);
		mImage.setOnClickListener(listener);
		// The second image takes taps only in flag-273 mode, matching the visibility set in
		// initView. initView must run first because mFlag is read there.
		if (273 == mFlag) {
			mImageReverse.setOnClickListener(listener);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_img_person_photo_back:
				finish();
				break;
			case R.id.id_tv_person_photo_submit:// 点击了完成
				Intent intent = new Intent();
				// 身份证正反面
				if (mFlag == 273) {
					// If either encoded image is missing, a toast asks for a picture and the
					// screen stays open.
					if (img64 == null || img64.equals("")||idcard64==null||idcard64.equals("")) {
						Toast.makeText(PersonInfoPublishPhoto.this, "请先选择图片",
								Toast.LENGTH_LONG).show();

					} else {
						intent.putExtra("item_cover_img", img64);
						intent.putExtra("idcradreverse", idcard64);
						setResult(256, intent);
						finish();
					}
				} else {
					// Outside flag-273 mode, img64 is returned as it stands, which is null if no
					// picture was cropped.
					intent.putExtra("item_cover_img", img64);
					setResult(256, intent);
					finish();
				}

				break;
			case R.id.id_img_persion_photo_image:
				// Records which image the coming crop result belongs to; the value stays until the
				// other image is tapped.
				mIdType = 0;
				initDialog();// 创建选择图片对话框
				break;
			case R.id.id_img_persion_photo_image_reverse:
				mIdType = 1;
				initDialog();// 创建选择图片对话框
				break;
			}
		}
	};

	private void initView() {
		mCropParams = new CropParams(CacheUtils.getCacheDirectory(this),"Photo.jpg");
		mFlag = getIntent().getIntExtra("flag", 0);

		mImgBack = (ImageView) findViewById(R.id.id_img_person_photo_back);

		mTvTitle = (TextView) findViewById(R.id.id_tv_person_photo_title);
		String title = getIntent().getStringExtra("title");
		mTvTitle.setText(title);

		mTvSubmit = (TextView) findViewById(R.id.id_tv_person_photo_submit);

		mImage = (ImageView) findViewById(R.id.id_img_persion_photo_image);
		mImageUrl = getIntent().getStringExtra("item_cover_img");
		setImageBitmap(mImage, mImageUrl);
		
		mImageReverse=(ImageView)findViewById(R.id.id_img_persion_photo_image_reverse);
		if (273 == mFlag) {
			mImageReverse.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Inflates a fresh chooser dialog on each tap, and the three option views are fetched again,
	 * so the dialog fields point at the current dialog.
	 */
	private void initDialog() {
		View myview = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.myperinfo2_dialog, null);

		final Dialog tc = new Dialog(PersonInfoPublishPhoto.this,
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

		tc.setContentView(myview);
		tc.show();

		dialogPhoto = (TextView) myview.findViewById(R.id.perphoto2TextView01);
		dialogSelect = (TextView) myview.findViewById(R.id.perphoto2TextView02);
		dialogCancel = (TextView) myview.findViewById(R.id.perphoto2TextView03);

		dialogPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tc.dismiss();
				// The camera writes to temUri, and its result returns under REQUEST_CAMERA to be
				// routed through CropHelper like the gallery result.
				Intent intent = CropHelper
						.buildCaptureIntent(mCropParams.temUri);
				startActivityForResult(intent,CropHelper.REQUEST_CAMERA);
			}
		});

		dialogSelect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tc.dismiss();
				startActivityForResult(
						CropHelper.buildCropFromGalleryIntent(mCropParams),
						CropHelper.REQUEST_CROP);
			}
		});

		dialogCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tc.dismiss();
			}
		});

	}

	/**
	 * Decodes the cropped image, re-encodes it as JPEG at quality 90, and Base64-encodes the bytes
	 * into img64 or idcard64 according to mIdType, showing the bitmap in the matching view. If
	 * reading the image throws, the exception is dropped and neither the field nor the view
	 * changes.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		try {
			Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(),
					uri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] ba = baos.toByteArray();
			if (mIdType == 0) {
				img64 = HttpRequest.Base64.encodeBytes(ba);
				mImage.setImageBitmap(bm);
			}
			if (mIdType == 1) {
				idcard64 = HttpRequest.Base64.encodeBytes(ba);
				mImageReverse.setImageBitmap(bm);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the crop and camera request codes are handled; all other results are ignored.
		switch (requestCode) {
		case CropHelper.REQUEST_CROP:
		case CropHelper.REQUEST_CAMERA:
			CropHelper.handleResult(this, requestCode, resultCode, data);

			break;

		default:
			break;
		}
	}

	/**
	 * Calls init on the ImageLoader singleton with a weak-reference memory cache on every call,
	 * then loads url into imageView with a 300 ms fade-in. Drawable z1 shows while loading, z2
	 * when url is null or empty, and z3 when loading fails. Bitmaps are decoded as RGB_565 and
	 * cached both in memory and on disk.
	 */
	public void setImageBitmap(ImageView imageView, String url) {
		ImageLoader imageloader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this).memoryCache(new WeakMemoryCache()).build();
		imageloader.init(configuration);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.z1)
				.showImageForEmptyUri(R.drawable.z2)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).showImageOnFail(R.drawable.z3)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageloader.displayImage(url, imageView, defaultOptions);
	}
}

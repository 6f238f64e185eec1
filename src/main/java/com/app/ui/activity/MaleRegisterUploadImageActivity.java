/*
 * Lets the user pick an avatar with the camera or from the gallery, crops it in
 * BaseClipImageActivity, shows it and uploads it. The camera path goes through TAKE_PICTURE, the
 * gallery path through LOCAL_PICTURE, and both meet in startPhotoZoom. The crop result comes back
 * under CROP_PICTURE and goes to setPicToView, which displays the image and sends an
 * UploadImgRequest. HttpClient then reports back through the ResponseListener methods, which drive
 * the overlay and, on success, store the new image on the current user. mCurrentPhotoPath is
 * shared state: the camera click, onActivityResult and setPicToView write it, and upload and
 * onBackPressed read it.
 */
package com.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.event.ChangeInfoEvent;
import com.app.http.HttpClient;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.wbtech.ums.UmsAgent;
import com.yy.BaseApplication;
import com.yy.ui.BaseClipImageActivity;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.CommonUtil;
import com.yy.util.DebugLog;
import com.yy.util.file.FileUtil;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;
import com.yy.util.image.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements ResponseListener so that HttpClient reports upload start, success and failure back to
 * this activity.
 */
public class MaleRegisterUploadImageActivity extends YYBaseActivity implements ResponseListener {
	/** 当前显示的图片 */
	private Bitmap mBitmap;
	/** 当前图片路径 */
	private String mCurrentPhotoPath;
	/** 图片*/
	private ImageView uploadImage;
	/** 上传进度    正在上传*/
	private LinearLayout uploadProgressLayout;
	/** 点亮动画*/
	private AnimationDrawable drawable1;
	private AnimationDrawable drawable2;
	private AnimationDrawable drawable3;
	
	// 拍照
	private final int TAKE_PICTURE = 0;
	// 本地选择图片
	private final int LOCAL_PICTURE = 1;
	// 获取剪切后的图片
	protected final int CROP_PICTURE = 3;
	//上传类型  默认：1
	private int uploadType = 1;
	
	/**
	 * Target file for the crop screen's output, created afresh by each startPhotoZoom call and
	 * read when CROP_PICTURE returns.
	 */
	private Uri mCropUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.male_register_upload_image_layout);
		uploadProgressLayout = (LinearLayout) findViewById(R.id.upload_progress_layout);
		// An alpha of 178 out of 255 leaves the overlay background about 70% opaque, so the image
		// behind it stays visible.
		uploadProgressLayout.getBackground().setAlpha(178);
		uploadProgressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay calls upload again, which is how the "点击重新上传" prompt shown
				// by onFailure retries.
				upload();
			}
		});
		initViewSub();
	}
	
	private void initViewSub() {
		// The action bar fragment is looked up by its id in the layout, so the layout must contain
		// it.
		ActionBarFragment fragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.male_ask_info_action_bar_fragment);
		fragment.setTitleBarStyle(R.style.male_ask4_title_bar_style);
		fragment.setTitle("上传头像");
		fragment.init();
		fragment.setBackVisibility(View.VISIBLE);
		// The right button goes through onBackPressed, so it also opens MaleAsk4InfoActivity
		// instead of only closing this screen.
		fragment.setRightButton(R.drawable.right_back, new ActionBarFragment.RightClickListener() {
			
			@Override
			public void onClick(View v) {
				UmsAgent.onEvent(mContext, "btnBack");
				onBackPressed();
			}
		});
		
		//打开相机
		findViewById(R.id.upload_user_icon_take_photos).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// Cleared first so that, without an SD card, the empty path makes
					// onActivityResult fall back to getImgPath and read the path from the returned
					// intent.
					mCurrentPhotoPath = "";
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (FileUtil.isSdCardAvailable()) {
						// A timestamped file under the storage dir's "/image/" folder;
						// EXTRA_OUTPUT tells the camera to write the full-size photo there.
						File tempFile = new File(FileUtil.getStorageDir(getApplicationContext()).getAbsolutePath() + "/image/", System.currentTimeMillis() + ".jpg");
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						mCurrentPhotoPath = tempFile.getAbsolutePath();
					} 
					// Checks that some app can handle the capture intent before starting it, and
					// shows a toast otherwise.
					boolean hasCameraApp = CommonUtil.isIntentAvailable(MaleRegisterUploadImageActivity.this, takePictureIntent);
					if (hasCameraApp) {
						startActivityForResult(takePictureIntent, TAKE_PICTURE);
					} else {
						ToastUtil.showToast(R.string.str_dont_have_camera_app);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(R.string.str_cant_insert_album);
				}
			}
		});
		
		//打开相册
		findViewById(R.id.upload_user_icon_localhost_images).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// Three ways to open the gallery are tried in turn: ACTION_PICK on MediaStore,
					// then an openable GET_CONTENT, then GET_CONTENT in a chooser; each runs only
					// if the one before it threw.
					Intent picsIntent = new Intent(Intent.ACTION_PICK);
					picsIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(picsIntent, LOCAL_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Intent picsIntent = new Intent(Intent.ACTION_GET_CONTENT);
						picsIntent.addCategory(Intent.CATEGORY_OPENABLE);
						picsIntent.setType("image/*");
						startActivityForResult(picsIntent, LOCAL_PICTURE);
					} catch (Exception e2) {
						e2.printStackTrace();
						try {
							Intent picsIntent = new Intent(Intent.ACTION_GET_CONTENT);
							picsIntent.setType("image/*");
							startActivityForResult(Intent.createChooser(picsIntent, "请选择相册"), LOCAL_PICTURE);
						} catch (Exception e3) {
							e3.printStackTrace();
							ToastUtil.showToast("抱歉！无法打开相册");
						}
					}
				}
			}
		});
		
		uploadImage = (ImageView) findViewById(R.id.upload_image);
		
		uploadProgressLayout = (LinearLayout) findViewById(R.id.upload_progress_layout);
		uploadProgressLayout.getBackground().setAlpha(178);
		uploadProgressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		
		initAnima();
	}
	
	/**
	 * 点亮动画 初始化
	 */
	private void initAnima() {
		drawable1 = (AnimationDrawable) getResources().getDrawable(R.drawable.upload_user_icon_list);
		drawable2 = (AnimationDrawable) getResources().getDrawable(R.drawable.upload_user_icon_list);
		drawable3 = (AnimationDrawable) getResources().getDrawable(R.drawable.upload_user_icon_list);
		
		((ImageView) findViewById(R.id.dot_1)).setImageDrawable(drawable1);
		drawable1.start();
		((ImageView) findViewById(R.id.dot_2)).setImageDrawable(drawable2);
		drawable2.start();
		((ImageView) findViewById(R.id.dot_3)).setImageDrawable(drawable3);
		drawable3.start();
	}

	/**
	 * 拍照  选择相册 后返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as a cancel, is ignored and leaves all state as it
		// was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				if (DebugLog.DEBUG) DebugLog.d("onActivityResult mCurrentPhotoPath--> " + mCurrentPhotoPath);
				// Asks the media scanner to index the new photo so that it appears in the gallery.
				galleryAddPic(mCurrentPhotoPath);
				if (StringUtil.isEmpty(mCurrentPhotoPath)) {
					// With no EXTRA_OUTPUT target, the path is taken from the camera's returned
					// intent instead.
					mCurrentPhotoPath = getImgPath(data);
				}
				startPhotoZoom(Uri.fromFile(new File(mCurrentPhotoPath)));
				break;
			case LOCAL_PICTURE:
				// The gallery returns a content Uri, which is handed to the crop screen as it is.
				if (data != null) {
					Uri sourceFileUri = data.getData();
					if (sourceFileUri != null) {
						startPhotoZoom(sourceFileUri);
					}
				}
				break;
			case CROP_PICTURE:
				// mCropUri is the file the crop screen wrote; its path is resolved first and then
				// displayed and uploaded.
				if (mCropUri != null) {
					String imagePath = BitmapUtil.getImagePath(mCropUri, this);
					setPicToView(imagePath, mCropUri, uploadType);
				}
				break;
			}
		}
	}
	
    /**
     * 裁剪图片方法实现
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
    	if(DebugLog.DEBUG) {
			DebugLog.info("startPhotoZoom uri= " + uri);
		}
    	// A new timestamped name for each crop keeps earlier crops from being overwritten; it goes
    	// in the same "/image/" folder as camera photos.
    	mCropUri = Uri.fromFile(new File(FileUtil.getStorageDir(mContext).getAbsolutePath()+ "/image/", String.valueOf(System.currentTimeMillis()) + ".jpg"));
		Intent intent = new Intent(BaseApplication.getInstance(), BaseClipImageActivity.class);
		intent.putExtra("imagePath", uri);
		// The crop output size comes from the img_w and img_h dimensions, truncated to whole
		// pixels.
		intent.putExtra("outputX", (int)getResources().getDimension(R.dimen.img_w));
		intent.putExtra("outputY", (int)getResources().getDimension(R.dimen.img_h));
		intent.putExtra("imageOutput", mCropUri);
		startActivityForResult(intent, CROP_PICTURE);
    }
	
	/**
	 * 通知媒体库扫描拍照图片
	 * @param path
	 */
	private void galleryAddPic(String path) {
		try {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(path);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds a file path in a camera result. A data Uri is resolved through BitmapUtil and, failing
	 * that, with Uri.getPath. Without a Uri, a bitmap in the "data" extra is saved to the private
	 * file "paizhao.jpg". An empty string is returned when nothing is found.
	 */
	private String getImgPath(Intent data) {
		String imagePath="";
		if (data != null) {
			Uri localImgUri = data.getData();
			if (localImgUri != null) {
				imagePath = BitmapUtil.getImagePath(localImgUri, this);
				if (DebugLog.DEBUG) {
					DebugLog.info("PATH1: 从SDCARD获取图片" + imagePath);
				}
				//如果获取图片为空，则做下一步处理
				if (StringUtil.isEmpty(imagePath)) {
					imagePath = localImgUri.getPath();
					if (DebugLog.DEBUG) {
						DebugLog.info("PATH2: 从内存卡获取图片" + imagePath);
					}
				}
			} else {
				Bundle extra = data.getExtras();
				if (extra != null) {
					try {
						Bitmap bmp = (Bitmap) extra.get("data");
						// 如果SD卡中不存在插入SD卡
						if (!FileUtil.isSdCardAvailable() && bmp != null) {
							FileOutputStream stream = openFileOutput("paizhao.jpg", Context.MODE_PRIVATE);
							BufferedOutputStream outStream = new BufferedOutputStream(stream);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							outStream.flush();
							outStream.close();
							File temp = getFileStreamPath("paizhao.jpg");
							if (null != temp) {
								imagePath = temp.getPath();
								if (DebugLog.DEBUG) {
									DebugLog.info("PATH3: 返回BMP，将其存入内存卡[data/data/]" + imagePath);
								}
							}
						}
						// Only the saved file is used from here on, so the bitmap is recycled
						// right away.
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(DebugLog.DEBUG){
							DebugLog.info("上传图片获取图片错误");
						}
					}
				}
			}
		}
		return imagePath;
	}
	
	/**
	 * 显示图片并上传
	 */
	private void setPicToView(String imagePath,Uri imageFileUri, int imageFileType) {
			if(DebugLog.DEBUG){
				DebugLog.d("setPicToView -->imagePath "+imagePath+", imageFileUri "+ imageFileUri);
			}
			
			// From here on, retrying the upload and pressing back both refer to the cropped file
			// rather than the original photo.
			mCurrentPhotoPath = imagePath;
			try {
				mBitmap = BitmapUtil.getBitmap(imagePath);
				
				// The waiting dot animations stop only once a decoded bitmap is actually shown.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					if (uploadImage != null) {
						uploadImage.setImageBitmap(mBitmap);
						uploadImage.setVisibility(ViewGroup.VISIBLE);
						if (drawable1 != null)
							drawable1.stop();
						if (drawable2 != null)
							drawable2.stop();
						if (drawable3 != null)
							drawable3.stop();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The upload does not depend on whether decoding worked; only an empty path skips it.
			if (!StringUtil.isEmpty(imagePath)) {
				String fileName = FileUtil.getFileName(imagePath);
				try {
					FileInputStream uploadImageFileTempStream = new FileInputStream(new File(imagePath));
					// The request carries upload type 1, the file name, an open stream on the file
					// and UmsAgent's last page.
					HttpClient.getInstance().send(new UploadImgRequest(1, uploadImageFileTempStream, fileName, UmsAgent.getLastPage()), UploadImgResponse.class, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	/** 上传图片  */
	public void upload() {
		// With no current path there is nothing to upload, so the tap does nothing.
		if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
			String fileName = FileUtil.getFileName(mCurrentPhotoPath);
			try {
				FileInputStream uploadImageFileTempStream = new FileInputStream(new File(mCurrentPhotoPath));
				// Unlike setPicToView, this takes the type from the uploadType field.
				HttpClient.getInstance().send(new UploadImgRequest(uploadType, uploadImageFileTempStream, fileName, UmsAgent.getLastPage()), UploadImgResponse.class, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onResponeStart(String url) {
		// Only callbacks for the "/photo/uploadImg" path change the overlay.
		if ("/photo/uploadImg".equals(url)) {
			uploadProgressLayout.setVisibility(View.VISIBLE);
			// Child 0 of the overlay is the progress indicator and child 1 is its TextView, so the
			// layout must keep that order.
			uploadProgressLayout.getChildAt(0).setVisibility(View.VISIBLE);
			((TextView) uploadProgressLayout.getChildAt(1)).setText("上传中...");
		}
	}

	@Override
	public void onLoading(String url, long count, long current) {}
	
	@Override
	public void onSuccess(String url, Object data) {
		// The instanceof check guards the cast below; other response types are ignored.
		if ("/photo/uploadImg".equals(url) && data instanceof UploadImgResponse) {
			UploadImgResponse resp = (UploadImgResponse) data;
			if (resp!=null && resp.getImage() != null) {
				Image image = resp.getImage();
				if (image!=null) {
					ToastUtil.showToast("上传头像成功");
					YYApplication application = YYApplication.getInstance();
					//预加载图片
					ImageCacheManager.getInstance().preload(image.getThumbnailUrl());
					if (application!=null) {
						User user = application.getCurrentUser();
						if (user!=null) {
							user.setImage(image);
							application.setUser(user);
							// Tells registered listeners that the user's info changed, after the
							// user object has been saved back to the application.
							ActivityCallbackManager.getInstance().post(new ChangeInfoEvent(true, true));
							uploadProgressLayout.setVisibility(View.GONE);
							// 延迟几秒进行跳转
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										onBackPressed();
									}
								}
							}, 2000);
						}
					}
				}
			}
		}
	}
	

	@Override
	public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
		if ("/photo/uploadImg".equals(url)) {
			uploadProgressLayout.setVisibility(View.VISIBLE);
			// Hides the progress indicator and changes the text to a retry prompt; the overlay's
			// click listener performs the retry.
			uploadProgressLayout.getChildAt(0).setVisibility(View.GONE);
			((TextView) uploadProgressLayout.getChildAt(1)).setText("点击重新上传");		
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always moves forward to MaleAsk4InfoActivity with the current path, which may be
		// empty, and then finishes this screen.
		startActivity(new Intent(this, MaleAsk4InfoActivity.class).putExtra("location_url", mCurrentPhotoPath));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放bitmap
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}

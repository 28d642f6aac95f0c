/*
 * Lets the signed-in user view and edit a pet's profile. On init it fetches the pet from the
 * server, and the response is posted on the event bus to onEventMainThread, which fills the form.
 * The avatar comes from the gallery or the camera, goes through the system crop activity at
 * 320x320, and is shown in circleImageView with imageFlag set. Submitting checks the form, writes
 * the avatar bitmap to pet.jpg on external storage and uploads it with the fields as a multipart
 * form; result handles the reply. Bus events are received only between onResume and onPause.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttp;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxTimeCallBack;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.entity.center.CommonBackBean;
import com.garteno.sdgb.entity.center.PetInfoBean;
import com.garteno.sdgb.entity.event.DateEntityBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.SelectImageUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.sdgb.view.dialog.DatePickerFragment;
import com.garteno.sdgb.view.dialog.SelectTypeDialog;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 新增或修改宠物信息
 * 
 */
@InjectLayer(R.layout.ac_pet)
public class MyPetActivity extends BaseActivity {
	
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;

	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;

	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;

	/* 存放拍出图片路径 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	
	/**
	 * Avatar view: it is the source of the bitmap that updateInfo uploads, and clicking it opens
	 * the picture-source dialog.
	 */
	private CircleImageView circleImageView;
	private Context context;
	/**
	 * Last picked category and subtype texts; the chosen text is also copied into et_type and
	 * et_type_more, which are what gets submitted.
	 */
	private String petType;
	private String petContent;
	private SelectTypeDialog dialog;
	/**
	 * The option arrays are fields because the anonymous item listeners in click index them by the
	 * clicked position after click has returned.
	 */
	private String type[];
	private String typeMore[];

	/**
	 * Holds the widgets that InjectAll fills into v; clicks on the fields marked with InjectBinder
	 * go to click(View).
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView tv_loginstate;
		TextView tv_title;
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_back;
		EditText et_name;
		TextView et_date;
		TextView et_type;
		TextView et_type_more;
		RadioButton radioMale;
		RadioButton radioFemale;
		@InjectBinder(listeners = OnClick.class, method = "click")
		LinearLayout ll_pickdate;
		@InjectBinder(listeners = OnClick.class, method = "click")
		LinearLayout ll_type;
		@InjectBinder(listeners = OnClick.class, method = "click")
		LinearLayout ll_type_more;
	}

	@InjectAll
	Views v;

	@InjectInit
	private void init() {
		// Stored so the loading dialogs in requestInfo and updateInfo have a Context.
		context = this;
		
		v.tv_loginstate.setText("提交");
		v.tv_title.setText("我的宠物");
		
		// Starts the load before the avatar listener is attached; the form is filled later, when
		// the response arrives on the bus.
		requestInfo();

		circleImageView = (CircleImageView) findViewById(R.id.iv_1);
		circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	/**
	 *  请求宠物信息
	 */
	private void requestInfo() {
		String url_info = AppInfo.URL.server_url + "mobile/getPetsByUserId.do";
		final InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_GETPET);
		config_info.setTimeout(20000);
		// 设置当前界面尝试请求
		config_info.setTime(20);
		// 设置 head
		if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
			// The session id from login is sent as a JSESSIONID cookie; with no sid the request
			// goes out without this header.
			HashMap<String, Object> head = new HashMap<String, Object>();
			head.put("Cookie", "JSESSIONID="
					+ AppInfo.LOGIN_INFO.get("sid").toString());
			config_info.setHead(head);
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
			params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		} else {
			// Without a user id the request is sent with null params rather than an empty map.
			params = null;
		}
		DialogUtil.showLoading(context);

		FastHttpHander.ajax(url_info, params, config_info, new AjaxTimeCallBack() {
			// Counter for getIsContinue: it returns true on its first call and false on every
			// later call.
			int count = 0;
			public void callBack(ResponseEntity status) {
				DialogUtil.dismissLoading();
				// 响应返回结果
				if (status.getStatus() == 1) {
					// Status 1 only shows a toast, so the form stays empty.
					AppInfo.toast.show("请求失败", 500);
				} else {
					switch (status.getKey()) {
					case AppInfo.KEY.KEY_MyCENTER_GETPET:
						RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
						requestEntityFragmentEntity.setResponseEntity(status);
						// Handed to the event bus instead of being handled here; onEventMainThread
						// parses it, but only while the activity is registered between onResume
						// and onPause.
						eventBus.post(requestEntityFragmentEntity);
						break;
					}
				}
			}

			@Override
			public boolean getIsContinue() {
				if (count > 0) {
					return false;
				}
				count++;
				return true;
			}
		});
	}

	/**
	 * 修改宠物信息
	 */
	private void updateInfo() {
		// Checks run in this order and only the first failing one is shown; the avatar comes first
		// because imageFlag is set only by a loaded server picture or a finished crop.
		if(!imageFlag) {
			AppInfo.toast.show("请选择宠物头像", 500);
		} else if(TextUtils.isEmpty(v.et_name.getText())) {
			AppInfo.toast.show("请输入宠物昵称", 500);
		} else if(TextUtils.isEmpty(v.et_date.getText())) {
			AppInfo.toast.show("请选择宠物生日", 500);
		} else if(TextUtils.isEmpty(v.et_type.getText())) {
			AppInfo.toast.show("请选择宠物类别", 500);
		} else if(TextUtils.isEmpty(v.et_type_more.getText())) {
			AppInfo.toast.show("请选择宠物种类", 500);
		} else {
			String url_info = AppInfo.URL.server_url + "mobile/pets_addOrEdit.do";
			final InternetConfig config_info = new InternetConfig();
			config_info.setKey(AppInfo.KEY.KEY_MyCENTER_EDITPET);
			config_info.setTimeout(20000);
			config_info.setTime(20);
			// 设置 head
			if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID="
						+ AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
			DialogUtil.showLoading(context);
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
				params.put("userid", AppInfo.LOGIN_INFO.get("id"));
				params.put("name", v.et_name.getText()+"");
				params.put("birthday", v.et_date.getText()+"");
				// Sex is "1" for male; anything else, including neither button checked, is sent as
				// "2".
				if(v.radioMale.isChecked()) {
					params.put("sex", "1");
				} else {
					params.put("sex", "2");
				}
				// Category text maps to the server code: 猫猫 -> "1", 狗狗 -> "2", 其他 -> "5";
				// onEventMainThread applies the same mapping in reverse when filling the form.
				if(v.et_type.getText().equals("狗狗")) {
					params.put("type", "2");
				}
				if(v.et_type.getText().equals("猫猫")) {
					params.put("type", "1");
				}
				if(v.et_type.getText().equals("其他")) {
					params.put("type", "5");
				}
				params.put("typename", v.et_type_more.getText()+"");
			} else {
				params = null;
			}
			HashMap<String, File> files = new HashMap<String, File>(); 
			// 获取上传照片，并将其转成File类型.
			Bitmap bm = ((BitmapDrawable)circleImageView.getDrawable()).getBitmap();
			// The filename needs its leading slash, because saveBitmap2file appends it directly to
			// the external storage directory path, and the File on the next line must point at
			// that same path.
			saveBitmap2file(bm, "/pet.jpg");
			File file = new File(Environment.getExternalStorageDirectory()+"/pet.jpg");
			files.put("pictureUrl", file);
			// Passing this as the callback sends the reply to result, which is annotated with the
			// same KEY_MyCENTER_EDITPET key set on config_info.
			FastHttpHander.ajaxForm(url_info, params, files, config_info, this);
		}
	}

	public void onEventMainThread(
			RequestEntityFragmentEntity requestEntityFragmentEntity) {
		DialogUtil.dismissLoading();
		// Only status 0 is handled, and a body of exactly "{}" is skipped for both keys.
		if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
			Gson gson = new Gson();
			if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_GETPET
					&& !requestEntityFragmentEntity.getResponseEntity()
							.getContentAsString().equals("{}")) {
				PetInfoBean petInfoBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity()
								.getContentAsString(), PetInfoBean.class);
				if (petInfoBean.getCode().equals("0")) {
					// A non-null picture URL counts as an existing avatar for the submit check,
					// even when it is empty and so no image is loaded.
					if(petInfoBean.getPictureUrl() != null) {
						imageFlag = true;
					}
					if (!StringUtils.isEmpty(petInfoBean.getPictureUrl())) {
						AppInfo.imageLoader.displayImage(AppInfo.URL.server_url+petInfoBean.getPictureUrl(), circleImageView,
								AppInfo.displayOptionP);
					}
					v.et_name.setText(petInfoBean.getName());
					// Once the server has a non-empty birthday, the date text and its picker row
					// are disabled, so the birthday can be set only once.
					if(petInfoBean.getBirthday() != null && !petInfoBean.getBirthday().equals("")) {
						v.et_date.setEnabled(false);
						v.ll_pickdate.setEnabled(false);
					} 
					// When the birthday is null, the + "" turns it into the text "null" in the
					// field.
					v.et_date.setText(petInfoBean.getBirthday() + "");
					if(petInfoBean.getType().equals("2")) {
						v.et_type.setText("狗狗");
					}
					if(petInfoBean.getType().equals("1")) {
						v.et_type.setText("猫猫");
					}
					if(petInfoBean.getType().equals("5")) {
						v.et_type.setText("其他");
					}
					v.et_type_more.setText(petInfoBean.getTypename() +"");
					// A null sex leaves both radio buttons as they were in the layout.
					if (petInfoBean.getSex() != null) {
						if (petInfoBean.getSex().equals("1")) {
							v.radioMale.setChecked(true);
							v.radioFemale.setChecked(false);
						} else {
							v.radioMale.setChecked(false);
							v.radioFemale.setChecked(true);
						}
					}
				} else {
					AppInfo.toast.show(petInfoBean.getMessage()+"", 500);
				}
			}
			if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_EDITPET
					&& !requestEntityFragmentEntity.getResponseEntity()
					.getContentAsString().equals("{}")) {
				CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity()
						.getContentAsString(), CommonBackBean.class);
				if (commonBackBean.getCode().equals("0")) {
					finish();
					AppInfo.toast.show("修改成功", 500);
				} else {
					AppInfo.toast.show(commonBackBean.getMessage() + "", 500);
				}
			}
		}
	}

	@InjectHttp(AppInfo.KEY.KEY_MyCENTER_EDITPET)
	private void result(ResponseEntity r) {
		DialogUtil.dismissLoading();
		// 响应返回结果
		switch (r.getStatus()) {
		case 0:
			// Success shows a toast and closes the activity; a non-"0" code shows the server
			// message and keeps the form open so it can be resubmitted.
			if (r.getKey() == AppInfo.KEY.KEY_MyCENTER_EDITPET && !r.getContentAsString().equals("{}")) {
				Gson gson = new Gson();
				CommonBackBean commonBackBean = gson.fromJson(r.getContentAsString(),
						CommonBackBean.class);
				if (commonBackBean.getCode().equals("0")) {
					AppInfo.toast.show("宠物信息修改成功", 500);
					finish();
				} else {
					AppInfo.toast.show(commonBackBean.getMessage() + "", 500);
				}
			}
			break;
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void click(View view) {
		Resources res = getResources();
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_loginstate:
			updateInfo();
			break;
		case R.id.ll_pickdate:
			DialogFragment fragment = new DatePickerFragment();
			fragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.ll_type:
			// Picking a new category also clears the subtype, because the subtype list depends on
			// the category.
			type = res.getStringArray(com.baidu.navisdk.R.array.Text_RoadName);
			showSelectType(type, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					petType = type[position];
					v.et_type.setText(""+petType);
					v.et_type_more.setText("");
					dialog.dismiss();
				}
			});
			break;
		case R.id.ll_type_more:
			// The subtype list can only be chosen after a category; the switch below picks the
			// string array for that category.
			if(v.et_type.getText().equals("")) {
				AppInfo.toast.show("请先选择宠物类别", 500);
			} else {
				switch (v.et_type.getText()+"") {
				case "猫猫":
					typeMore = res.getStringArray(com.baidu.navisdk.R.array.Text_NextDist);
					break;
				case "狗狗":
					typeMore = res.getStringArray(com.baidu.navisdk.R.array.Text_TotalInfo);
					break;
				case "其他":
					typeMore = res.getStringArray(com.baidu.navisdk.R.array.Text_CurRoadName);
					break;
				}
				showSelectType(typeMore, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						petContent = typeMore[position];
						v.et_type_more.setText(""+petContent);
						dialog.dismiss();
					}
				});
			}
			break;
		}
	}

	/**
	 * Writes year, month and day joined by hyphens into the date field; a null event is ignored.
	 */
	public void onEvent(DateEntityBean dateEntityBean) {
		if (dateEntityBean != null) {
			v.et_date.setText(dateEntityBean.getYear() + "-"
					+ dateEntityBean.getMonth() + "-"
					+ dateEntityBean.getDay());
		}
	}

	EventBus eventBus = EventBus.getDefault();

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause means bus events that arrive while the
		// activity is paused are not delivered to it.
		eventBus.register(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		Handler_Ui.hideSoftKeyboard(v.et_name);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		eventBus.unregister(this);
		super.onPause();
	}

	/**
	 * Extension of the last gallery pick, taken from its path's last dot; it keeps ".JPEG" if the
	 * path has no dot.
	 */
	private String fileType = ".JPEG";
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private boolean imageFlag = false;

	/*
	 * 显示选择图片Dialog，让用户通过选择本地图片或者照相获取头像图片
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Index 0 matches the first entry of items ("选择本地图片", choose a local
						// picture) and index 1 the second ("拍照", take a photo).
						case 0:
							Intent intentFromGallery = new Intent();
							// 打开幻灯片或者相册等来源
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The capture output goes to faceImage.jpg only when storage is
							// mounted; the CAMERA_REQUEST_CODE branch of onActivityResult reads
							// that same file.
							if (hasSdcard()) {

								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri
												.fromFile(new File(Environment
														.getExternalStorageDirectory(),
														IMAGE_FILE_NAME)));

							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != Activity.RESULT_CANCELED) {

			// Gallery and camera results both go to startPhotoZoom; only the crop result
			// (RESULT_REQUEST_CODE) changes the avatar.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Determine if the device is running KitKat or higher
				final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
				// DocumentProvider
				if (isKitKat && DocumentsContract.isDocumentUri(this, data.getData())) {
					// On KitKat and later a document URI is first turned into a file path by
					// SelectImageUtil, and the crop gets a file URI built from that path.
					String filePath = SelectImageUtil.getPath( this, data .getData());
					File tempFile = new File(filePath);
					startPhotoZoom(Uri.fromFile(tempFile));

				} else {
					// For example, a path ending in "photo.png" sets fileType to ".png".
					if (data.getData().getPath().lastIndexOf(".") >= 0) {
						fileType = data .getData() .getPath()
								.substring(data.getData().getPath().lastIndexOf("."));
					}
					startPhotoZoom(data.getData());

				}
				break;

			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));

				} else {
					AppInfo.toast.show("未找到存储卡，无法存储照片！", 500);
				}

				break;

			case RESULT_REQUEST_CODE:
				if (data != null) {
					setImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		if (uri == null) {
			AppInfo.toast.show("The uri is not exist.", 500);
		}
		// The crop activity is asked for a square 1:1 crop, scaled to 320x320, with return-data
		// true so the bitmap comes back in the result extras under "data", where setImageToView
		// reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap replaces the avatar, and imageFlag lets the next submit pass the
			// avatar check.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			circleImageView.setImageDrawable(drawable);
			imageFlag = true;
		}

	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public Boolean hasSdcard() {
		// Returns true only for the MEDIA_MOUNTED state; a read-only mount or missing storage
		// gives false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	private void showSelectType(String[] types,AdapterView.OnItemClickListener clickListener) {
		// Kept in the dialog field so the item listeners in click can dismiss it after a choice.
		dialog = new SelectTypeDialog(this, clickListener, types);
	}
	
	/**
	 * 保存bitmap
	 * @param bmp
	 * @param filename
	 * @return
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			// If the file cannot be opened, the method returns false and nothing is written.
			stream = new FileOutputStream(Environment.getExternalStorageDirectory()+filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Writes the bitmap as JPEG at quality 100 and returns compress's result.
		return bmp.compress(format, quality, stream);
	}
}

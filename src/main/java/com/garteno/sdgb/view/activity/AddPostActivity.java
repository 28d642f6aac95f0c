/*
 * Lets the user compose a new forum post, or edit an existing one, with a title, a category, a
 * body and up to ten cropped photos, then sends it as a multipart form to an add or an update
 * endpoint. init fetches the category list through requestType; in edit mode (a "postid" extra)
 * the post detail is loaded through requestMoreList only after the categories arrive. A photo goes
 * through a gallery or camera pick, then a crop, then setImageToView, which saves it under /sdgb
 * and records it in myList for display and in photoFiles for upload. Every request shares
 * infoRequestFlag as a one-shot guard: each request sets it, and the first handled response clears
 * it. A location client runs while the screen is resumed, and the city from EventBus location
 * events is attached to new posts.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garteno.sdgb.application.App;
import com.garteno.sdgb.entity.ImageBean;
import com.garteno.sdgb.entity.PostContentBean;
import com.garteno.sdgb.entity.event.LocationBean;
import com.garteno.sdgb.entity.social.ForumBean;
import com.garteno.sdgb.utils.NetImgUtil;
import com.garteno.sdgb.utils.NetUtil;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.chooseimages.adapter.MainAdapter;
import com.garteno.sdgb.utils.chooseimages.bean.Photo;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.ForumTypeItemView;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖子
 */
@InjectLayer(value = R.layout.ac_add_post)
public class AddPostActivity extends BaseActivity {

	/**
	 * Filled by the injection framework before init uses it; clicks on the fields marked with
	 * InjectBinder are routed to click(View).
	 */
	@InjectAll
	Views views;
	private EventBus eventBus = EventBus.getDefault();
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private ProgressDialog proDialog;
	/**
	 * Set to true just before each request and cleared by the first response handled, so later
	 * duplicate callbacks for the same request are ignored.
	 */
	private boolean infoRequestFlag;

	/* ------------------ 定位 --------------------- */
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	/* ---------------------- 定位end ----------------------  */

	private Map<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Category id of the post; set by a category tap, by a loaded post in edit mode, and
	 * recomputed from typeMap on submit.
	 */
	private String typeId = null;

	/**
	 * Gallery pick and camera capture both lead to the crop request, and only a crop result adds a
	 * photo.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	private String[] items = new String[] { "选择本地图片", "拍照" };
	private MainAdapter adapter;
	/**
	 * Backs the photo grid adapter; holds both server images of an edited post (type "1") and
	 * newly cropped local files.
	 */
	private ArrayList<Photo> myList;
	/**
	 * Keyed by the bare file name, such as "post_img_0.jpg", so the delete callback can find an
	 * entry from File.getName of the shown path.
	 */
	HashMap<String, File> photoFiles = new HashMap<String, File>();
	/**
	 * Number in the next temp file name; it increases only after a crop is saved, so each saved
	 * photo gets its own file.
	 */
	private int img_mal = 0;
	/**
	 * Extension for the next temp file; a gallery pick may replace it with the picked file's
	 * extension, and it is reset to ".jpg" after each save.
	 */
	private String fileType = ".JPEG";
	/**
	 * Server images of the edited post, kept in the same order as the old entries of myList so a
	 * deleted position maps to an image id.
	 */
	private ArrayList<ImageBean> imgList;
	/**
	 * Ids of server images the user removed; created only in edit mode.
	 */
	private List<String> delArray;
	/**
	 * Null means a new post; otherwise the id of the post being edited.
	 */
	private String postId = null;
    private String title, content;

	@InjectInit
	private void init() {
		// Needed for onEventMainThread to receive location events; undone in onDestroy.
		eventBus.register(this);
		proDialog = new ProgressDialog(this);
		views.tv_title.setText("发布新帖");
		views.rl_back.setVisibility(View.VISIBLE);
		views.rl_right.setVisibility(View.VISIBLE);
		views.btn_right.setText("发布");

		views.ll_parent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Compares the touch's y with the window y of the category list's container, so a
				// touch above the open list closes it.
				FrameLayout parentLayout = (FrameLayout) views.ll_type
						.getParent();
				int[] location = new int[2];
				parentLayout.getLocationInWindow(location);
				int y = location[1];
				// 点击分类列表上方区域时收起列表
				if (event.getY() < y) {
					if (views.ll_type.getVisibility() == View.VISIBLE) {
						changeViewVisibility(views.ll_type, views.iv_down_up,
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out,
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left);
						// Consuming the touch keeps it from reaching other views while the list
						// closes.
						return true;
					}
				}
				return false;
			}
		});
		FrameLayout parentLayout = (FrameLayout) views.ll_type.getParent();
		int[] location = new int[2];
		parentLayout.getLocationInWindow(location);
		int y = location[1];
		// Stretches the category list from its container's top to the screen bottom; for example,
		// a 1920-pixel screen with the container at y = 400 gives a height of 1520.
		WindowManager wm = getWindowManager();
		int heighth = wm.getDefaultDisplay().getHeight();
		if (views.scrollView.getHeight() < heighth) {
			ViewGroup.LayoutParams params = views.ll_type.getLayoutParams();
			params.height = heighth - y;
		}
		// 设置照片的宽度
		int width = (wm.getDefaultDisplay().getWidth() - ZZScUtil
				.dip2px(this, 20.0F)) / 3;
		myList = new ArrayList<Photo>();
		adapter = new MainAdapter(getApplicationContext(), myList,
				new MyPhotoCallBack(), width);
		views.gv_photos.setAdapter(adapter);
		views.gv_photos.setColumnWidth(width);
		// A non-empty "postid" extra switches the screen to edit mode and creates delArray, which
		// the update request reads.
		postId = getIntent().getStringExtra("postid");
		if (null != postId && !StringUtils.isEmpty(postId)) {
			delArray = new ArrayList<String>();
			// 修改帖子
			views.tv_title.setText("修改帖子");
		}
		// 获取帖子类型
		requestType();

		// Only options are set here; the shared client is started in onResume and stopped in
		// onStop.
		mLocationClient = ((App)getApplication()).mLocationClient;
		InitLocation();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置返回的定位结果坐标系
		// 1000 * 60 * 5 = 300000 ms, so one location fix is requested every five minutes.
		int span=1000*60*5;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Fills the form with an existing post; called only from the category callback when postId is
	 * set.
	 */
	protected void requestMoreList() {
		showProDialog();
		String url_info = AppInfo.URL.server_url + "mobile/getBbsDetail.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY.KEY_MyCENTER_POST_CONTENT);
		config_info.setTimeout(20 * 1000);
		config_info.setTime(20);
		infoRequestFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (AppInfo.LOGIN_INFO != null
				&& AppInfo.LOGIN_INFO.get("id") != null) {
			params.put("userid", AppInfo.LOGIN_INFO.get("id"));
		}
		params.put("bbsid", postId);
		FastHttpHander.ajax(url_info, params, config_info,
				new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
							case AppInfo.KEY.KEY_MyCENTER_POST_CONTENT: {
								if (null != status.getContentAsString()) {
									// Once one response has been handled, the flag is false and
									// further callbacks return at once.
									if (!infoRequestFlag) {
										return;
									}
									infoRequestFlag = false;
									Gson gson = new Gson();
									PostContentBean indexBean;
									try {
										indexBean = gson.fromJson(
												status.getContentAsString(), PostContentBean.class);
									} catch (JsonSyntaxException e) {
										indexBean = null;
									}
									if (indexBean == null) { // 空的或非 JSON 的回答：帖子不载入
										proDialog.dismiss();
										return;
									}
									imgList = indexBean.getImgList();
									views.et_title.setText(indexBean.getBbsDetail().getTitle());
									views.et_content.setText(indexBean.getBbsDetail().getContent());
									views.tv_type.setText(indexBean.getBbsDetail().getTypename());
									views.tv_type.setTextColor(getResources().getColor(R.color.black));
									typeId = indexBean.getBbsDetail().getTypeid();
									if (null == myList) {
										myList = new ArrayList<Photo>();
									}
									// Each server image becomes a Photo of type "1" whose imgPath
									// is its URL, placed ahead of any photo the user adds later.
									if (null != indexBean.getImgList() && indexBean.getImgList().size() > 0) {
										for (int i = 0; i < indexBean.getImgList().size(); i++) {
											Photo photo = new Photo();
											photo.type = "1";
											photo.imgPath = indexBean.getImgList().get(i).getUrl();
											myList.add(photo);
											adapter.notifyDataSetChanged();
										}
									}
								}
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
							break;
						}
					}

					@Override
					public boolean getIsContinue() {
						return infoRequestFlag;
					}
				});
	}

	/**
	 * Receives clicks from rl_back, rl_type, rl_right and iv_add_photo through the InjectBinder
	 * bindings.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.iv_add_photo:
			showDialog();
			break;
		case R.id.rl_type:
			changeViewVisibility(views.ll_type, views.iv_down_up,
					com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out,
					com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left);
			break;
		case R.id.rl_back:
			// Removes the temp post_img_ files before leaving, since they are only needed for
			// upload.
			deleteTempPic();
			finish();
			break;
		case R.id.rl_right:
			// 发帖
			title = views.et_title.getText().toString().trim();
			if (StringUtils.isEmpty(title)) {
				AppInfo.toast.show("请填写标题", 500);
				return;
			}
			// tv_type holds a placeholder until a category is picked, and submission stops while
			// it is empty or still shows that placeholder.
			String typeName = views.tv_type.getText().toString().trim();
			if (StringUtils.isEmpty(typeName)
					|| StringUtils.isEquals("请选择分类", typeName)) {
				AppInfo.toast.show("请选择分类", 500);
				return ;
			}
			// If the shown name is not a key of typeMap, typeId becomes null here.
			typeId = typeMap.get(typeName);
			content = views.et_content.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				AppInfo.toast.show("请填写内容", 500);
				return;
			}
			// postId decides between creating a post and updating the one being edited.
			if (postId == null) {
				requestAddPost(title, content, typeId);
			} else {
				requestUpdatePost(title, content, typeId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * typeid is read from the typeId field, which click sets to the same value it passes here.
	 */
	private void requestUpdatePost(String title, String content, String newTypeId) {
		showProDialog();
		String url_info = AppInfo.URL.server_url + "mobile/updateBbs.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_BBS_UPDATE);
		config_info.setTimeout(20 * 1000);
		config_info.setTime(20);
		// The session id from the login info is sent as a JSESSIONID cookie when present.
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID="
						+ AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}
		infoRequestFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("title", title);
		params.put("typeid", typeId);
		params.put("content", content);
		params.put("id", postId);
		// Removed server images are sent as a JSON array of ids, and only when at least one was
		// removed.
		if (delArray.size() > 0) {
			Gson gson = new Gson();
			String delArrayJson = gson.toJson(delArray);
			params.put("delArray", delArrayJson);
		}
		HashMap<String, File> files = new HashMap<String, File>();
		// Files are renamed pictureUrl1, pictureUrl2 and so on in HashMap iteration order, which
		// need not match the order the photos were added.
		int mal = 1;
		Iterator<Map.Entry<String, File>> it = photoFiles.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, File> entry = it.next();
			files.put("pictureUrl" + mal, entry.getValue());
			mal++;
		}
		// The result arrives in result10037 through its InjectHttp key.
		FastHttpHander.ajaxForm(url_info, params, files, config_info, this);
	}

	private void requestAddPost(String title, String content, String typeId) {
		showProDialog();
		String url_info = AppInfo.URL.server_url + "mobile/addBbsBySingleFile.do";
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_BBS_ADD);
		config_info.setTimeout(20 * 1000);
		config_info.setTime(20);
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie", "JSESSIONID="
						+ AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
		}
		infoRequestFlag = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(
				"userid",
				AppInfo.LOGIN_INFO.get("id"));
		params.put("title", title);
		params.put("typeid", typeId);
		params.put("content", content);
		// position is sent only after a location event has set currentCity.
		if (!StringUtils.isEmpty(currentCity)) {
			params.put("position", currentCity);
		}
		HashMap<String, File> files = new HashMap<String, File>();
		int mal = 1;
		Iterator<Map.Entry<String, File>> it = photoFiles.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, File> entry = it.next();
			files.put("pictureUrl" + mal, entry.getValue());
			mal++;
		}
		// The result arrives in result10030 through its InjectHttp key.
		FastHttpHander.ajaxForm(url_info, params, files, config_info, this);
	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {

		new AlertDialog.Builder(AddPostActivity.this)
				.setTitle("上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// which follows the order of items: 0 opens the gallery, 1 the camera.
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {

								// The camera writes to /sdgb/post_img_<img_mal><fileType>, the
								// path onActivityResult rebuilds; without a mounted card no output
								// path is given.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory()
												+ "/sdgb", "post_img_"
												+ img_mal + fileType)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public Boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Keeps the picked file's extension; a path ending in "IMG_1.png" sets fileType to
				// ".png" for the saved crop.
				if(data.getData().getPath().lastIndexOf(".") >= 0) {
					fileType = data.getData().getPath()
							.substring(data.getData().getPath().lastIndexOf("."));
				}
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Rebuilds the camera's output path; img_mal and fileType have not changed
					// since the dialog set it.
					File tempFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/sdgb", "post_img_" + img_mal + fileType);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					AppInfo.toast.show("未找到存储卡，无法存储照片！", 500);
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop returns its bitmap in the "data" extra because return-data is
				// requested.
				if (data != null) {
					// 得到图片并保存
					setImageToView(data);
				}
				break;
				
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			AppInfo.toast.show("The uri is not exist.", 500);
		}
		// Asks for a 4:3 crop scaled to 320 by 240 pixels, returned inside the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/** 
	 * save the picture data 
	 *  
	 * @param data 
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The same name is later used for the grid path, the upload file and the photoFiles
			// key, so the three stay matched.
			NetImgUtil.saveBitmap2file(photo, "/post_img_" + img_mal + fileType);
			Photo photo2 = new Photo();
			// 路径
			photo2.imgPath = Environment.getExternalStorageDirectory()
					+ "/sdgb" + "/" + "/post_img_" + img_mal + fileType;
			myList.add(photo2);
			adapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(views.gv_photos);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/sdgb", "post_img_" + img_mal + fileType);
			photoFiles.put("post_img_" + img_mal + fileType, file);
			// Advances the counter so the next photo gets a new file, and resets the extension to
			// ".jpg".
			img_mal++;
			fileType = ".jpg";
			// The limit counts server images too; MyPhotoCallBack shows the add button again after
			// a delete.
			if (myList.size() >= 10) {
				views.ll_add_photo.setVisibility(View.GONE);
			}
		}
	}

	private void requestType() {
		showProDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Asks for page 1 with isAll set to 1; the user id and a known typeId are added when
		// present.
		params.put("page", "1");
		if (AppInfo.LOGIN_INFO != null) {
			if (AppInfo.LOGIN_INFO.get("id") != null) {
				params.put("userid",
						AppInfo.LOGIN_INFO.get("id"));
			}
		} 
		params.put("isAll", "1");
		if (typeId != null) {
			params.put("typeid", typeId);
		}
		InternetConfig config_info = new InternetConfig();
		config_info.setKey(AppInfo.KEY_BBS);
		// Category loading uses a 10-second timeout, shorter than the 20 seconds of the other
		// requests.
		config_info.setTimeout(10 * 1000);
		config_info.setTime(1);
		infoRequestFlag = true;
		FastHttpHander.ajax(AppInfo.URL.server_url + "mobile/getBbs.do", params,
				config_info, new AjaxTimeCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getKey()) {
						case AppInfo.KEY_BBS:
							if (infoRequestFlag) {
								infoRequestFlag = false;
								if (status.getContentAsString() != null) {
									System.out.println("bbs : "
											+ status.getContentAsString());
									Gson gson = new Gson();
									ForumBean bean;
									try {
										bean = gson.fromJson(status.getContentAsString(),
												new TypeToken<ForumBean>() {
												}.getType());
									} catch (JsonSyntaxException e) {
										bean = null; // 非 JSON 的回答同空回答
									}
									if (bean != null && bean.getBbstypeList() != null
											&& bean.getBbstypeList().size() > 0) {
										setTypeList(bean.getBbstypeList());
										// Edit mode chains the post detail request only after a
										// non-empty category list.
										if (postId != null) {
											// 去编辑帖子 就调用这个
											requestMoreList();
										}
									} else {
										AppInfo.toast.show("获取帖子分类失败", 500);
									}
								} else {
									AppInfo.toast.show("连接超时", 500);
								}
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
							break;
						default:
							break;
						}
					}

					@Override
					public boolean getIsContinue() {
						return infoRequestFlag;
					}
				});
	}

	private void setTypeList(List<Map<String, String>> list) {
		if (list != null && list.size() > 0) {
			// The list is rebuilt from scratch; if two categories share a name, both rows show but
			// typeMap keeps the later id.
			typeMap.clear();
			views.ll_type.removeAllViews();
			for (Map<String, String> map : list) {
				ForumTypeItemView view = new ForumTypeItemView(this);
				view.getTv_pro_type().setText(map.get("name"));
				typeMap.put(map.get("name"), map.get("id"));
				view.getTv_pro_type().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String typeName = ((TextView) view).getText()
										.toString();
								// A tap sets both the shown name and typeId, then closes the list.
								if (typeMap.containsKey(typeName)) {
									views.tv_type.setText(typeName);
									views.tv_type.setTextColor(getResources().getColor(R.color.black));
									typeId = typeMap.get(typeName);
									changeViewVisibility(
											views.ll_type,
											views.iv_down_up,
											com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out,
											com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left);
								}
							}
						});
				views.ll_type.addView(view);
			}
		}
	}

	/**
	 * 改变布局可见性
	 * 
	 * @param gridView
	 */
	private void changeViewVisibility(View gridView, ImageView image,
			int upImage, int downImage) {
		// Both animations are rebuilt on each call; only showing is animated, and hiding is
		// immediate.
		initTranslateAnimation();
		if (gridView.getVisibility() == View.GONE) {
			gridView.setAnimation(mShowAction);
			gridView.setVisibility(View.VISIBLE);
			// upImage marks the open list and downImage the closed one.
			image.setImageResource(upImage);
		} else {
			gridView.setVisibility(View.GONE);
			image.setImageResource(downImage);
		}
	}

	/**
	 * 初始化“百分比模式”的变化动画
	 */
	private void initTranslateAnimation() {
		// Slides the view from one own height above its place down to rest over 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(500);
	}

	/**
	 * Delete callback from the photo adapter; type 0 is a new local photo and type 1 a server
	 * image.
	 */
	class MyPhotoCallBack implements MainAdapter.PhotoCallBack {

		@Override
		public void callback(int position, int type) {
			switch (type) {
			// 删除新图片
			case 0:
				// Drops the grid entry and its upload entry, found by file name; for
				// ".../post_img_2.jpg" the key is "post_img_2.jpg". The file stays on disk until
				// deleteTempPic.
				photoFiles.remove(new File(myList.remove(position).imgPath).getName());
				adapter.notifyDataSetChanged();
				views.ll_add_photo.setVisibility(View.VISIBLE);
				break;
			// 删除老图片
			case 1:
				myList.remove(position);
				// Relies on server images occupying the first positions of myList in imgList
				// order, so the same position gives the image id.
				delArray.add(imgList.remove(position).getId());
				adapter.notifyDataSetChanged();
				views.ll_add_photo.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			setListViewHeightBasedOnChildren(views.gv_photos);
		}

	}

	private void showProDialog() {
		proDialog.setMessage("请稍后");
		// Not cancelable, so the user cannot dismiss it while a request is pending.
		proDialog.setCancelable(false);
		proDialog.show();
	}

	@Override
	public void onDestroy() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		eventBus.unregister(this);
		Handler_Ui.hideSoftKeyboard(views.tv_title);
		super.onDestroy();
	}

	@InjectHttp(AppInfo.KEY_BBS_ADD)
	private void result10030(ResponseEntity response) {
		switch (response.getStatus()) {
		case 0:
			if (response.getKey() == AppInfo.KEY_BBS_ADD && infoRequestFlag) {
				infoRequestFlag = false;
				// A body of "{}" only closes the dialog; otherwise a code of "0" means success and
				// anything else shows the server message.
				if (!response.getContentAsString().equals("{}")) {
					System.out.println(response.getContentAsString());
					Gson gson = new Gson();
					Map<String, String> map;
					try {
						map = gson.fromJson(response.getContentAsString(), new TypeToken<Map<String, String>>() {
						}.getType());
					} catch (JsonSyntaxException e) {
						map = null;
					}
					if (map != null && StringUtils.isEquals("0", map.get("code"))) {
						AppInfo.toast.show("发帖成功", 500);
						deleteTempPic();
						finish();
					} else {
						AppInfo.toast.show(map != null ? map.get("message") : "连接超时", 500);
					}
				}
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			break;
		case 1:
			// With no network a dialog asks the user to reconnect; otherwise the timeout toast is
			// shown.
			if (infoRequestFlag) {
				infoRequestFlag = false;
				if (!NetUtil.isNetwork(this)) {
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					showNoNetDialog();
				} else {
					AppInfo.toast.show("连接超时", 500);
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
			}
			break;
		}
	}

	/**
	 * Deletes every file in /sdgb whose name contains post_img_, including ones left from earlier
	 * sessions.
	 */
	private void deleteTempPic() {
		File dirFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/sdgb");
		File[] files = dirFile.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().indexOf("post_img_") >= 0) {
				files[i].delete();
			}
		}
	}

	@InjectHttp(AppInfo.KEY_BBS_UPDATE)
	private void result10037(ResponseEntity response) {
		// Works like result10030, except that a null or "{}" body shows the timeout toast.
		switch (response.getStatus()) {
		case 0:
			if (response.getKey() == AppInfo.KEY_BBS_UPDATE && infoRequestFlag) {
				infoRequestFlag = false;
				if (response.getContentAsString() != null
						&& !"{}".equals(response.getContentAsString())) {
					System.out.println(response.getContentAsString());
					Gson gson = new Gson();
					Map<String, String> map;
					try {
						map = gson.fromJson(response.getContentAsString(), new TypeToken<Map<String, String>>() {
						}.getType());
					} catch (JsonSyntaxException e) {
						map = null;
					}
					if (map != null && StringUtils.isEquals("0", map.get("code"))) {
						AppInfo.toast.show("修改成功", 500);
						deleteTempPic();
						finish();
					} else {
						AppInfo.toast.show(map != null ? map.get("message") : "连接超时", 500);
					}
				} else {
					AppInfo.toast.show("连接超时", 500);
				}
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			break;
		case 1:
			if (infoRequestFlag) {
				infoRequestFlag = false;
				if (!NetUtil.isNetwork(this)) {
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					showNoNetDialog();
				} else {
					AppInfo.toast.show("连接超时", 500);
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
			}
			break;
		}
	}

	/**
	 * 动态设置gridview的高度
	 * 
	 * @param gridView
	 */
	@SuppressLint("InflateParams")
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		// 获取gridview的adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Rows are size / 3 + 1: 4 photos give 2 rows, 3 photos also give 2, and an empty list
		// gives height 0.
		int numColums = 0;
		if (myList.size() > 0) {
			numColums = (myList.size() / 3) + 1;
		}
		int totalHeight = 0;
		// One measured item layout gives the row height used for every row.
		View v = LayoutInflater.from(this).inflate(
				R.layout.adapter_good_evaluation, null);
		v.measure(0, 0);
		// 按单项的测量高度乘以行数计算总高度
		totalHeight = v.getMeasuredHeight() * numColums;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
		mParams.setMargins(10, 10, 10, 10);
		gridView.setLayoutParams(params);
		gridView.getLayoutParams().height = totalHeight;
		System.out.println("sh : "
				+ views.scrollView.getChildAt(0).getLayoutParams().height);
	}

	/**
	 * Stays empty until the first location event, so no position is sent before then.
	 */
	private String currentCity = "";

	public void onEventMainThread(LocationBean event) {
		BDLocation location = event.getLocation();
		// Removes the 市 character, so the city name is stored without it.
		currentCity = location.getCity().replace("市", "");
		System.out.println("currentCity : " + currentCity);
	}

	private void showNoNetDialog() {
		new AlertDialog.Builder(this)
				.setTitle("网络错误")
				.setMessage("当前无网络连接，请联网重试")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onStop() {
		// 停止定位
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		mLocationClient.start();
		super.onResume();
	}
	
	/**
	 * Fields the framework binds to layout views; those marked with InjectBinder send clicks to
	 * click(View).
	 */
	class Views {

		@InjectBinder(listeners = {OnClick.class}, method = "click")
		RelativeLayout rl_back, rl_type, rl_right;

		EditText et_title, et_content;

		TextView tv_title, tv_type;

		ImageView iv_down_up;

		@InjectBinder(listeners = {OnClick.class}, method = "click")
		ImageView iv_add_photo;

		LinearLayout ll_add_photo, ll_type, ll_parent;

		GridView gv_photos;

		Button btn_right;

		ScrollView scrollView;
	}
}

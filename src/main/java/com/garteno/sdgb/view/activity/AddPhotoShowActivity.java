/*
 * Lets a user post up to ten square pictures with a description. Each picture picked from the
 * gallery or taken with the camera goes to the system crop screen at a 1:1 ratio and 320×320 px.
 * The cropped bitmap comes back in the result extras, is written as a JPEG to the external storage
 * root under post_img_ plus a slot number, and is added to both the grid list and photoFiles.
 * Publishing needs at least one photo and non-empty text, then sends one multipart form whose
 * response is routed to result() by its key. A successful post and the back button both delete
 * every post_img_ file in the storage root.
 */
package com.garteno.sdgb.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttp;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.garteno.sdgb.utils.NetUtil;
import com.garteno.sdgb.utils.SelectImageUtil;
import com.garteno.sdgb.utils.ZZScUtil;
import com.garteno.sdgb.utils.chooseimages.adapter.MainAdapter;
import com.garteno.sdgb.utils.chooseimages.bean.Photo;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发布萌图
 * 
 * 图片不能多于10张。
 * userid   用户id
 * content  图片描述文字
 * newPictureUrl1、newPictureUrl2…… 上传图片使用的参数名
 */
@InjectLayer(R.layout.ac_add_photoshow)
public class AddPhotoShowActivity extends BaseActivity{
	
		@InjectAll
		Views v;
		
		private ProgressDialog proDialog;
		/**
		 * Order matters: showDialog treats index 0 as the gallery and index 1 as the camera.
		 */
		private String[] items = new String[] { "选择本地图片", "拍照" };
		/**
		 * Maps each temp file name (post_img_ + slot + extension) to its File. The keys equal new
		 * File(imgPath).getName(), which is how the delete callback finds an entry, and the map's
		 * size is the photo count checked before publishing.
		 */
		HashMap<String, File> photoFiles=new HashMap<String,File>();
		/**
		 * Slot numbers used in file names. The first img_mal entries are the numbers in use, in
		 * grid order, and indexArray[img_mal] names the next photo. A deletion moves the freed
		 * number just past the used ones, so it is handed out again and no two live photos share a
		 * file.
		 */
		int[] indexArray={0,1,2,3,4,5,6,7,8,9};//用于图片的命名，避免重合的存在
	    /* 请求码*/
	    private static final int IMAGE_REQUEST_CODE = 0;
	    private static final int CAMERA_REQUEST_CODE = 1;
	    private static final int RESULT_REQUEST_CODE = 2;
	    private ArrayList<Photo> myList;
	    private MainAdapter adapter;
	    /**
	     * Number of saved photos, and the index into indexArray for the next file name. It goes up
	     * in setImageToView, down in the delete callback, and stays between 0 and 10.
	     */
	    private int img_mal=0;
	    
	    /**
	     * Extension for the next file. onActivityResult copies it from a gallery path, and it is
	     * reset to ".jpg" after each save; the bytes written are JPEG either way.
	     */
	    private String fileType=".JPEG";
	    /**
	     * True only while a publish request is waiting; result() acts on one response and clears
	     * it.
	     */
	    private boolean infoRequestFlag;
	    private String content;
	    
	    
		@InjectInit
	    private void init(){
			proDialog = new ProgressDialog(this);
			v.tv_title.setText("发布萌图");
			v.rl_back.setVisibility(View.VISIBLE);
			v.rl_right.setVisibility(View.VISIBLE);
			v.btn_right.setText("发布");
			
			WindowManager wm = this.getWindowManager(); 
	        // Three columns across the screen width minus 20 dp. On a 1080 px screen where 20 dp
	        // converts to 60 px, each cell is (1080-60)/3 = 340 px.
	        int photoWidth=(wm.getDefaultDisplay().getWidth()-ZZScUtil.dip2px(this, 20))/3;
			myList = new ArrayList<Photo>();  
	        // The adapter shares myList, so changing the list and calling notifyDataSetChanged is
	        // how the grid updates. MyPhotoCallBack receives its delete taps.
	        adapter = new MainAdapter(getApplicationContext(),myList,new MyPhotoCallBack(),photoWidth);  
	        v.gv_photos.setAdapter(adapter);  
	        v.gv_photos.setColumnWidth(photoWidth);  
	        
		}
		
		/**
		 * 单击监听
		 * @param view
		 */
		public void click(View view) {
			switch (view.getId()) {
			case R.id.iv_add_photo://添加单个图片
				showDialog();
				break;
			case R.id.rl_right:
				
				// photoFiles and myList grow and shrink together, so an empty map means no photo
				// has been added.
				if(photoFiles.size()==0){
					AppInfo.toast.show("请填加萌图", 500);
					return;
				}
				
				content = v.et_content.getText().toString().trim();
				if(StringUtils.isEmpty(content) ){
					AppInfo.toast.show("请填写内容", 500);
					return;
				}
				
				requestAddPhotoShow(content);
				break;
			case R.id.rl_back:
				// Removes the temp images before leaving so they do not stay in storage.
				deleteTempPic();
				finish();
				break;
			default:
				break;
			}
		}
		
		/**
		 * 请求发布萌图
		 * @param content
		 */
		private void requestAddPhotoShow(String content) {

			showProDialog();
	
			String url_info = AppInfo.URL.server_url + "mobile/addContentpicBySingleFile.do";
			
			InternetConfig config_info = new InternetConfig();
			// This key must equal the one in @InjectHttp on result(), or the response is
			// not routed there.
			config_info.setKey(AppInfo.KEY_PHOTO_SHOW_ADD);
			config_info.setTimeout(20000);
			config_info.setTime(20);
			// Set before sending so that result() handles the response to this request.
			infoRequestFlag=true;
			
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("userid", AppInfo.LOGIN_INFO.get("id"));
			params.put("content", content);

			// Renames each file to newPictureUrl1, newPictureUrl2 and so on; three photos become
			// newPictureUrl1 to newPictureUrl3. The numbering follows the HashMap's iteration
			// order, not the order shown in the grid.
			HashMap<String, File> files = new HashMap<String, File>();
			int mal = 1;
			for (Iterator<Map.Entry<String, File>> iterator = photoFiles.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<String, File> entry = iterator.next();
				files.put(("newPictureUrl" + (mal++)).trim()
						.replace("\r", "").replace("\n", "").replace("\t", ""),
						entry.getValue());
			}
			
			// The session id is sent as a JSESSIONID cookie only when a login with an sid exists;
			// otherwise the form goes out with no extra header.
			if (AppInfo.LOGIN_INFO != null
					&& AppInfo.LOGIN_INFO.get("sid") != null) {
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("Cookie",
						"JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
				config_info.setHead(head);
			}
			
			// Sends the text params and the files in one multipart form; the activity is passed as
			// the receiver whose InjectHttp method gets the reply.
			FastHttpHander.ajaxForm(url_info, params, files, config_info, this);

		}
		
		/**
		 * 网络请求返回结果
		 * @param r
		 */
		@InjectHttp(AppInfo.KEY_PHOTO_SHOW_ADD)
		private void result(ResponseEntity r) {
			// Status 0 carries a body. Status 1 closes the progress box and shows 连接超时 while a
			// network is present, otherwise the no-network dialog.
			switch (r.getStatus()) {
			case 0:
				if (r.getKey() == AppInfo.KEY_PHOTO_SHOW_ADD) {  //发布萌图
					// Ignores a response that arrives when no publish is pending, for example a
					// second delivery after the first was handled.
					if (infoRequestFlag) {
						infoRequestFlag = false;
						// A body of "{}" is not parsed and shows no message; it only closes the progress box.
						if (!(r.getContentAsString()).equals("{}")) {

							System.out.println(r.getContentAsString());
							Gson gson = new Gson();
							Map<String, String> map;
							try {
								map = gson.fromJson(r.getContentAsString(),
										new TypeToken<Map<String, String>>() {
										}.getType());
							} catch (JsonSyntaxException e) {
								map = null;
							}
							// Code "0" is success: temp files are removed and the screen closes.
							// Otherwise the server message (连接超时 for a body that is no JSON) is shown
							// and the progress box is closed so the user can send again.
							if (map != null && StringUtils.isEquals("0", map.get("code"))) {
								
								AppInfo.toast.show("发布萌图成功",500);
								deleteTempPic();
								finish();
								
							}else{
								AppInfo.toast.show(map != null ? map.get("message") : "连接超时",500);
								if (proDialog != null && proDialog.isShowing()) {
									proDialog.dismiss();
								}
							}
						} else if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
					}
				}
				break;

			case 1:
				if (infoRequestFlag) {
					infoRequestFlag = false;
					if (NetUtil.isNetwork(this)) {
						AppInfo.toast.show("连接超时", 500);
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
					} else {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						showNoNetDialog();
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * 网络加载失败，显示无网络对话框
		 */
		private void showNoNetDialog() {
			new AlertDialog.Builder(this)
					.setTitle("网络错误")
					.setMessage("当前无网络连接，请联网重试")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).show();
		}

		/**
		 * Offers the gallery or the camera; both return through onActivityResult under their
		 * request codes.
		 */
		private void showDialog() {
			new AlertDialog.Builder(this).setTitle("上传图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentFromGallery = new Intent();
								intentFromGallery.setType("image/*"); // 设置文件类型
								intentFromGallery
										.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
								break;
							case 1:
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (hasSdcard()) {
									// The camera writes its picture straight to the file for the
									// current slot, the same name the cropped bitmap overwrites
									// later. Without a mounted card no output file is given, and
									// the camera branch of onActivityResult shows a warning
									// instead.
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													FILE_NAME + indexArray[img_mal]
													+ fileType)));
								}

								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
								break;
							}
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		
		private static final String FILE_NAME = "post_img_";
		
		// 判断手机是否有SD卡。
		public Boolean hasSdcard() {
			// True only for MEDIA_MOUNTED; storage that is read-only or missing counts as absent.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return true;
			} else {
				return false;
			}
		}
		
		
		@SuppressLint("NewApi") @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// This if governs the whole switch, so a cancelled pick, capture or crop changes
			// nothing; super is called in every case.
			if (resultCode != RESULT_CANCELED)

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				
				boolean isKitKat = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
				
				// Document URIs from the system picker are turned into a file path by
				// SelectImageUtil and passed on as a file URI. This branch leaves fileType as it
				// was.
				if (isKitKat && DocumentsContract.isDocumentUri(this, data.getData())) {
					String filePath = SelectImageUtil.getPath(this, data.getData());
					File tempFile = new File(filePath);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					// Copies the extension from the last dot of the path, so "/images/cat.png"
					// gives ".png" and the temp file keeps it.
					if (data.getData().getPath().lastIndexOf(".") >= 0) {
						fileType = data.getData().getPath()
								.substring(data.getData().getPath().lastIndexOf("."));
					}
					startPhotoZoom(data.getData());
					
				}
				
				break;
			case CAMERA_REQUEST_CODE:
				// img_mal has not changed since showDialog, so this is the file the camera was
				// told to fill.
				if (hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							FILE_NAME + indexArray[img_mal] + fileType);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					AppInfo.toast.show("未找到存储卡，无法存储照片！",500);
				}

				break;
			case RESULT_REQUEST_CODE:
				// When the crop returns no intent, no photo is added.
				if (data != null) {
					setImageToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * 裁剪图片方法实现
		 * 
		 * @param uri
		 */
		public void startPhotoZoom(Uri uri) {
			if (uri == null) {
				AppInfo.toast.show("The uri is not exist.", 500);
			}
			// The cropped image is requested as a bitmap in the result extras ("return-data"),
			// which setImageToView reads from the "data" key.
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
				Bitmap photo = extras.getParcelable("data");
				// The file, the grid path and the map key all use the same name, so all three
				// refer to one file on disk.
				saveBitmap2file(photo, "/" + FILE_NAME + indexArray[img_mal] + fileType);
			    Photo p = new Photo();
			    p.imgPath=Environment.getExternalStorageDirectory()+"/"+FILE_NAME + indexArray[img_mal] + fileType;
			    
			    myList.add(p);  

				adapter.notifyDataSetChanged();
				
				File file = new File(
						Environment.getExternalStorageDirectory(),
						FILE_NAME + indexArray[img_mal]
								 + fileType);
				photoFiles.put(FILE_NAME + indexArray[img_mal]
								 + fileType, file);
				// The slot advances only after a successful save, so the next photo takes the
				// following slot number; fileType goes back to .jpg for it.
				img_mal++; 
				fileType = ".jpg";
				
				// At ten photos the add control is hidden; the delete callback shows it again.
				if(myList.size()>=10){
					v.ll_add_photo.setVisibility(View.GONE);
				}

			}
		}
		
		/**
		 * Writes the bitmap as JPEG at quality 100 to the storage root path plus filename, so
		 * filename must start with "/". Returns false when the file cannot be opened, otherwise
		 * the result of compress.
		 */
		static boolean saveBitmap2file(Bitmap bmp, String filename) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			OutputStream stream = null;
			try {
				stream = new FileOutputStream(Environment
						.getExternalStorageDirectory() + filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			return bmp.compress(format, quality, stream);
		}
		
		/**
		 * 删除发帖产生的临时图片
		 */
		private void deleteTempPic() {
			
			// Scans only the top level of external storage and deletes every file whose name
			// contains post_img_, including any left by earlier posts.
			File folder = new File(Environment.getExternalStorageDirectory()
					.toString()); 
			
			File[] files = folder.listFiles();
			// listFiles gives null when the folder cannot be read; then nothing is deleted.
			if (files == null) {
				return;
			}
			
			for (int i = 0; i < files.length; i++) {
				if(files[i].isFile()&&files[i].getName().indexOf(FILE_NAME)>=0){
					files[i].delete();
				}
			}
		}
		
		/**
		 * 显示发布进度框
		 */
		private void showProDialog() {
			// Not cancelable, so it stays on screen until result() dismisses it.
			proDialog.setMessage("请稍后");
			proDialog.setCancelable(false);
			proDialog.show();
		}
		
		/**
		 * Layout views filled by the injector; clicks on the three InjectBinder fields go to
		 * click().
		 */
		class Views {
			@InjectBinder(listeners = OnClick.class, method = "click")
			ImageView iv_add_photo;
			@InjectBinder(listeners = OnClick.class, method = "click")
			RelativeLayout  rl_back, rl_right;
			LinearLayout ll_add_photo;
			TextView tv_title;
			Button btn_right;
		
			GridView gv_photos;
			EditText et_content;
			
		}
		
		/**
		 * Receives actions from the grid adapter; type 0 deletes the photo at position.
		 */
		class MyPhotoCallBack implements MainAdapter.PhotoCallBack{
			@Override
			public void callback(int position,int type) {
				switch (type) {
				case 0://删除图片
					// Removing from myList returns the Photo whose file name is the photoFiles
					// key, which keeps the list and the map in step. The file itself stays on disk
					// until deleteTempPic runs.
					photoFiles.remove(new File(myList.remove(position).imgPath).getName());
					adapter.notifyDataSetChanged();
					v.ll_add_photo.setVisibility(View.VISIBLE);
					
					// 把被删除图片的编号移到末尾，留给下一张图片使用
					for (int i = position; i < myList.size(); i++) {
						int temp=indexArray[i];
						indexArray[i]=indexArray[i+1];
						indexArray[i+1]=temp;
					}
					img_mal--;
					
					break;

				default:
					break;
				}
			}
		}

		@Override
		protected void onDestroy() {
			// 隐藏软键盘  
			Handler_Ui.hideSoftKeyboard(v.tv_title);
			super.onDestroy();
		}
		
}

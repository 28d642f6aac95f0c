/*
 * Shows and edits the signed-in user's profile. Each resume posts the user id to getUserDetail.do;
 * the reply is re-posted on the EventBus, and onEventMainThread fills in the avatar, name, VIP
 * level and masked phone and email. The submit label sends the edited name to editUserName.do and
 * closes the screen on success. Tapping the avatar leads through a gallery or camera pick to a
 * 320×320 square crop. The cropped bitmap is then shown, saved as user.jpg on external storage and
 * uploaded to editUserImg.do, and the reply is handled in result. The session cookie and user id
 * come from the shared AppInfo.LOGIN_INFO map, which successful updates write back into.
 */
package com.garteno.sdgb.view.activity.myCenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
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
import com.garteno.sdgb.entity.center.PersonInfoBean;
import com.garteno.sdgb.entity.event.RequestEntityFragmentEntity;
import com.garteno.sdgb.utils.CircleImageView;
import com.garteno.sdgb.utils.DialogUtil;
import com.garteno.sdgb.utils.SelectImageUtil;
import com.garteno.sdgb.utils.common.util.StringUtils;
import com.garteno.sdgb.verndor.AppInfo;
import com.garteno.sdgb.view.activity.BaseActivity;
import com.garteno.shenghuo.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.ac_personal)
public class PersonalActivity extends BaseActivity {

    /**
     * Default bus instance. The activity subscribes only between onResume and onPause, so HTTP
     * replies re-posted here reach onEventMainThread only while the screen is resumed.
     */
    EventBus eventBus = EventBus.getDefault();
    @InjectAll
    Views v;

    private Context context;
    /**
     * Dialog entries are in a fixed order: index 0 picks a local image and index 1 takes a photo,
     * matching the which cases in showDialog.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};

    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * The request codes must stay distinct so onActivityResult can tell a gallery pick (0), a
     * camera shot (1) and a finished crop (2) apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Besides displaying the avatar, this view holds the cropped bitmap that uplodaImageIcon reads
     * back for upload.
     */
    private CircleImageView circleImageView;

    /**
     * Holds a file extension including its dot. It starts as .JPEG and is replaced only when a
     * non-document gallery URI path contains a dot.
     */
    private String fileType= ".JPEG";

    /**
     * Uses the injected v holder, and turns the header's right-hand label into the submit button
     * that click routes to updateUserInfo.
     */
    @InjectInit
    private void init() {
        circleImageView = (CircleImageView) findViewById(R.id.iv_1);
        circleImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        v.tv_title.setText("个人资料");
        v.tv_loginstate.setVisibility(View.VISIBLE);
        v.tv_loginstate.setText("提交");
    }

    private void initData() {
        DialogUtil.showLoading(this);
        String url_info = AppInfo.URL.server_url + "mobile/getUserDetail.do";
        InternetConfig config_info = new InternetConfig();
        // The key tags the request so the callback and onEventMainThread can tell this reply apart
        // from the name-update reply, which goes through the same handlers.
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_INFO);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        // 设置sessionid
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            // The session id is sent as a JSESSIONID cookie only when LOGIN_INFO holds a sid;
            // otherwise no header is set.
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Without a stored user id, the parameter map is replaced by null rather than sent empty.
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        } else {
            params = null;
        }
        // The callback does not touch views itself. It wraps a usable response in an event and
        // posts it, leaving parsing to onEventMainThread.
        FastHttpHander.ajax(url_info, params, config_info,new AjaxTimeCallBack() {
            // Counts calls to getIsContinue: the first call returns true and increments the count,
            // and each later call returns false.
            int count = 0;
            @Override
            public void callBack(ResponseEntity status) {
                DialogUtil.dismissLoading();
                // Status 1 is treated as failure and only shows a toast; any other status is
                // forwarded when its key matches.
                if (status.getStatus() == 1) {
                    AppInfo.toast.show("请求失败", 500);
                } else {
                    switch (status.getKey()) {
                        case AppInfo.KEY.KEY_MyCENTER_INFO:
                            RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                            requestEntityFragmentEntity.setResponseEntity(status);
                            eventBus.post(requestEntityFragmentEntity);
                            break;
                    }
                }
            }
            @Override
            public boolean getIsContinue() {
                if (count > 0) {
                    return false;
                } else {
                    count++;
                    return true;
                }
            }
        });
    }

    /**
     * Receives both the profile reply and the name-update reply. Each branch checks the response
     * key, and a body of exactly "{}" is skipped without any message.
     */
    public void onEventMainThread(RequestEntityFragmentEntity requestEntityFragmentEntity) {
        DialogUtil.dismissLoading();
        if (requestEntityFragmentEntity.getResponseEntity().getStatus() == 0) {
            Gson gson = new Gson();
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_INFO) {
                if (requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                } else {
                    // The parsed bean is stored in the shared AppInfo.personInfoBean, not in a
                    // field of this activity.
                    AppInfo.personInfoBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), PersonInfoBean.class);
                    if (AppInfo.personInfoBean != null) {
                        if(!StringUtils.isEmpty(AppInfo.personInfoBean.getAvatar_url())) {
                            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + AppInfo.personInfoBean.getAvatar_url(), circleImageView, AppInfo.displayOptionH);
                        }else if(AppInfo.LOGIN_INFO.get("avatar_url")!=null&&AppInfo.LOGIN_INFO.get("avatar_url").contains("file:///")){
                            AppInfo.imageLoader.displayImage(AppInfo.LOGIN_INFO.get("avatar_url"), circleImageView, AppInfo.displayOptionH);
                        }
                        System.out.print(AppInfo.URL.server_url + AppInfo.personInfoBean.getAvatar_url());
                        v.tv_name.setText(AppInfo.personInfoBean.getUsername() + "");
                        // Places the cursor after the loaded name so editing starts at its end.
                        v.tv_name.setSelection(v.tv_name.length());
                        // A null level shows the zero-level text; otherwise, for example, level 3
                        // becomes "VIP3级".
                        v.textView2.setText(AppInfo.personInfoBean.getLevel() == null ? "VIP零级" : "VIP" + AppInfo.personInfoBean.getLevel() + "级");
                        // Phones longer than four characters keep all but the last four, so
                        // "12345678901" shows as "1234567****". Null or shorter values are shown
                        // unchanged.
                        if (AppInfo.personInfoBean.getPhone() != null && AppInfo.personInfoBean.getPhone().length() > 4) {
                            v.TextView07.setText(AppInfo.personInfoBean.getPhone().substring(0, AppInfo.personInfoBean.getPhone().length() - 4) + "****");
                        } else {
                            v.TextView07.setText(AppInfo.personInfoBean.getPhone());
                        }
                        if (AppInfo.personInfoBean.getEmail() != null && AppInfo.personInfoBean.getEmail().length() > 4) {
                            v.TextView02.setText("****" + AppInfo.personInfoBean.getEmail().substring(4, AppInfo.personInfoBean.getEmail().length()));
                        } else {
                            v.TextView02.setText(AppInfo.personInfoBean.getEmail());
                        }
                    }
                }
            }
            if (requestEntityFragmentEntity.getResponseEntity().getKey() == AppInfo.KEY.KEY_MyCENTER_UPDATE_USER_INFO) {
                if (requestEntityFragmentEntity.getResponseEntity().getContentAsString().equals("{}")) {
                } else {
                    CommonBackBean commonBackBean = gson.fromJson(requestEntityFragmentEntity.getResponseEntity().getContentAsString(), CommonBackBean.class);
                    // Code "0" means success: the name in the edit field is copied into LOGIN_INFO
                    // and the activity closes. Any other code shows the server's message.
                    if (commonBackBean.getCode().equals("0")) {
                        AppInfo.toast.show("修改成功", 500);
                        AppInfo.LOGIN_INFO.put("username",v.tv_name.getText().toString());
                        finish();
                    } else {
                        AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
                    }
                }
            }
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_changephone:
                PersonalActivity.this.startActivity(new Intent(PersonalActivity.this, ChangePhoneActivity.class));
                break;
            case R.id.rl_mail:
                PersonalActivity.this.startActivity(new Intent(PersonalActivity.this, ChangeEmailActivity.class));
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_loginstate:
                // Hides the keyboard, then submits the edited name.
                Handler_Ui.hideSoftKeyboard(v.tv_loginstate);
                updateUserInfo();
                break;
        }
    }

    private void updateUserInfo() {
        // Only an empty name is rejected; a name of spaces passes this check.
        if (v.tv_name.getText().toString().length() == 0) {
            AppInfo.toast.show("请输入用户名称", 500);
        } else {
            String url_info = AppInfo.URL.server_url + "mobile/editUserName.do";
            InternetConfig config_info = new InternetConfig();
            config_info.setKey(AppInfo.KEY.KEY_MyCENTER_UPDATE_USER_INFO);
            config_info.setTimeout(20000);
            config_info.setTime(20);
            // 设置sessionid
            if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
                HashMap<String, Object> head = new HashMap<String, Object>();
                head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
                config_info.setHead(head);
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
            params.put("username", v.tv_name.getText().toString());
            // The loading dialog appears only after validation. On success it is dismissed by
            // onEventMainThread, and on failure here in the callback.
            DialogUtil.showLoading(this);
            FastHttpHander.ajax(url_info, params, config_info,new AjaxTimeCallBack() {
                int count = 0;

                @Override
                public void callBack(ResponseEntity status) {
                    if (status.getStatus() == 1) {
                        AppInfo.toast.show("请求失败", 500);
                        DialogUtil.dismissLoading();
                    } else {
                        switch (status.getKey()) {
                            case AppInfo.KEY.KEY_MyCENTER_UPDATE_USER_INFO:
                                RequestEntityFragmentEntity requestEntityFragmentEntity = new RequestEntityFragmentEntity();
                                requestEntityFragmentEntity.setResponseEntity(status);
                                eventBus.post(requestEntityFragmentEntity);
                                break;
                        }
                    }
                }

                @Override
                public boolean getIsContinue() {
                    if (count > 0) {
                        return false;
                    } else {
                        count++;
                        return true;
                    }
                }
            });
        }
    }

    /**
     * Handler for int events on the bus; it does nothing.
     */
    public void onEvent(int caseInt) {
    }

    @Override
    public void onResume() {
        // Registers before initData so the reply's event has a subscriber. Because this runs on
        // every resume, coming back from the phone or email screens reloads the profile.
        eventBus.register(this);
        initData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        Handler_Ui.hideSoftKeyboard(v.tv_name);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * Item taps are dispatched by index into items. The camera branch adds an output file only
     * when external storage is mounted, and onActivityResult later reads that same file.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                            case 1:

                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (hasSdcard()) {

                                    // The camera writes its photo to faceImage.jpg in the external
                                    // storage root, which the CAMERA_REQUEST_CODE branch then
                                    // crops.
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment
                                                    .getExternalStorageDirectory(),
                                                    IMAGE_FILE_NAME)));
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

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling, but super is still called for every result.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // 判断手机系统版本号
                    boolean isKitKat;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 4.4及以上系统使用这个方法处理图片
                        isKitKat = true;
                    } else {
                        isKitKat = false;
                    }
                    // On KitKat and later, a document-provider URI is turned into a file path by
                    // SelectImageUtil.getPath and cropped as a file URI; other URIs go to the
                    // cropper as they are.
                    if(isKitKat && DocumentsContract.isDocumentUri(this, data.getData())){

                        String filePath = SelectImageUtil.getPath(this,
                                data.getData());
                        File tempFile = new File(filePath);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        // 获得文件后缀
                        if (data.getData().getPath().lastIndexOf(".") >= 0 ) {
                            // Takes the extension with its dot; for example, the path
                            // /images/pic.png gives ".png".
                            fileType = data.getData().getPath().substring(data.getData().getPath().lastIndexOf("."));
                        }
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // Storage is checked again because the camera output file was named only if
                    // storage was mounted when the dialog item was tapped.
                    if (hasSdcard()) {
                        File tempFile = new File(
                                Environment.getExternalStorageDirectory(),
                                IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        AppInfo.toast.show("未找到存储卡，无法存储照片！", 500);
                    }
                    break;
                // The crop result carries the bitmap in its extras because startPhotoZoom sets
                // return-data.
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the system crop action with a 1:1 ratio and a 320×320 output. With return-data
     * true, the bitmap comes back in the result intent under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            AppInfo.toast.show("The uri is not exist.", 500);
        }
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
     * @param data
     */
    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // "data" is the extra under which the cropper returns the bitmap.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            circleImageView.setImageDrawable(drawable);
            // The upload reads the bitmap back from circleImageView, so the drawable must be set
            // first, as it is on the line above.
            uplodaImageIcon();
        }
    }

    /**
     * Bound by the annotation to replies carrying the upload key; uplodaImageIcon passes this
     * activity as the callback target. Non-zero statuses are ignored.
     */
    @InjectHttp(AppInfo.KEY.KEY_MyCENTER_UPLOAD_USERIMG)
    private void result(ResponseEntity response){
        switch (response.getStatus()) {
            case 0:
                if (response.getKey() == AppInfo.KEY.KEY_MyCENTER_UPLOAD_USERIMG) {
                    if (response.getContentAsString().equals("{}")) {
                    } else {
                        Gson gson = new Gson();
                        CommonBackBean commonBackBean = gson.fromJson(response.getContentAsString(),CommonBackBean.class);
                        if(commonBackBean.getCode().equals("0")) {
                            AppInfo.toast.show("个人头像修改成功", 500);
                            // The server's image path is stored in LOGIN_INFO, then shown with
                            // server_url prefixed, the same way onEventMainThread loads a server
                            // avatar.
                            AppInfo.LOGIN_INFO.put("avatar_url", commonBackBean.getImg());
                            AppInfo.imageLoader.displayImage(AppInfo.URL.server_url + AppInfo.LOGIN_INFO.get("avatar_url"), circleImageView, AppInfo.displayOptionH);
                        }else{
                            AppInfo.toast.show("" + commonBackBean.getMessage(), 500);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uplodaImageIcon(){
        String url_info = AppInfo.URL.server_url + "mobile/editUserImg.do";
        InternetConfig config_info = new InternetConfig();
        config_info.setKey(AppInfo.KEY.KEY_MyCENTER_UPLOAD_USERIMG);
        config_info.setTimeout(20000);
        config_info.setTime(20);
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("sid") != null) {
            HashMap<String, Object> head = new HashMap<String, Object>();
            head.put("Cookie", "JSESSIONID=" + AppInfo.LOGIN_INFO.get("sid").toString());
            config_info.setHead(head);
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (AppInfo.LOGIN_INFO != null && AppInfo.LOGIN_INFO.get("id") != null) {
            params.put("userid", AppInfo.LOGIN_INFO.get("id"));
        } else {
            params = null;
        }
        HashMap<String, File> files = new HashMap<String, File>();
        // The cast relies on setImageToView having just set a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) circleImageView.getDrawable();
        Bitmap bm = drawable.getBitmap();
        // Writes the bitmap as JPEG at quality 100 to user.jpg in the external storage root. The
        // same path is then rebuilt as the upload file under the field name pictureUrl.
        saveBitmap2file(bm,"/user.jpg");
        File file = new File(Environment.getExternalStorageDirectory()+"/user.jpg");
        files.put("pictureUrl", file);
        // Passing this lets the framework deliver the reply to the @InjectHttp method result.
        FastHttpHander.ajaxForm(url_info, params, files, config_info, this);
    }

    /**
     * 返回值是否有SDCARD
     * @return
     */
    public Boolean hasSdcard(){
        // Only the fully mounted state counts; read-only or absent storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The filename is appended directly to the storage path, so it needs its leading slash:
     * "/user.jpg" gives <storage>/user.jpg. Returns false if the file cannot be opened, otherwise
     * the result of compress.
     */
    static boolean saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(Environment.getExternalStorageDirectory()+filename);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        return bmp.compress(format, quality, stream);
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_back;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_changephone;
        @InjectBinder(listeners = OnClick.class, method = "click")
        RelativeLayout rl_mail;
        EditText tv_name;
        TextView textView2,TextView02,TextView07,tv_title;
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView tv_loginstate;
    }
}

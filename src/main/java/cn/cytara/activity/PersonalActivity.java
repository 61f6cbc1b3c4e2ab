/*
 * Shows the signed-in user's profile and lets the user edit it before sending it to the server.
 * Fields are filled from the shared Contact.userLoginBean, and each editor reports back through
 * onActivityResult, matched on request code. Name and email come from EditActivity, sex from
 * SelectActivity, address from SelectAdrActivity and the birth date from an in-place dialog. A new
 * avatar goes through camera or gallery, then the system crop screen, then QiniuUpload, which
 * needs the upload token fetched in initDatas. Tapping the header's right button sends the
 * non-empty fields; a reply with code 1 copies them into userLoginBean and closes the screen.
 */
package cn.cytara.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.QiniuUserTokenBean;
import cn.cytara.dialog.PermissionDialog;
import cn.cytara.utils.Contact;
import cn.cytara.utils.GlideRoundTransform;
import cn.cytara.utils.QiniuUpload;
import cn.cytara.view.DateTimePickDialog;

import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 个人资料
 * showAtLocation(View parent, int gravity, int x, int y) :
 * parent:parent 用来获取windowToken的view（也就是个锚点）
 * gravity:第二个参数用来设置窗口的显示位置
 * x:窗口相对于parent的x轴坐标 正值在右边，负值在左边
 * y:窗口相对于parent的y轴坐标 正值在下边，负值在上边
 * Gravity.NO_GRAVITY:可以让x,y不受关联窗口影响
 */
public class PersonalActivity extends BaseActivity implements PermissionDialog.PermissionListener {
    /**
     * Value 0 serves two roles: it is the second argument to sendParams for the token request, and
     * it is the request code for the storage permission request that onRequestPermissionsResult
     * matches on.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Request codes. SELECTSEX, EDITNAME and EDITEMAIL are also passed to the child screen as the
     * "code" extra, and onActivityResult accepts a result only when the result code equals the
     * request code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1000;
    private static final int REQUEST_C_IMAGE = 1001;
    private static final int SET_PHOTO = 1003;
    private static final int SELECTSEX = 1004;
    private static final int EDITNAME = 1005;
    private static final int EDITEMAIL = 1006;
    /**
     * Assigned in initDatas and used in onClick to recheck both storage permissions on every
     * avatar tap.
     */
    private PackageManager pkgManager; //用来检测权限
    private boolean sdCardWritePermission;//写的权限
    private boolean sdCardReadPermission; //读的权限
    private PermissionDialog permissionDialog;
    /**
     * Stays null until the token response has been handled; while it is null, a finished crop is
     * not uploaded at all.
     */
    private QiniuUserTokenBean qiniuUserTokenBean;
    private Button btnCam, btnCh, btnCancel;
    private Message msg;
    private PopupWindow choosePhotoWindow;
    private RelativeLayout rlAvatar, rlUserName, rlUserSex, rlUserBrith, rlUserAdr, rlUserEmail;
    private ImageView ivAvatar;
    private TextView tvPhone, tvUserName, tvUserSex, tvUserBrith, tvUserAdr, tvUserEmail;
    /**
     * Full-size camera output path, set when the camera button is tapped and read again when the
     * REQUEST_C_IMAGE result arrives.
     */
    private String camePath;
    private CommonBean commonBean;
    private DateTimePickDialog dateTimePickDialog;
    /**
     * Fixed output path of the crop, and the file that is uploaded once the crop succeeds.
     */
    private String fileAvatar;
    /**
     * URL of the uploaded avatar. While it is empty, the avatar is neither sent on save nor copied
     * into userLoginBean.
     */
    private String avatar;
    private List<String> listSexs;
    /**
     * Index into listSexs returned by SelectActivity.
     */
    private int pos;
    /**
     * Raw JSON strings returned by the address picker; each is expected to carry a "name" key.
     */
    private String area, city;
    private JSONObject areajsonObject, cityjsonObject;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal);
    }

    @Override
    public void initViews() {
        rlAvatar = findViewById(R.id.rlAvatar);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvPhone = findViewById(R.id.tvPhone);
        rlUserName = findViewById(R.id.rlUserName);
        tvUserName = findViewById(R.id.tvUserName);
        rlUserSex = findViewById(R.id.rlUserSex);
        tvUserSex = findViewById(R.id.tvUserSex);
        rlUserBrith = findViewById(R.id.rlUserBrith);
        tvUserBrith = findViewById(R.id.tvUserBrith);
        rlUserAdr = findViewById(R.id.rlUserAdr);
        tvUserAdr = findViewById(R.id.tvUserAdr);
        rlUserEmail = findViewById(R.id.rlUserEmail);
        tvUserEmail = findViewById(R.id.tvUserEmail);
        // btnCam, btnCh and btnCancel are assigned only here, and setListener dereferences them,
        // so the popup must be built before listeners are attached.
        initChooseWindow();
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("个人资料");
        includeHeader.setRight("保存");
        includeHeader.setRightVisible(View.VISIBLE);
        // The token reply reaches onSuccess as a QiniuUserTokenBean and is stored through handler
        // message 1.
        Call<QiniuUserTokenBean> call = apiAskService.qiniuUserToken(Contact.baseBean.getData().getAppKey());
        pkgManager = getPackageManager();
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setPermissionListener(this);
        permissionDialog.setTvContent("请先允许文件存储权限");
        sendParams(call, REQUEST_PERMISSION);
        // Order matters: index 0 is "男" and index 1 is "女", and the position returned by
        // SelectActivity is read against this list.
        listSexs = new ArrayList<>();
        listSexs.add("男");
        listSexs.add("女");
        // Fills the views from the cached login data, so edits start from the current values.
        setUserInfo();
    }

    private void setUserInfo() {
        // Each field is set only when the cached value is non-empty; otherwise the layout's own
        // text stays.
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getAvatar())) {
            Glide.with(this)
                    .load(Contact.userLoginBean.getData().getAvatar())
                    .placeholder(R.mipmap.ico_defalut_avatar)
                    .error(R.mipmap.ico_defalut_avatar)
                    .transform(new GlideRoundTransform(this, 100))
                    .into(ivAvatar);
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getPhone())) {
            tvPhone.setText(Contact.userLoginBean.getData().getPhone());
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getName())) {
            tvUserName.setText(Contact.userLoginBean.getData().getName());
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getEmail())) {
            tvUserEmail.setText(Contact.userLoginBean.getData().getEmail());
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getSex())) {
            // The server form is "M" or "F". Any value other than "M" shows "女", so both "F" and
            // "X" display as female.
            if (Contact.userLoginBean.getData().getSex().equals("M")) {
                tvUserSex.setText("男");
            } else {
                tvUserSex.setText("女");
            }
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getBrith())) {
            tvUserBrith.setText(Contact.userLoginBean.getData().getBrith());
        }
        if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getAddress())) {
            tvUserAdr.setText(Contact.userLoginBean.getData().getAddress());
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // All clicks go to onClick, which dispatches on the view id.
        rlUserBrith.setOnClickListener(this);
        rlUserAdr.setOnClickListener(this);
        rlAvatar.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCam.setOnClickListener(this);
        btnCh.setOnClickListener(this);
        rlUserSex.setOnClickListener(this);
        rlUserName.setOnClickListener(this);
        rlUserEmail.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //处理结果
        // The address picker uses 10006 as both request and result code.
        if (requestCode == 10006 && resultCode == 10006) { // 地址选择结果
            if (data != null) {
                // Cleared first so that objects from an earlier pick are not reused when this
                // result has no area.
                areajsonObject = null;
                cityjsonObject = null;
                area = data.getStringExtra("area");
                city = data.getStringExtra("city");

                if (!StringUtils.isEmpty(area)) {
                    try {
                        // The city is appended only after an area with a "name" has been shown.
                        // For example, area {"name":"A"} with city {"name":"B"} gives "AB", while
                        // an area without "name" leaves the text unchanged.
                        areajsonObject = new JSONObject(area);
                        if (areajsonObject.has("name")) {
                            tvUserAdr.setText(areajsonObject.getString("name"));

                            if (!StringUtils.isEmpty(city)) {
                                cityjsonObject = new JSONObject(city);

                                if (cityjsonObject.has("name")) {
                                    tvUserAdr.append(cityjsonObject.getString("name"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // The picked image URI is resolved to a file path through the MediaStore DATA column,
            // and that path is handed to cropPicture.
            if (data != null && data != null) {
                Uri uri = data.getData(); //选中文件的uri
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // When no row comes back, no crop is started.
                if (null != cursor && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String imgPath = cursor.getString(columnIndex);  //图片在的SD卡中的绝对路径
                    cropPicture(imgPath);
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (requestCode == SET_PHOTO && resultCode == RESULT_OK) { // 裁剪结果，上传头像
            try {
                // The object key combines the current time in milliseconds, the user id and
                // "avatar.png", so successive uploads use different names.
                String name = System.currentTimeMillis() + Contact.userLoginBean.getData().getId() + "avatar" + ".png";
                // show() runs before the upload starts. The resulting URL is taken in onComplete,
                // and a failure ends in onFail.
                if (qiniuUserTokenBean != null && qiniuUserTokenBean.getUptoken() != null) {
                    show();
                    QiniuUpload.UploadImages(fileAvatar, name, qiniuUserTokenBean.getUptoken(), this, upCompletionHandler);
                }
            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_C_IMAGE && resultCode == RESULT_OK) {
            // The camera wrote its photo to camePath, and that photo now goes through the same
            // crop step as a gallery pick.
            cropPicture(camePath);
        } else if (requestCode == SELECTSEX && resultCode == SELECTSEX) {
            if (data != null) {
                // If the extra is missing, the position defaults to 0, which is "男".
                pos = data.getIntExtra("position", 0);
                tvUserSex.setText(listSexs.get(pos));
            }
        } else if (requestCode == EDITNAME && resultCode == EDITNAME) {
            if (data != null) {
                tvUserName.setText(data.getStringExtra("content"));
            }
        } else if (requestCode == EDITEMAIL && resultCode == EDITEMAIL) {
            if (data != null) {
                tvUserEmail.setText(data.getStringExtra("content"));
            }
        }
    }

    /**
     * 裁剪。
     *
     * @param path
     */
    public void cropPicture(String path) {
        // The parent folder of the source file is created if it does not exist.
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Every crop writes to this same fixed file, so it overwrites the previous one.
        fileAvatar = Environment.getExternalStorageDirectory() + "/cytara/avatar.png";
        File cropfile = new File(fileAvatar);
        if (!cropfile.getParentFile().exists()) {
            cropfile.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri;
        Uri outputUri;
        // From Android N on, the input is shared as a FileProvider content URI with a read grant;
        // the output is a file URI in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.selredex.activity.fileprovider", file);
            outputUri = Uri.fromFile(new File(fileAvatar));
        } else {
            uri = Uri.fromFile(file);
            outputUri = Uri.fromFile(new File(fileAvatar));
        }
        intent.setDataAndType(uri, "image/*"); //设置数据及类型
        // 设置图片的可缩放、宽高比等属性
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 and an output of 300×300 pixels give a square avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Asks the crop screen to encode the file at fileAvatar as JPEG.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // The result arrives as SET_PHOTO, which starts the upload.
        startActivityForResult(intent, SET_PHOTO); //启动请求
    }

    private void initChooseWindow() {
        // The popup fills the whole screen and takes focus, so it covers the page while open.
        final View moreView = getLayoutInflater().inflate(R.layout.choose_photo, null, false);
        choosePhotoWindow = new PopupWindow(moreView);
        choosePhotoWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        choosePhotoWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        choosePhotoWindow.setFocusable(true);
        // A touch that reaches the root view, outside the buttons, closes the window. Returning
        // false leaves the event unconsumed.
        moreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                choosePhotoWindow.dismiss();
                return false;
            }
        });
        btnCam = moreView.findViewById(R.id.btnCam);
        btnCh = moreView.findViewById(R.id.btnCh);
        btnCancel = moreView.findViewById(R.id.btnCancel);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A new Message is needed each time, because a message cannot be sent again once it is
        // queued.
        msg = new Message();
        // Routing by body type: a token becomes message 1 and a CommonBean becomes message 2. Any
        // other body keeps what at 0, which no case handles.
        if (response.body() instanceof QiniuUserTokenBean) {
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * The Handler is created while the activity object is being built, so it uses that thread's
     * looper, and updates to fields and the UI run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    qiniuUserTokenBean = (QiniuUserTokenBean) msg.obj;
                    break;
                case 2:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(PersonalActivity.this, commonBean.getMsg());
                        // Code 1 means the save succeeded: the cached login data is updated and
                        // the screen closes. Any other code only shows the server message.
                        if (commonBean.getCode() == 1) {
                            setUserLogin();
                            finish();
                        }
                    }
                    break;
            }

        }
    };

    private void setUserLogin() {
        // Uses the same field mapping as onHeaderRight, so the cached user matches what was just
        // sent. Empty fields keep their old cached values.
        if (!StringUtils.isEmpty(avatar)) {
            Contact.userLoginBean.getData().setAvatar(avatar);
        }
        if (!StringUtils.isEmpty(tvUserEmail.getText().toString())) {
            Contact.userLoginBean.getData().setEmail(tvUserEmail.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserName.getText().toString())) {
            Contact.userLoginBean.getData().setName(tvUserName.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserSex.getText().toString())) {
            // Any non-empty text other than "男" is stored as "F".
            if (tvUserSex.getText().toString().equals("男")) {
                Contact.userLoginBean.getData().setSex("M");
            } else {
                Contact.userLoginBean.getData().setSex("F");
            }
        }
        if (!StringUtils.isEmpty(tvUserBrith.getText().toString())) {
            Contact.userLoginBean.getData().setBrith(tvUserBrith.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserAdr.getText().toString())) {
            Contact.userLoginBean.getData().setAddress(tvUserAdr.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAvatar:
                sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                sdCardReadPermission = pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                // Below Android M, permissions are granted at install time, so no request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!sdCardWritePermission || !sdCardReadPermission) {
                        requestPermission();
                        return;
                    }
                }
                if (choosePhotoWindow != null) {
                    // Shown at the bottom of the screen, anchored to the tapped row.
                    choosePhotoWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.rlUserEmail: //用户邮箱
                Intent emailIntent = new Intent(this, EditActivity.class);
                emailIntent.putExtra("title", "请输入邮箱");
                emailIntent.putExtra("content", tvUserEmail.getText().toString());
                // The editor is expected to return this code as its result code; otherwise
                // onActivityResult ignores the reply.
                emailIntent.putExtra("code", EDITEMAIL);
                Jump(emailIntent, EDITEMAIL);
                break;
            case R.id.rlUserName: //用户名称
                Intent nameIntent = new Intent(this, EditActivity.class);
                nameIntent.putExtra("title", "请输入名称");
                nameIntent.putExtra("content", tvUserName.getText().toString());
                nameIntent.putExtra("code", EDITNAME);
                Jump(nameIntent, EDITNAME);
                break;
            case R.id.rlUserSex: //用户性别
                Intent sexIntent = new Intent(this, SelectActivity.class);
                sexIntent.putExtra("title", "选择性别");
                sexIntent.putExtra("code", SELECTSEX);
                // The cast holds because listSexs is created as an ArrayList in initDatas.
                sexIntent.putStringArrayListExtra("selects", (ArrayList<String>) listSexs);
                Jump(sexIntent, SELECTSEX);
                break;
            case R.id.rlUserBrith: //出生日期选择
                // The dialog opens on the current birth date, or on 1990-1-1 when none is set.
                if (!StringUtils.isEmpty(tvUserBrith.getText().toString())) {
                    dateTimePickDialog = new DateTimePickDialog(this, tvUserBrith.getText().toString());
                } else {
                    dateTimePickDialog = new DateTimePickDialog(this, "1990-1-1");
                }
                dateTimePickDialog.setTimePicker(8);
                dateTimePickDialog.dateTimePicKDialog(tvUserBrith);
                break;
            case R.id.rlUserAdr: //地址
                // Request code 10006 matches the address branch of onActivityResult.
                intent = new Intent(this, SelectAdrActivity.class);
                Jump(intent, 10006);
                break;
            case R.id.btnCam:
                // The camera writes the full-size picture to a fixed path, which is overwritten on
                // each capture.
                camePath = Environment.getExternalStorageDirectory() + "/cytara/avatarbig.png";
                File cameraFile = new File(camePath);
                if (!cameraFile.getParentFile().exists()) {
                    cameraFile.getParentFile().mkdirs();
                }
                Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //调用系统相机
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    camIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From Android N on, the camera receives a FileProvider content URI, because
                    // file URIs cannot be passed to another app.
                    imageUri = FileProvider.getUriForFile(PersonalActivity.this, "com.selredex.activity.fileprovider", cameraFile);
                    camIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)); //MediaStore.EXTRA_OUTPUT参数不设置时,系统会自动生成一个URI,但是只会返回一个缩略图,返回的intent中可通过getParcelableExtra("data")获取bitmap;
                }
                // If no camera app exists, the exception is swallowed and the popup still closes.
                try {
                    startActivityForResult(camIntent, REQUEST_C_IMAGE); // 照相
                } catch (ActivityNotFoundException e) {
                }
                if (choosePhotoWindow != null) {
                    choosePhotoWindow.dismiss();
                }
                break;
            case R.id.btnCh:
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, REQUEST_CODE_PICK_IMAGE);// 选择图片
                if (choosePhotoWindow != null) {
                    choosePhotoWindow.dismiss();
                }
                break;
            case R.id.btnCancel:
                if (choosePhotoWindow != null) {
                    choosePhotoWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onComplete(String imageurl) {
        // Kept so that the next save sends the new avatar and copies it into userLoginBean.
        avatar = imageurl;
        Glide.with(this)
                .load(imageurl)
                .placeholder(R.mipmap.ico_defalut_avatar)
                .error(R.mipmap.ico_defalut_avatar)
                .transform(new GlideRoundTransform(this, 100))
                .into(ivAvatar);
    }

    @Override
    public void onFail() {
        // avatar keeps its previous value, so a save after a failed upload does not change the
        // picture.
        ToastUtils.show(this, "图片上传失败，请重新上传");
    }

    @Override
    public void onHeaderRight() {
        // A new map is built for each save, and empty fields are left out of the request.
        params = new HashMap<>();
        if (!StringUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (!StringUtils.isEmpty(tvUserEmail.getText().toString())) {
            params.put("email", tvUserEmail.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserName.getText().toString())) {
            params.put("name", tvUserName.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserSex.getText().toString())) {
            if (tvUserSex.getText().toString().equals("男")) {
                params.put("sex", "M");
            } else {
                params.put("sex", "F");
            }
        }
        if (!StringUtils.isEmpty(tvUserBrith.getText().toString())) {
            params.put("brith", tvUserBrith.getText().toString());
        }
        if (!StringUtils.isEmpty(tvUserAdr.getText().toString())) {
            params.put("address", tvUserAdr.getText().toString());
        }
        Call<CommonBean> call = apiAskService.userUpdate(Contact.baseBean.getData().getAppKey(), params);
        // The reply reaches onSuccess as a CommonBean and is handled as message 2.
        sendParams(call, 1);
    }

    private void requestPermission() {
        // The dialog explains the need first; its goEmpower callback then asks the system.
        permissionDialog.show();
    }

    @Override
    public void goEmpower() {
        // Uses code REQUEST_PERMISSION, the value onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both permissions must be granted. On success nothing else happens, and the user taps
            // the avatar again to open the chooser.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // 允许读写权限
            } else {
                ToastUtils.show(this, "授权失败");
            }
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Lets the user create or edit a profile: nickname, birthday, sex, height, weight, body-fat rate,
 * hip, bust and waist sizes, and an avatar. onCreate binds the rows, then loadUserInfo fills the
 * shared user entity from the cached user, or from defaults for a new user. Each row's picker
 * writes straight into that entity and refreshes the row text. The avatar goes from camera or
 * gallery, through a permission check, into a crop activity whose output file is remembered in
 * mUriPath. Confirm either uploads the cropped picture and then posts the profile, or posts the
 * profile directly. On success the entity is cached and the screen moves on according to isWX and
 * isNewUser.
 */
package com.jalroto.underwear.ui.me;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.alberia.bleinteraction.utils.LogUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.CommonConstants;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.DateUtil;
import com.jalroto.underwear.utils.ImageUtils;
import com.jalroto.underwear.utils.MyBitMapUtil;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.BottomSelectDialog;
import com.jalroto.underwear.view.CommonItemView;
import com.jalroto.underwear.view.LoadingPager;
import com.jalroto.underwear.view.SelectPicPopupWindow;
import com.jalroto.underwear.view.TopbarView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Activity that is its own click listener for every editable row, the avatar and the confirm
 * button. All edits go into the user field, and that field is what gets posted and cached.
 */
public class EditUserInfoAct extends BaseAct implements View.OnClickListener {

    private final String TAG = EditUserInfoAct.class.getSimpleName();

    private TopbarView topbar;
    private CommonItemView nickItem, birItem, sexItem;
    private CommonItemView weightItem, heightItem;
    private CommonItemView tunItem, tizhiItem, xiongItem, yaoItem;
    private View otherLayer;
    /**
     * Birthday as a "yyyy-MM-dd" string. loadUserInfo sets it from user.birthday and
     * setBirthdayByDate replaces it. doRequestNewOrEdit refuses to submit while it is empty and
     * sends this string, not the millisecond value.
     */
    private String uploadBirthday;//用于上传时间的
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     * They must stay distinct.
     */
    private static final int CODE_GALLERY_REQUEST = 1001;
    private static final int CODE_CAMERA_REQUEST = 1002;
    private static final int CODE_RESULT_REQUEST = 1003;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to decide whether camera
     * capture or gallery picking resumes after the system dialog.
     */
    private final int PERMISSION_READ_AND_CAMERA = 0;
    private final int PERMISSION_READ = 1;

    /**
     * Pixel size the crop activity is asked to produce. Both sides are 480, which matches the 1:1
     * aspect passed in cropRawPhoto.
     */
    private static int output_X = 480;
    private static int output_Y = 480;

    private ImageView avatarIv;
    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
    /**
     * The camera writes to this fixed name in external storage, so each capture overwrites the
     * previous one. Crop outputs get a timestamp prefix added to CROP_IMAGE_FILE_NAME instead.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";//镜头拍到的照片
    private static final String CROP_IMAGE_FILE_NAME = "bala_crop.jpg";//裁剪完生成的文件

    /**
     * Local path of the cropped avatar, set only when a crop returns. An empty value tells
     * editUserInfo to skip the upload step.
     */
    private String mUpLoadPicture="";
    private String mOldPicture="";//之前已有的头像
    /**
     * External storage root, read once in initData. It serves as the camera output directory and
     * the crop output directory.
     */
    private String mExtStorDir;

    /**
     * Target of the pending crop. cropRawPhoto sets it before launching the crop, and the
     * CODE_RESULT_REQUEST branch reads it back, so the two must run in that order.
     */
    private Uri mUriPath;//裁剪完的地址

    /**
     * Working copy of the profile that every picker mutates. It is cached with UserUtil.saveUser
     * only after the server accepts the edit.
     */
    private UserInfoEntity user;
    /**
     * Set when the launching intent carries an "isNew" extra. It selects default values, hides the
     * back button and sends the user to MainAct after saving.
     */
    private boolean isNewUser=false;
    /**
     * Set when the launching intent carries an "isWX" extra. A successful save then goes to phone
     * verification if the cached user has no phone.
     */
    private boolean isWX=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_info);
        // initView must run before initData, because loadUserInfo writes into the views that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        loadingPager = findViewById(R.id.loadingPager);
        avatarIv = findViewById(R.id.iv_head);
        avatarIv.setOnClickListener(this);
        nickItem = findViewById(R.id.nick_layer);
        nickItem.setRightHint(getString(R.string.user_nick_hint));

        birItem = findViewById(R.id.bir_layer);
        birItem.setOnClickListener(this);
        weightItem = findViewById(R.id.weight_layer);
        weightItem.setOnClickListener(this);
        heightItem = findViewById(R.id.height_layer);
        heightItem.setOnClickListener(this);
        sexItem = findViewById(R.id.sex_layer);
        sexItem.setOnClickListener(this);

        otherLayer =findViewById(R.id.other_layer);
        tizhiItem = findViewById(R.id.tizhi_layer);
        tizhiItem.setOnClickListener(this);
        tunItem = findViewById(R.id.tun_layer);
        tunItem.setOnClickListener(this);
        xiongItem = findViewById(R.id.xiong_layer);
        xiongItem.setOnClickListener(this);
        yaoItem = findViewById(R.id.yao_layer);
        yaoItem.setOnClickListener(this);

        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    private void initData() {
        mExtStorDir = Environment.getExternalStorageDirectory().toString();
        // Only the presence of each extra matters; its value is never read.
        if(getIntent().hasExtra("isNew")){
            isNewUser=true;
        }
        if(getIntent().hasExtra("isWX")){
            isWX=true;
        }
        // Ordered after the flags are set, since loadUserInfo branches on isNewUser.
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        // The item rows open pickers and then hide the soft keyboard, which the nickname input may
        // have left open.
        switch (v.getId()) {
            case R.id.iv_head:
                CommonUtil.hideSoftKeyboard(this);
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(EditUserInfoAct.this, new SelectPicPopupWindow.OnItemClickInteface() {
                    @Override
                    public void onitemClick(int position) {
                        switch (position) {
                            case 0:
                                //拍照
                                checkStoragePermission();
                                break;
                            case 1:
                                //相册
                                checkReadPermission();
                                break;
                            default:
                                break;
                        }
                        // Dismissed after either choice. A permission dialog or the next activity
                        // may already be opening by then.
                        menuWindow.dismiss();
                    }
                }, "拍照", "相册");
                //显示窗口
                menuWindow.showAtLocation((View) this.findViewById(R.id.main_layer), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            case R.id.bir_layer:
                pickDate(v);
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.sex_layer:
                chooseSexDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.weight_layer:
                chooseWeightDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.height_layer:
                chooseHeightDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.tizhi_layer:
                chooseTiZhiDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.tun_layer:
                chooseTunDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.xiong_layer:
                chooseXiongDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.yao_layer:
                chooseYaoDialog();
                CommonUtil.hideSoftKeyboard(this);
                break;
            // Confirm validates and submits through editUserInfo. The keyboard is hidden
            // afterwards.
            case R.id.tv_confirm:
                editUserInfo();
                CommonUtil.hideSoftKeyboard(this);
                break;
            default:
                break;
        }

    }

    /**
     * 编辑头像，创建选取图片的地方
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    //拍照
                    checkStoragePermission();
                    break;
                case R.id.btn_pick_photo:
                    //相册
                    checkReadPermission();
                    break;
                default:
                    break;
            }


        }

    };

    /**
     * Fills every row from user. For a new user, fixed defaults are applied before display: body
     * fat 0.25, which shows as 25.0 with the bfr unit; hip and bust 90; waist 75; weight 55;
     * height 160. A missing cached user becomes an empty entity only on the new-user path.
     */
    private void loadUserInfo() {
        user = UserUtil.getUser(this);
        if(isNewUser){
            if (user==null){
                user=new UserInfoEntity();
            }
            //设置默认数据
            user.bfr=0.25f;
            user.hipline=90;
            user.bust=90;
            user.waistline=75;
            user.weight=55;
            user.height=160;
            user.birthday=315504000000L;
            // New users cannot go back from this screen. The extra measurement block is made
            // visible only for existing users.
            topbar.isShowBack(false);
        }else{
            topbar.isShowBack(true);
            otherLayer.setVisibility(View.VISIBLE);
        }
        nickItem.setInputText(user.userName);
        // The row shows the same formatted string that is later uploaded, so the display and the
        // request stay consistent.
        uploadBirthday = UserUtil.formatBirthday(user.birthday);
        birItem.setRightText(uploadBirthday);
        weightItem.setRightText(user.weight + getString(R.string.weight_unit));
        heightItem.setRightText(user.height + getString(R.string.height_unit));
        tizhiItem.setRightText(user.bfr*100 + getString(R.string.bfr_unit));
        tunItem.setRightText(user.hipline + getString(R.string.height_unit));
        xiongItem.setRightText(user.bust + getString(R.string.height_unit));
        yaoItem.setRightText(user.waistline + getString(R.string.height_unit));
        // Any sex value other than 2, including 0 from an empty entity, is coerced to 1. This is
        // why the sex check in doRequestNewOrEdit does not fire after a load.
        if (user.sex == 2) {
            sexItem.setRightText("女");
        } else {
            user.sex = 1;
            sexItem.setRightText("男");
        }
        mOldPicture = user.icon;
        if (mOldPicture == null) mOldPicture = "";
        if (!TextUtils.isEmpty(mOldPicture)) {
            if (!mOldPicture.startsWith("http://")) {
                mOldPicture = "http://" + mOldPicture;
            }
            ImageUtils.displayAvatarImage(this, mOldPicture, avatarIv);
        }
    }

    /*
     * 选择性别
     */
    private void chooseSexDialog() {
        // List index 0 is "男" and 1 is "女", so sex 2 preselects index 1. Confirm maps the chosen
        // label back to 1 or 2.
        String title = getString(R.string.user_sex_hint);
        ArrayList<String> info = new ArrayList<>();
        info.add("男");
        info.add("女");
        int selected = 0;
        if (user.sex == 2) {
            selected = 1;
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                if (TextUtils.equals("男", selectedStr)) {
                    user.sex = 1;
                } else {
                    user.sex = 2;
                }
                sexItem.setRightText(selectedStr);
            }

            @Override
            public void cancelClick() {

            }
        });
    }


    /*
     * 选择体重
     */
    private void chooseWeightDialog() {
        // Weight options run from 30.0 to 200.0 in 0.5 steps, 341 entries. Those steps are exact
        // in float, so the equality test can match. Example: 55 gives index (55-30)*2 = 50. A
        // stored weight that is not on the list, such as 55.3, leaves the selection at index 0.
        String title = getString(R.string.user_weight_hint) + "/" + getString(R.string.weight_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        float weight = user.weight;
        if (user.weight == 0) {
            weight = 55;
        }
        int selectedNum = 0;
        for (float i = 30.0f; i <= 200f; i+=0.5) {
            selectedNum++;
            if (weight == i) {
                selected = selectedNum - 1;
            }
            // Entries are built from float values, so they read "30.0", "30.5" and so on.
            // Float.parseFloat on confirm reverses this exactly.
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.weight = Float.parseFloat(selectedStr);
                weightItem.setRightText(selectedStr + getString(R.string.weight_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /*
     * 选择身高
     */
    private void chooseHeightDialog() {
        // Height options are 90 to 220 cm, and the index equals height-90; for example, 160 gives
        // index 70. A stored 0 falls back to 160, and values outside the range select index 0.
        String title = getString(R.string.user_height_hint) + "/" + getString(R.string.height_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        int height = user.height;
        if (user.height == 0) {
            height = 160;
        }
        int selectedNum = 0;
        for (int i = 90; i <= 220; i++) {
            selectedNum++;
            if (height == i) {
                selected = selectedNum - 1;
            }
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.height = Integer.parseInt(selectedStr);
                heightItem.setRightText(selectedStr + getString(R.string.height_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /*
     * 体脂肪率  bfr Body Fat Rate
     */
    private void chooseTiZhiDialog() {
        // The body fat rate is stored as a fraction and shown as a whole percentage. For example,
        // 0.25 becomes 25.0, which matches list entry "25" at index 25 because the list starts at
        // 0. Confirm divides the chosen entry by 100 again.
        String title = getString(R.string.user_tizhi_hint) + "/" + getString(R.string.bfr_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        float bfr = user.bfr * 100;
        if (user.bfr == 0) {
            bfr = 25f;
        }
        int selectedNum = 0;
        for (int i = 0; i <= 100; i++) {
            selectedNum++;
            if (bfr == i) {
                selected = selectedNum - 1;
            }
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.bfr = Float.parseFloat(selectedStr) / 100;
                tizhiItem.setRightText(selectedStr + getString(R.string.bfr_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /*
     * 选择tun
     */
    private void chooseTunDialog() {
        // Hip options run from 0 to 200, so the list index equals the value. A stored 0 is shown
        // preselected at 90, but it is not written until confirm.
        String title = getString(R.string.user_tun_hint) + "/" + getString(R.string.height_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        int hipline = user.hipline;
        if (user.hipline == 0) {
            hipline = 90;
        }
        int selectedNum = 0;
        for (int i = 0; i <= 200; i++) {
            selectedNum++;
            if (hipline == i) {
                selected = selectedNum - 1;
            }
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.hipline = Integer.parseInt(selectedStr);
                tunItem.setRightText(selectedStr + getString(R.string.height_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /*
     * 选择xiong
     */
    private void chooseXiongDialog() {
        // Same scheme as the hip picker: values 0 to 200, where index equals value, with 90
        // preselected when bust is 0.
        String title = getString(R.string.user_xiong_hint) + "/" + getString(R.string.height_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        int bust = user.bust;
        if (user.bust == 0) {
            bust = 90;
        }
        int selectedNum = 0;
        for (int i = 0; i <= 200; i++) {
            selectedNum++;
            if (bust == i) {
                selected = selectedNum - 1;
            }
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.bust = Integer.parseInt(selectedStr);
                xiongItem.setRightText(selectedStr + getString(R.string.height_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /*
     * 选择yao
     */
    private void chooseYaoDialog() {
        // Same scheme again, with 75 preselected when waistline is 0.
        String title = getString(R.string.user_yao_hint) + "/" + getString(R.string.height_unit_cn);
        ArrayList<String> info = new ArrayList<>();
        int selected = 0;
        int waistline = user.waistline;
        if (user.waistline == 0) {
            waistline = 75;
        }
        int selectedNum = 0;
        for (int i = 0; i <= 200; i++) {
            selectedNum++;
            if (waistline == i) {
                selected = selectedNum - 1;
            }
            info.add(i + "");
        }
        showSelectDialog(title, selected, info, new BottomSelectDialog.IBottomDialogInteface() {
            @Override
            public void confirmClick(String selectedStr) {
                user.waistline = Integer.parseInt(selectedStr);
                yaoItem.setRightText(selectedStr + getString(R.string.height_unit));
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /**
     * Shared bottom-sheet helper for all pickers. It passes the list and the preselected index,
     * shows the dialog, then widens its window to the full screen width and anchors it at the
     * bottom. The callback only runs on confirm or cancel, and here cancel changes nothing.
     */
    private void showSelectDialog(String title, int selectedIndex, ArrayList<String> info, BottomSelectDialog.IBottomDialogInteface inteface) {
        BottomSelectDialog dialog = new BottomSelectDialog(this, R.style.BottomDialog);
        dialog.initData(title, info, selectedIndex, inteface);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtil.getScreenWidth(this);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }


    /**
     * 从相册中取图片
     */
    private void choseHeadImageFromGallery() {
        // ACTION_PICK over the external image store limited to image types. The chosen content Uri
        // comes back in data.getData() under CODE_GALLERY_REQUEST.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }


    /**
     * 从相机中取图片
     */
    private void choseHeadImageFromCameraCapture() {
        // Capture runs only when ImageUtils.hasSdcard() reports storage. Otherwise nothing is
        // launched and no message is shown.
        if (ImageUtils.hasSdcard()) {
            File path = new File(mExtStorDir);
            if (!path.exists()) {
                path.mkdirs();
            }

            Uri uri;
            File outFile = new File(mExtStorDir, IMAGE_FILE_NAME);
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断版本
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
                uri = FileProvider.getUriForFile(this, "com.jalroto.underwear.obit", outFile);
            } else {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = Uri.fromFile(outFile);
            }
            // The camera writes the full photo to this Uri. onActivityResult later rebuilds the
            // same file path rather than reading the returned intent.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);


        }
    }

    /**
     * 该方法用于根据文件路径返回ContentProvider方式的Uri路径
     */
    public Uri getImageContentUri(File imageFile) {
        // Turns a file path into a MediaStore content Uri for the crop activity. It looks up an
        // existing row by its DATA column and builds ".../images/media/<id>" from the found _ID.
        // If there is no row, it inserts one for an existing file. It returns null when the file
        // does not exist.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 equals RESULT_CANCELED. A cancelled picker, camera or crop, or any
        // result but the camera's without an intent, is ignored, and mUriPath and mUpLoadPicture
        // keep their previous values. The camera writes to its output file and may return none.
        if (resultCode == RESULT_CANCELED || (data == null && requestCode != CODE_CAMERA_REQUEST)) {
            return;
        }
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                //相册
                cropRawPhoto(data.getData());
                break;
            case CODE_CAMERA_REQUEST:
                //拍照
                if (ImageUtils.hasSdcard()) {
                    // Rebuilds the capture path from the storage root and IMAGE_FILE_NAME, which
                    // is the same file choseHeadImageFromCameraCapture targeted through
                    // mExtStorDir.
                    File pictureFileName = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    Uri fileUri = getImageContentUri(pictureFileName);
                    cropRawPhoto(fileUri);
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
                }

                break;
            case CODE_RESULT_REQUEST:
                //裁剪完返回结果
                try {
                    // The local path is stored for upload and the bitmap is decoded for preview
                    // from the same crop output. If the output file is missing, the exception
                    // leaves the preview unchanged.
                    mUpLoadPicture = ImageUtils.getPathFromUri(this, mUriPath);
                    InputStream in = getContentResolver().openInputStream(mUriPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    setImageToHeadView(data, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
     动态权限 提前先判断是否有读取手机权限
     */
    private void checkStoragePermission() {
        // The camera is launched at once only when both checked permissions are held; otherwise
        // the request's result resumes the flow in onRequestPermissionsResult.
        int permissionWriteState = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissiontakePhoto = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionWriteState != PackageManager.PERMISSION_DENIED && permissiontakePhoto != PackageManager.PERMISSION_DENIED) {
            choseHeadImageFromCameraCapture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_AND_CAMERA);
        }
    }

    private void checkReadPermission() {
        // The gallery needs storage access. When it is already granted the picker opens at once;
        // otherwise the PERMISSION_READ result resumes it.
        int permissionWriteState = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionWriteState == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ);
        } else {
            choseHeadImageFromGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @Nullable String[] permissions, @Nullable int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_READ_AND_CAMERA:
                // Any denied entry shows a toast and aborts, so capture starts only when every
                // requested permission was granted; an interrupted request, with no results, aborts too.
                if (grantResults.length == 0) {
                    return;
                }
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this,"why ??????",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                choseHeadImageFromCameraCapture();
                break;
            case PERMISSION_READ:
                // 请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //直接过
                    choseHeadImageFromGallery();
                }

                break;
        }
    }

    /*
     * 裁剪图片方法
     */
    public void cropRawPhoto(Uri uri) {
        // Uses the camera app's crop intent with a 1:1 aspect and 480x480 output, writing a JPEG
        // to a new timestamped file under the storage root. The "return-data" extra is put twice,
        // and the later false value replaces the earlier true, so the result comes back as a file
        // at mUriPath rather than as a bitmap in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);    //收集高宽比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", output_X);    //输出高宽度
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);    //是否返回数值
        // The millisecond prefix gives each crop its own file name. For example, the name might
        // look like "1700000000000bala_crop.jpg".
        String fileName = System.currentTimeMillis() + CROP_IMAGE_FILE_NAME;//图像名称
        mUriPath = Uri.parse("file://" + new File(mExtStorDir, fileName).getAbsolutePath());//将截取后的图像原图重新进行存放
        intent.putExtra("output", mUriPath);    //此处进行原图存放，大图片可能导致崩溃
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);    //不进行数值的返回
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /*
     * 显示出图片到视图上
     */
    private void setImageToHeadView(Intent intent, Bitmap bitmap) {
        // The bitmap is only shown when a result intent exists. Any exception while setting it is
        // printed and ignored.
        if (intent != null) {
            try {
                avatarIv.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //点击出生年月的时候，给用户选择具体时间
    private void pickDate(View v) {
        Calendar cal = Calendar.getInstance();

        // No date-set listener is given. Instead the positive button reads the DatePicker
        // directly, and the picker opens at today's date rather than the stored birthday.
        final DatePickerDialog mDialog = new DatePickerDialog(this, null,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker dp = mDialog.getDatePicker();
                        setBirthdayByDate(dp);
                    }
                });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("BUTTON_NEGATIVE~~");
                    }
                });

        mDialog.show();
    }

    //当选择完日期后，用于用户数据交互
    private void setBirthdayByDate(DatePicker dp) {
        int year = dp.getYear();
        // DatePicker months are zero-based, so 1 is added. Month and day are then zero-padded into
        // "yyyy-MM-dd"; for example, year 1990, month index 2 and day 5 give "1990-03-05".
        int month = (dp.getMonth() + 1);
        int day = dp.getDayOfMonth();
        if (month < 10) {
            if (day < 10) {
                uploadBirthday = year + "-0" + month + "-0" + day;
            } else {
                uploadBirthday = year + "-0" + month + "-" + day;
            }

        } else {
            if (day < 10) {
                uploadBirthday = year + "-" + month + "-0" + day;
            } else {
                uploadBirthday = year + "-" + month + "-" + day;
            }
        }

        // Both the millisecond field and the upload string are updated from the same text, so they
        // cannot drift apart.
        user.birthday = DateUtil.strToTime(uploadBirthday);
        birItem.setRightText(uploadBirthday);
    }

    /*
     * 编辑用户数据
     */
    private void editUserInfo() {
        // The upload is skipped when no crop happened or the path equals the old URL. In that case
        // the current user.icon is submitted unchanged.
        if (TextUtils.isEmpty(mUpLoadPicture) || mOldPicture.equals(mUpLoadPicture)) {
            doRequestNewOrEdit();
        } else {
            // 获取全路径（不要使用相对路径）
            doRequestUploadHead(mUpLoadPicture);
        }
    }

    /**
     * Decodes the cropped file as RGB_565 with inSampleSize 6 to cut memory use, compresses it,
     * saves it to a file and posts it as the "picture" part. On a successful ret, the server's
     * picture address is read from "errDesc" into user.icon, the loading pager is stopped and the
     * profile request is chained.
     */
    private void doRequestUploadHead(String pictureName) {
        if (pictureName != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // 开始读入图片这个函数的返回就是 Bitmap
            options.inSampleSize = 6;
            // The path may carry a "file:/" scheme prefix from the crop Uri, and removing it
            // leaves a plain path that decodeFile accepts.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureName.replaceAll("file:/", ""), options);
            Bitmap compressed = MyBitMapUtil.compressImage(bitmap);//压缩
            File file = MyBitMapUtil.saveBitmapFile(compressed, EditUserInfoAct.this);
            HashMap<String, File> fileMap = new HashMap<>();
            fileMap.put("picture", file);
            loadingPager.startLoading();
            OkHttpManager.getInstance().postFiles(HttpConstants.UPLOAD_IMG_URL, new HashMap<>(), fileMap, new OkHttpManager.OkHttpCallback() {
                @Override
                public void onSuccess(Call call, String result) {
                    // The pager stops on every outcome; the profile request then runs without it,
                    // as it does when no picture is uploaded, so a failed check leaves no pager
                    // behind.
                    loadingPager.stopLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int ret = jsonObject.optInt("ret");

                        if (ret == HttpConstants.serverRequestOK) {
                            String url = jsonObject.optString("errDesc"); //图片地址
                            user.icon = url;
                            doRequestNewOrEdit();

                        } else {
                            ToastUtil.showShortToast(getString(R.string.default_error_msg));
                        }
                    } catch (Exception e) {
                        // A malformed response shows the default error. The profile request is
                        // not sent.
                        e.printStackTrace();
                        ToastUtil.showShortToast(getString(R.string.default_error_msg));
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    LogUtil.i(TAG, "onError:" + e);
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));

                    loadingPager.stopLoading();
                }
            });
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: nickname, birthday
     * string, height, weight, then sex. It then posts every profile field. The nickname is copied
     * into user before the request, so a failed request still leaves the new name on the in-memory
     * entity.
     */
    private void doRequestNewOrEdit() {
        String nickName = nickItem.getInputText();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showShortToast("请输入昵称");
            return;
        }

        if (TextUtils.isEmpty(uploadBirthday)) {
            ToastUtil.showShortToast("请选择出生年月");
            return;
        }

        if (user.height == 0) {
            ToastUtil.showShortToast("情选择身高");
            return;
        }

        if (user.weight == 0) {
            ToastUtil.showShortToast("情选择体重");
            return;
        }

        if (user.sex == 0) {
            ToastUtil.showShortToast("请选择性别");
            return;
        }
        user.userName = nickName;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userName", nickName);
        param.put("sex", user.sex);
        param.put("height", user.height);
        param.put("weight", user.weight);
        param.put("birthday", uploadBirthday);
        // user.icon is either the loaded URL or the address the upload step just stored.
        param.put("pictureUrl", user.icon); //之前地址
        param.put("hipline", user.hipline);
        param.put("bust", user.bust);
        param.put("waistline", user.waistline);
        param.put("bfr", user.bfr);
        OkHttpManager.getInstance().postByAsyn(HttpConstants.USER_EDIT_URL, param, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    Log.d(TAG,result);
                    loadingPager.stopLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String error = jsonObject.optString("errDesc");

                    // On a 200 ret the user is cached before the next screen starts, so that
                    // screen reads the updated profile. The cached copy is read first, so the isWX
                    // phone check sees the stored phone value rather than the edited entity.
                    if (ret == 200) {
                        //保存修改或者添加的用户信息到缓存
                        UserInfoEntity oldUser = UserUtil.getUser(EditUserInfoAct.this);
                        // A WeChat sign-in whose cached user has no phone is sent to phone
                        // verification instead of finishing normally. IS_CHANGE_USERINFO is not
                        // set on this path.
                        if (isWX && oldUser != null && TextUtils.isEmpty(oldUser.phone)){
                            UserUtil.saveUser(EditUserInfoAct.this, user);
                            startActivity(new Intent(EditUserInfoAct.this,VerifyUserPhoneAct.class));
                            finish();
                        } else {
                            UserUtil.saveUser(EditUserInfoAct.this, user);
                            // Global flag that other screens can read to notice the profile
                            // changed.
                            CommonConstants.IS_CHANGE_USERINFO=true;//用于标记是否用户信息编辑
                            if (isNewUser){
                                startActivity(new Intent(EditUserInfoAct.this,MainAct.class));
                            }else{
                                ToastUtil.showShortToast(error);
                                // Existing users return to the caller with result code 1 after the
                                // server message is shown. New users go to MainAct instead.
                                setResult(1);
                            }
                            finish();
                        }

                    } else {
                        // For any other ret, the server's errDesc text is shown and the screen
                        // stays open so the user can retry.
                        ToastUtil.showShortToast(error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {

                // A transport failure stops the loading pager and shows the default error. The
                // in-memory edits are kept for another attempt.
                loadingPager.stopLoading();
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
            }
        });
    }
}

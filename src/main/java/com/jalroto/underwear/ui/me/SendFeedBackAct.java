/*
 * Collects feedback text and attached images, then posts them to the server. On send, each image
 * is decoded, compressed, saved to a file and uploaded one at a time. The URL the server returns
 * for each image is collected, and the feedback is posted with those URLs as a JSON array. mIndex
 * tracks the next image to upload, across the upload callback and startSend. ShowImageActivity can
 * hand back a result that removes an image from the list.
 */
package com.jalroto.underwear.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.amsubaselib.utils.DialogHelper;
import com.alberia.bleinteraction.utils.LogUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.adapter.RecyclerImageAdapter;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.MyBitMapUtil;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.view.LoadingPager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Description: 意见反馈
 */
public class SendFeedBackAct extends BaseAct implements View.OnClickListener {


    private static final String TAG = "SendFeedBackAct";
    private RecyclerView imageLists;
    private RecyclerImageAdapter mImageAdapter;
    /**
     * The images shown in the RecyclerView; the adapter gets this same list, so removals here must
     * be followed by a notify call.
     */
    private List<MediaBean> mImageUrls = new ArrayList<>();
    /**
     * Index of the next image to upload. It only moves forward on a successful upload, so after a
     * failure a new send starts again at the image that failed.
     */
    private int mIndex = 0;
    /**
     * URLs returned by the server, in upload order. They are serialised as JSON for the feedback
     * post.
     */
    private ArrayList<String> mPictureUrl = new ArrayList<>();
    /**
     * Set while a send is under way, so a second tap starts no second chain of uploads.
     */
    private boolean isSending = false;

    private EditText feedbackContentEdit;
    private TextView tvCount;
    private LoadingPager loadingPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback);
        initView();
    }

    private void initView() {
        findViewById(R.id.sentBt).setOnClickListener(this);

        loadingPager = findViewById(R.id.loadingPager);
        tvCount = findViewById(R.id.tv_count);

        feedbackContentEdit = findViewById(R.id.feedback_content_edit);
        feedbackContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed text, so "  hi " shows "2/400".
                int count = feedbackContentEdit.getText().toString().trim().length();
                tvCount.setText(count + "/400");
            }
        });

        imageLists = findViewById(R.id.image_lists);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        imageLists.setLayoutManager(mLinearLayoutManager);

        mImageAdapter = new RecyclerImageAdapter(this, mImageUrls);

        imageLists.setAdapter(mImageAdapter);
    }

    //上传图片
    private void uploadImage(String mImgUrl) {

        // A null or empty path stops here, which also stops the chain, so the feedback post is
        // never sent.
        if (mImgUrl == null || "".equals(mImgUrl)) {
            return;
        }
        Bitmap bitmap;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 and subsampling shrink the decoded bitmap before compression.
        bfOptions.inSampleSize = 6;
        bitmap = BitmapFactory.decodeFile(mImgUrl, bfOptions);
        bitmap = MyBitMapUtil.compressImage(bitmap);

        File file = MyBitMapUtil.saveBitmapFile(bitmap, this);

        HashMap<String, File> maps = new HashMap<>();
        maps.put("picture", file);
        HashMap<String, Object> params = new HashMap<>();

        OkHttpManager.getInstance().postFiles(HttpConstants.UPLOAD_IMG_URL, params, maps, new OkHttpManager.OkHttpCallback() {

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int ret = json.optInt("ret");
                    // A ret other than serverRequestOK stops the chain without a message to the
                    // user; the next tap on send goes on from the image that failed.
                    if (ret == HttpConstants.serverRequestOK) {


                        // The image URL is read from the errDesc field of a successful response.
                        String pictureUrl = json.optString("errDesc");

                        mPictureUrl.add(pictureUrl);

                        int imageSize = mImageUrls.size();
                        mIndex++;
                        // This chains the uploads. With two images, the first success sets mIndex
                        // to 1 and uploads image 1. The second success sets mIndex to 2, which is
                        // not below 2, so the feedback post follows.
                        if (mIndex < imageSize) {
                            uploadImage(mImageUrls.get(mIndex).getOriginalPath());
                        } else {
                            uploadFeedback();
                        }
                    } else {
                        isSending = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSending = false;
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
                isSending = false;
            }
        });

    }

    private void uploadFeedback() {

        final String content = feedbackContentEdit.getText().toString();
        // Gson turns the URL list into a JSON array string, for example ["u1","u2"], or [] when no
        // images were attached.
        final String json = new Gson().toJson(mPictureUrl);
        Map<String, Object> paramsFeedback = new HashMap<>();
        paramsFeedback.put("suggest", content);
        paramsFeedback.put("pictureurl", json);
        loadingPager.startLoading();
        OkHttpManager.getInstance().postByAsyn(HttpConstants.FEEDBACK_URL, paramsFeedback, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    loadingPager.stopLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    // Only a successful ret opens the confirmation screen and closes this one;
                    // otherwise the loading view just stops.
                    if (ret == HttpConstants.serverRequestOK) {
                        startActivity(FeedBackSuccessfulActivity.createIntent(SendFeedBackAct.this));
                        finish();
                    } else {
                        isSending = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSending = false;
                    ToastUtil.showShortToast(getString(R.string.default_error_msg));
                }
            }

            @Override
            public void onFailure(IOException e) {
                isSending = false;
                loadingPager.stopLoading();
                LogUtil.i(TAG, "onError:" + e);
                ToastUtil.showShortToast(getString(R.string.default_error_msg));
            }
        });
    }

    //开始发送
    private void startSend() {

        final String content = feedbackContentEdit.getText().toString();

        // Text is required even when images are attached.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast(getString(R.string.feedback_empty));
            return;
        }
        if (isSending) {
            return;
        }
        isSending = true;
        int imageSize = mImageUrls.size();
        // With no images left to upload, the feedback is posted directly.
        if (mIndex < imageSize) {
            uploadImage(mImageUrls.get(mIndex).getOriginalPath());
        } else {
            uploadFeedback();
        }


    }

    private void checkFor() {
        final String content = feedbackContentEdit.getText().toString();
        int imageSize = mImageUrls.size();
        // With no text and no images, the screen closes at once. Otherwise a dialog asks first,
        // and only its delete-and-exit button closes the screen.
        if ("".equals(content) && imageSize <= 0) {
            finish();
        } else {
            DialogHelper.showHintDialog2(this, getString(R.string.feed_back_tips), getString(R.string.cancel), getString(R.string.delete_exit), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 272: result code sent by ShowImageActivity when an image is deleted
        if (272 == resultCode && null != data) {
            // the adapter position that ShowImageActivity was opened with; that image is removed
            // from the list being shown.
            int position = data.getExtras().getInt("potion", 0);
            // An image already uploaded by an earlier, failed send takes its URL with it.
            if (position < mIndex) {
                mPictureUrl.remove(position);
                mIndex--;
            }
            mImageUrls.remove(position);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sentBt:
                startSend();
                break;

            case R.id.left_layer:
                checkFor();
                break;

        }
    }
}

/*
 * Shows one feedback image full screen, loaded through Glide from the path passed in the intent.
 * The top bar's delete icon asks for confirmation. On confirm, it returns result code 272 with the
 * image's position so that SendFeedBackAct can drop that image.
 */
package com.jalroto.underwear.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.amsubaselib.utils.DialogHelper;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.glide.GlideImgHelper;
import com.jalroto.underwear.view.TopbarView;

public class ShowImageActivity extends BaseAct {


    private ImageView showImageFeedback;
    private  int mPosition;
    private String mPath;

    /**
     * position is the image's place in the caller's list, under the extra "potion". It is sent
     * back unchanged when the image is deleted.
     */
    public static Intent createIntent(Context context, int position, String path) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("potion", position);
        intent.putExtra("path", path);
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        showImageFeedback = findViewById(R.id.show_image_feedback);

        topbarView = findViewById(R.id.topbar);
        topbarView.setRightIcon(R.drawable.delete_lsxq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });

         // getExtras() is only non-null when the intent carries extras; createIntent always adds
         // both.
         mPosition = getIntent().getExtras().getInt("potion", 0);
         mPath = getIntent().getExtras().getString("path");

        GlideImgHelper.loadImage(this, mPath, showImageFeedback);
    }



    private void onViewClicked() {
        // The first callback confirms the delete; the second, the cancel button, does nothing and
        // leaves the image in place.
        DialogHelper.showHintDialog2(this, getString(R.string.del_photo_label), getString(R.string.cancel), getString(R.string.confirm), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent();
                intent.putExtra("potion", mPosition);
                // 272: tells SendFeedBackAct to remove this image
                setResult(272, intent);
                finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
    }

}

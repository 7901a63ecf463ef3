/*
 * Shows the chosen feedback images from the caller's own list, with one extra add cell at the end
 * while fewer than MAX_COUNT are present. Tapping the add cell attaches a headless PickFragment,
 * which opens the system content picker, turns the returned Uri into a path, appends it through
 * onPicked, and removes itself. Tapping an image starts ShowImageActivity from the activity with
 * REQUEST_SHOW, so that result reaches the activity's onActivityResult.
 */
package com.jalroto.underwear.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.me.ShowImageActivity;
import com.jalroto.underwear.utils.ImageUtils;
import com.jalroto.underwear.utils.glide.GlideImgHelper;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/**
 * 反馈图片：末尾是添加按钮（用系统相册选图），点图片进入预览，可在预览中删除
 */
public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.Holder> {

    private static final int MAX_COUNT = 3;
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_SHOW = 2;

    private final Activity activity;
    /**
     * The same list the caller passed in. onPicked appends to it directly, so the caller sees new
     * images.
     */
    private final List<MediaBean> images;

    public RecyclerImageAdapter(Activity activity, List<MediaBean> images) {
        this.activity = activity;
        this.images = images;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_feedback_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Fixed when the row is bound. Only the trailing add cell has a position equal to the list
        // size.
        final boolean isAdd = position == images.size();
        holder.ivImage.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        holder.tvAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        if (!isAdd) {
            GlideImgHelper.loadImage(activity, images.get(position).getOriginalPath(), holder.ivImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so it reflects any moves since binding.
                int pos = holder.getAdapterPosition();
                if (isAdd) {
                    pickImage();
                } else {
                    activity.startActivityForResult(ShowImageActivity.createIntent(activity, pos, images.get(pos).getOriginalPath()), REQUEST_SHOW);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Two images give 3 rows, the last being the add cell. Three images give 3 rows with no
        // add cell.
        return images.size() < MAX_COUNT ? images.size() + 1 : images.size();
    }

    /**
     * 由界面中不可见的 Fragment 打开相册并接收选择结果
     */
    private void pickImage() {
        PickFragment fragment = new PickFragment();
        fragment.adapter = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "pick_image").commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the fragment, so the result goes to PickFragment.onActivityResult rather
        // than the activity.
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    private void onPicked(String path) {
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(path);
        images.add(bean);
        // Rebinds every row, which also drops the add cell once the third image is in.
        notifyDataSetChanged();
    }

    public static class PickFragment extends Fragment {
        RecyclerImageAdapter adapter;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                adapter.onPicked(ImageUtils.getPathFromUri(getActivity(), data.getData()));
            }
            // The fragment removes itself after every result, including a cancelled pick.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final View tvAdd;

        Holder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }
}

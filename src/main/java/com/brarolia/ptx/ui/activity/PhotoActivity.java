/*
 * Image picker: initView reads num and rxBusCode from the intent and loads every image path from
 * MediaStore, newest first, into a grid. Tapping a cell toggles it in selectedImages up to num,
 * and the confirm button posts that list under rxBusCode. finish() posts 296 with an empty string
 * whenever no selection was confirmed, so closing from the title, pressing back or confirming with
 * nothing chosen all send it. The confirmed flag links onClick and finish, so a confirmed
 * selection does not also send 296.
 */
package com.brarolia.ptx.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.ui.widget.PublicTitle;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ImageLoader;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册选图：勾选最多 num 张，确定后通过总线发出 (rxBusCode, ArrayList<Image>)；没有确定就关闭时发出 296
 */
public class PhotoActivity extends BaseActivity {
    PublicTitle titleBar;
    GridView gridView;
    TextView confirmTv;
    int num;
    int rxBusCode;
    /**
     * Set only when a non-empty selection was posted; finish reads it to decide whether to post
     * 296.
     */
    boolean confirmed = false;
    ArrayList<Image> images = new ArrayList<>();
    /**
     * Holds entries from images in tap order; this list itself is what gets posted on confirm.
     */
    ArrayList<Image> selectedImages = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo, parent, false);
                // The click listener is attached only when a view is inflated; recycled views keep
                // it and get a new position tag below.
                ClickUtils.setOnClick(convertView, PhotoActivity.this);
            }
            Image image = images.get(position);
            // onClick casts the click data to an int position for photo_item cells.
            convertView.setTag(position);
            ImageLoader.getInstance().loadImage(convertView.findViewById(R.id.photo_iv), new File(image.path), 0);
            ((ImageView) convertView.findViewById(R.id.check_iv)).setImageResource(image.isSelected ? R.mipmap.red_check_p : R.mipmap.red_check_n);
            return convertView;
        }
    };

    @Override
    public void onClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.confirm_tv) {
            // An empty selection posts nothing here and leaves confirmed false, so finish sends
            // 296 instead.
            if (!selectedImages.isEmpty()) {
                confirmed = true;
                RxBus.getDefault().post(rxBusCode, selectedImages);
            }
            finish();
        } else if (id == R.id.photo_item) {
            Image image = images.get((int) data);
            if (image.isSelected) {
                image.isSelected = false;
                selectedImages.remove(image);
            } else if (selectedImages.size() < num) {
                image.isSelected = true;
                selectedImages.add(image);
            } else {
                showToast("最多选择" + num + "张");
            }
            // Redraws the whole grid so every check icon matches isSelected.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        if (!confirmed) {
            // Also runs on back press and on closing from the title, since those paths end in
            // finish.
            RxBus.getDefault().post(296, "");
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Defaults are one image and bus code 0 when the caller passes none.
        num = getIntent().getIntExtra("num", 1);
        rxBusCode = getIntent().getIntExtra("rxBusCode", 0);
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("选择图片");
        gridView = findViewById(R.id.photo_gv);
        confirmTv = findViewById(R.id.confirm_tv);
        // 设备相册里的图片，新的在前
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty; column 0 is DATA, the only projected column,
        // holding the file path.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new Image(cursor.getString(0)));
            }
            cursor.close();
        }
        gridView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(confirmTv, this);
    }
}

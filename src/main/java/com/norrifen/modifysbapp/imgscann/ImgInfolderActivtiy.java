/*
 * Shows the images of one folder in a grid and lets the user pick them into the same static
 * ListViewUtil.selectedImages list that AlbumActivity uses, with the same four-image cap.
 * ImageFileActivity sets folderImages and puts the folder name in the folderName extra before
 * starting it. onCreate calls initViews, loadData, setListeners and showSelectedCount in order,
 * because setListeners needs the adapter that loadData makes. Tapping done closes this screen and
 * broadcasts "finish", which also closes ImageFileActivity.
 */
package com.norrifen.modifysbapp.imgscann;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BaseActivity;
import com.norrifen.modifysbapp.util.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹里面的图片
 */
public class ImgInfolderActivtiy extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBackLayout;
    private TextView previewText;
    private TextView selectedCountText;
    private GridView gridView;
    /**
     * Static so the folder list can hand over the images before starting this screen; it starts
     * empty, so a launch without that step shows an empty grid.
     */
    public static ArrayList<ImageItem> folderImages=new ArrayList<>();
    private TextView titleText;
    private ImageGridAdapter adapter;
    private ImageView shareIcon;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img_infolder);
        initViews();
        loadData();
        setListeners();
        showSelectedCount();

    }

    @Override
    public void initViews() {
        titleBackLayout= (RelativeLayout) findViewById(R.id.title_layout_back);
        previewText = (TextView) findViewById(R.id.showimg_folder_previewTv);
        selectedCountText= (TextView) findViewById(R.id.showimg_folder_sureselectTv);
        gridView= (GridView) findViewById(R.id.showimg_folder_gridview);
        titleText= (TextView) findViewById(R.id.title_layout_backtv);
        shareIcon= (ImageView) findViewById(R.id.title_layout_send_iv);
        titleBackLayout.setOnClickListener(this);
        previewText.setOnClickListener(this);
        selectedCountText.setOnClickListener(this);
        shareIcon.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        Intent intent=getIntent();
        String intentExtra = intent.getStringExtra("folderName");
        titleText.setText(intentExtra);
        // The adapter gets the shared selection list, so images picked on the all-photos grid show
        // as checked here too.
        adapter=new ImageGridAdapter(this,folderImages,ListViewUtil.selectedImages);
        gridView.setAdapter(adapter);
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ImageGridAdapter.ItemToggleListener() {

            @Override
            public void onItemToggled(ToggleButton v, int position, boolean isChecked,Button chooseBt) {
                // At the cap of four, every toggle is undone. Tapping an image that is already
                // picked still removes it through deselect; tapping a new one shows the warning.
                // Example: with four picked, tapping a fifth keeps the count at 4/4.
                if (ListViewUtil.selectedImages.size() >= 4) {
                    v.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!deselect(folderImages.get(position))) {
                        Toast.makeText(ImgInfolderActivtiy.this, "只能选择4张图", Toast.LENGTH_SHORT).show();
                    }
                    showSelectedCount();

                } else {
                    // Below the cap, isChecked is the toggle's new state: checking adds the image
                    // and shows its marker, unchecking removes it. With three picked, checking one
                    // more makes 4/4.
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        ListViewUtil.selectedImages.add(folderImages.get(position));
                        selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");

                    } else {
                        ListViewUtil.selectedImages.remove(folderImages.get(position));
                        chooseBt.setVisibility(View.GONE);
                        selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
                    }
                    showSelectedCount();
                }
            }
        });
    }


    /**
     * Removes the image only if it is in the selection and reports whether it did, so the caller
     * warns only when nothing was removed.
     */
    private boolean deselect(ImageItem imageItem) {
        boolean contains = ListViewUtil.selectedImages.contains(imageItem);
        if (contains) {
            ListViewUtil.selectedImages.remove(imageItem);
            selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
            return true;
        }
        return false;
    }

    /**
     * Writes the current count into both labels, e.g. one picked gives "完成(1/4)" and "预览(1/4)".
     */
    public void showSelectedCount() {
        if (ListViewUtil.selectedImages.size() > 0) {
            selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
            previewText.setText("预览(" + ListViewUtil.selectedImages.size() + "/4)");
        } else  {
            selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
            previewText.setText("预览(" + ListViewUtil.selectedImages.size() + "/4)");
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_layout_back:
                // Back only closes this screen, so the folder list underneath stays open and the
                // selection is kept.
                finish();
                break;
            case R.id.showimg_folder_previewTv:
                // Preview opens only when at least one image is picked.
                if(ListViewUtil.selectedImages.size()>0){
                    preview(ListViewUtil.selectedImages);
                }
                break;
            case R.id.showimg_folder_sureselectTv:
                finish();
                // ImageFileActivity's receiver listens for this action and finishes itself, so
                // both picker screens close together.
                Intent intent=new Intent("finish");
                sendBroadcast(intent);
        }
    }

    /**
     * Collects the paths of the picked images in selection order and opens the preview at index 0.
     */
    public void preview(List<ImageItem> selectedImages) {
        ArrayList<String> imagesUrl = new ArrayList<>();
        for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
            imagesUrl.add(ListViewUtil.selectedImages.get(i).imagePath);
        }
        ListViewUtil.startPreview(this, 0, imagesUrl);
    }
}

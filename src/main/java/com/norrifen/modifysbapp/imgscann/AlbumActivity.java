/*
 * Shows every image from all album folders in one grid and lets the user pick up to four into the
 * static ListViewUtil.selectedImages list, which the folder screens share. onCreate runs
 * initViews, loadData, setListeners and showSelectedCount in that order, because the listener is
 * attached to the adapter that loadData creates. Grid taps come back through ImageGridAdapter's
 * ItemToggleListener, which edits the shared list and refreshes the "完成(n/4)" and "预览(n/4)"
 * labels. The back button opens ImageFileActivity, which reads albumFolders from here.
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
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ImageGridAdapter adapter;
    /**
     * Static so ImageFileActivity can read the same folder list and hand one folder's images to
     * ImgInfolderActivtiy; it is filled only when loadData runs here.
     */
    public static List<AlbumInfo> albumFolders;
    private ArrayList<ImageItem> images;
    private TextView selectedCountText;
    private RelativeLayout titleBackLayout;
    private TextView previewText;
    private TextView titleText;
    private AlbumLoader loader;
    private Intent intent;
    private ImageView shareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
        loadData();
        setListeners();
        showSelectedCount();

    }

    @Override
    public void initViews() {
        gridView = (GridView) findViewById(R.id.album_gridview);
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        shareIcon = (ImageView) findViewById(R.id.title_layout_share_iv);
        previewText = (TextView) findViewById(R.id.album__previewTv);
        selectedCountText = (TextView) findViewById(R.id.album__sureselectTv);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        previewText.setOnClickListener(this);
        titleBackLayout.setOnClickListener(this);
        shareIcon.setVisibility(View.GONE);
        titleText.setText("所有照片");
    }

    @Override
    public void loadData() {
        loader = AlbumLoader.getInstance();
        loader.init(this);
        albumFolders = loader.getAlbums(false);
        images = new ArrayList<ImageItem>();
        // Flattens the folders into one list in folder order, so grid position n maps to
        // images.get(n); an empty folder list gives an empty grid.
        for (int i = 0; i < albumFolders.size(); i++) {
            images.addAll(albumFolders.get(i).images);
        }
        // The adapter gets the shared selection list itself, so images picked on another screen
        // are drawn as checked here.
        adapter = new ImageGridAdapter(this, images, ListViewUtil.selectedImages);
        gridView.setAdapter(adapter);
        selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4");
        intent=getIntent();
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ImageGridAdapter.ItemToggleListener() {

            @Override
            public void onItemToggled(ToggleButton v, int position, boolean isChecked, Button chooseBt) {
                // At the cap of four, every toggle is undone. A tap on an image that is already
                // picked still removes it through deselect, so it can be unpicked at 4/4. A tap on
                // a new image only shows the warning, e.g. with four picked, tapping a fifth keeps
                // the count at 4/4.
                if (ListViewUtil.selectedImages.size() >= 4) {
                    v.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!deselect(images.get(position))) {
                        Toast.makeText(AlbumActivity.this, "只能选择4张图", Toast.LENGTH_SHORT).show();
                    }
                    showSelectedCount();

                } else {
                    // Below the cap, isChecked is the toggle's new state: checking adds the image
                    // and shows its marker, unchecking removes it. Example: with three picked,
                    // checking another makes the count 4/4.
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        ListViewUtil.selectedImages.add(images.get(position));
                        selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");

                    } else {
                        ListViewUtil.selectedImages.remove(images.get(position));
                        chooseBt.setVisibility(View.GONE);
                        selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
                    }
                    showSelectedCount();
                }
            }
        });
        selectedCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }


    /**
     * Removes the image only if it is in the selection and reports whether it did, which tells the
     * caller whether to warn.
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
     * Writes the current count into both labels, e.g. two picked gives "完成(2/4)" and "预览(2/4)".
     */
    public void showSelectedCount() {
        if (ListViewUtil.selectedImages.size() > 0) {
            selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
            previewText.setText("预览(" + ListViewUtil.selectedImages.size() + "/4)");
        } else {
            selectedCountText.setText("完成(" + ListViewUtil.selectedImages.size() + "/4)");
            previewText.setText("预览(" + ListViewUtil.selectedImages.size() + "/4)");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                // Opens the folder list and closes this grid, so back switches screens instead of
                // returning.
                AppNavigator.startActivity(this,ImageFileActivity.class);
                finish();
                break;
            case R.id.album__previewTv:
                if (ListViewUtil.selectedImages.size() > 0) {
                    preview(ListViewUtil.selectedImages);
                }
                break;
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

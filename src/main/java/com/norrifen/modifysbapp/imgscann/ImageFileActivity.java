package com.norrifen.modifysbapp.imgscann;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BaseActivity;
import com.norrifen.modifysbapp.util.ListViewUtil;

import java.util.ArrayList;

/**
 * 图片文件夹
 */
public class ImageFileActivity extends BaseActivity {

    private ListView folderList;
    private AlbumAdapter adapter;
    private RelativeLayout titleBackLayout;
    private TextView titleText;
    private ImageView shareIcon;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_file);
        initViews();
        registerFinishReceiver();
    }

    /**
     * Registers the receiver for the "finish" broadcast that
     * ImgInfolderActivtiy sends when its done button is tapped, so this list closes too. It must
     * stay paired with the unregister in onDestroy.
     */
    private void registerFinishReceiver() {
        IntentFilter intentFilter=new IntentFilter("finish");
        finishReceiver=new FinishReceiver();
        this.registerReceiver(finishReceiver,intentFilter);
    }

    @Override
    public void initViews() {
        folderList = (ListView) findViewById(R.id.img_file_listview);
        titleBackLayout= (RelativeLayout) findViewById(R.id.title_layout_back);
        shareIcon= (ImageView) findViewById(R.id.title_layout_send_iv);
        titleText= (TextView) findViewById(R.id.title_layout_backtv);
        shareIcon.setVisibility(View.GONE);
        titleText.setText("照  片");
        folderList.setOnItemClickListener(itemClickListener);
        adapter=new AlbumAdapter(this);
        folderList.setAdapter(adapter);
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving from this screen discards the whole selection.
                ListViewUtil.selectedImages.clear();
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate. Unregistering a receiver that was never
        // registered throws, so keep both calls in step.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The folder's images go through a static field and only the name through the extra.
            // AlbumActivity.albumFolders must already be loaded, and its images list must be an
            // ArrayList for the cast. Rows assume the adapter lists folders in the same order.
            ImgInfolderActivtiy.folderImages= (ArrayList<ImageItem>) AlbumActivity.albumFolders.get(position).images;
            Intent intent=new Intent();
            intent.putExtra("folderName",AlbumActivity.albumFolders.get(position).name);
            intent.setClass(ImageFileActivity.this,ImgInfolderActivtiy.class);
            startActivity(intent);
        }
    };

    class FinishReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "finish" action closes this screen.
            if ("finish".equals(intent.getAction())){
                ImageFileActivity.this.finish();
            }
        }
    }

}

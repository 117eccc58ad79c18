/*
 * Shows a grid of images saved in the AppConfig.folderName folder on external storage. Their paths
 * are collected into a static list that the grid adapter is given. Tapping a tile opens that image
 * in a full-screen dialog. Back sets ScanActivity.returnToMain, then opens ScanActivity or
 * MainActivity as the only activity in a new task, depending on ScanActivity.openGallery.
 */
package solnodor.magnifyingglass.flashlight;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CreationAdapter;

public class MyCreationActivity extends AppCompatActivity
{
    private GridView gridView;
    private ImageView backView;
    CreationAdapter adapter;

    /**
     * Static, so it outlives this activity. It is cleared and refilled on every onCreate, and the
     * adapter receives it before it is filled.
     */
    public static ArrayList<String> creationPaths = new ArrayList<String>();
    /**
     * Position of the tile tapped most recently. The dialog reads the path at this index.
     */
    public static int selectedIndex;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.gridView = findViewById(R.id.lv_my_creation);
        this.adapter = new CreationAdapter(this, creationPaths);

        // Clearing first stops paths from an earlier visit from being listed twice.
        creationPaths.clear();

        // Scans the folderName directory directly under the external storage root.
        collectImages(new File((Environment.getExternalStorageDirectory().getPath() + "/" + AppConfig.folderName + "/")));

        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyCreationActivity.selectedIndex = position;
                final Dialog dialog = new Dialog(MyCreationActivity.this, android.R.style.Theme_Translucent);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                MyCreationActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.activity_full_image_disply);
                // The dialog spans the whole display.
                dialog.getWindow().setLayout(displaymetrics.widthPixels, displaymetrics.heightPixels);
                // Tapping outside the image closes the dialog.
                dialog.setCanceledOnTouchOutside(true);
                ((ImageView) dialog.findViewById(R.id.iv_image)).setImageURI(Uri.parse(MyCreationActivity.creationPaths.get(MyCreationActivity.selectedIndex)));
                dialog.show();
            }
        });

        this.backView = findViewById(R.id.Iv_back_creation);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set on both paths. MainActivity shows its second interstitial only while this is true.
        ScanActivity.returnToMain = true;
        // openGallery is used up here: it is reset so the next back goes to MainActivity instead.
        if (ScanActivity.openGallery) {
            ScanActivity.openGallery = false;
            Intent intent = new Intent(MyCreationActivity.this, ScanActivity.class);

            // NEW_TASK together with CLEAR_TASK makes ScanActivity the only activity in a fresh
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

            finish();
        } else {

            Intent intent = new Intent(MyCreationActivity.this, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

            finish();
        }
    }

    /**
     * Walks the listing from the last entry to the first, so paths are added in reverse listFiles
     * order. A file is kept only if it is over 1024 bytes and its path contains ".jpg", ".png" or
     * ".jpeg" anywhere, not only at the end. If the folder is missing or cannot be listed,
     * listFiles returns null and the list stays empty.
     */
    private static void collectImages(File folder) {
        File[] files = folder.listFiles();
        String filename;
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                filename = files[i].toString();
                File file = new File(filename);
                if (file.length() > 1024 && (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg"))) {
                    creationPaths.add(filename);
                }
                System.out.println(filename);
            }
            return;
        }
        System.out.println("Empty Folder");
    }
}

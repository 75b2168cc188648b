/*
 * Lets the user check device images and returns their file paths. onCreate reads the limit and
 * fills two parallel lists from MediaStore: paths go into mPaths, and display names are shown by
 * the ListView. Each item click checks the limit again and refreshes the button. The confirm click
 * turns the checked positions into paths; this works because both lists are filled in the same
 * cursor loop, so positions and indexes match.
 */
package com.taltevo.android.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;

import java.util.ArrayList;

/**
 * Lists the images of the device (MediaStore), newest first. At most "img_request_num" of them
 * may be checked; the confirm button returns their paths under "files" with RESULT_OK.
 */
public class ImageChooserActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String KEY_REQUEST_NUM = "img_request_num";
    private static final String KEY_FILES = "files";

    private int mRequestNum;
    /**
     * Parallel to the adapter's names: index i holds the DATA path of the image shown at list
     * position i.
     */
    private ArrayList<String> mPaths = new ArrayList<>();
    private ListView mListView;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chooser);
        setTitle(R.string.image_chooser_title);
        // The limit defaults to one image when the caller passes none.
        mRequestNum = getIntent().getIntExtra(KEY_REQUEST_NUM, 1);

        ArrayList<String> names = new ArrayList<>();
        // Without the storage permission the device images cannot be read; the list stays empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages(names);
        }

        mListView = (ListView) findViewById(R.id.list_images);
        mListView.setEmptyView(findViewById(R.id.tv_empty));
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        updateConfirm();
    }

    private void loadImages(ArrayList<String> names) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        // No selection is given, so all images are read; DATE_ADDED DESC puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is DATA, the path, and 1 is
                // DISPLAY_NAME.
                mPaths.add(cursor.getString(0));
                names.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the item; a check past the limit is taken back.
        if (mListView.getCheckedItemCount() > mRequestNum) {
            // For example, with a limit of 2 and two items already checked, a third tap makes the
            // count 3, so that item is unchecked again and the toast names the limit.
            mListView.setItemChecked(position, false);
            ToastManager.toast(this, getString(R.string.image_chooser_limit, mRequestNum));
        }
        updateConfirm();
    }

    private void updateConfirm() {
        int count = mListView.getCheckedItemCount();
        mBtnConfirm.setText(getString(R.string.image_chooser_confirm, count, mRequestNum));
        // Confirming with nothing checked is prevented. The label is built from the checked count
        // and the limit.
        mBtnConfirm.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> files = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mPaths.size(); i++) {
            // SparseBooleanArray.get returns false for positions never touched. The loop runs in
            // list order, so the result keeps the newest-first order.
            if (checked.get(i)) {
                files.add(mPaths.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_FILES, files);
        setResult(RESULT_OK, data);
        finish();
    }
}

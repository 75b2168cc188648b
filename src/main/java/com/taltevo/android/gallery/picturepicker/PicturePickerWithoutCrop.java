/*
 * An activity with no screen of its own that gets one image path, either from the camera capture
 * intent writing to a new file or from ImageChooserActivity limited to one image. It returns that
 * path to its caller with RESULT_OK under KEY_RESULT_PATH, or returns RESULT_CANCELED. buildIntent
 * puts the picker type in the launch intent, and onCreate starts the matching picker.
 * onActivityResult checks the outcome and calls resultSuccess or resultCancel. The camera target
 * path lives in mResultPath and is saved in onSaveInstanceState, so a re-created instance can
 * still finish with it.
 */
package com.taltevo.android.gallery.picturepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.manager.FileManager;

import java.io.File;
import java.util.ArrayList;

public class PicturePickerWithoutCrop extends BaseFragmentActivity {

	/**
	 * Extra key under which buildIntent stores the serializable PickerType that onCreate reads
	 * back.
	 */
	private static final String KEY_TYPE = "type";
	
    /**
     * Request codes that tell onActivityResult whether the camera or the album chooser answered.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;
    
    public static final String KEY_RESULT_PATH = "result-path";

    private PickerType mType;
    /**
     * Set to the camera output path before launch, then to whatever path resultSuccess accepts; it
     * may stay null on the album route until a result arrives.
     */
    private String mResultPath;

    public static Intent buildIntent(Activity context, PickerType type) {
        Intent intent = new Intent(context, PicturePickerWithoutCrop.class);
        intent.putExtra(KEY_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and any layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // A saved state means the activity is being re-created after a picker was launched, whose
        // result comes to this instance, so no picker is started again. A saved path finishes
        // with that path if the file exists.
        if (savedInstanceState != null) {
            String resultPath = savedInstanceState.getString(KEY_RESULT_PATH);
            if (resultPath != null) {
                resultSuccess(resultPath);
            }
            return ;
        }
        
        Intent intent = getIntent();
        // Only read on first creation; a re-created instance returns before reaching this, so
        // mType stays unset there.
        mType = (PickerType)intent.getSerializableExtra(KEY_TYPE);

        switch (mType) {
        case CAMERA:
            pickFormCamera();
            break;
        case ALBUM:
            pickFormAlbum();
            break;
        }
    }

    private static final String TAG = PicturePickerWithoutCrop.class.getName();
    
    private void pickFormCamera() {
        // The camera app is told through EXTRA_OUTPUT to write the full image to this chosen path,
        // so the result intent does not need to carry the image.
        mResultPath = FileManager.createImagePath(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mResultPath)));
        try {
            // If no activity can handle the capture intent, the exception path cancels and
            // finishes instead of leaving an empty activity on screen.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            resultCancel();
            return;
        }
    }
    
    private void pickFormAlbum() {
        Intent intent = new Intent(this, ImageChooserActivity.class);
        // Asks the chooser for one image; its answer comes back as the "files" string list read in
        // onActivityResult.
        intent.putExtra("img_request_num", 1);
        try {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
            resultCancel();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	ELog.e(TAG, "onActivityResult requestCode=" + requestCode  + ", resultCode=" + resultCode + ", data=" + data);
        // Any result other than OK, including the user backing out, ends the picker as cancelled.
        if (resultCode != Activity.RESULT_OK) {
            resultCancel();
            return;
        }
        // 相册返回的路径在 data 中，不依赖 mResultPath
        if (requestCode != REQUEST_CODE_ALBUM && mResultPath == null) {
        	resultCancel();
            return;
        }
        switch (requestCode) {
        case REQUEST_CODE_CAMERA:
            // Camera success is judged by whether a file now exists at the path handed to the
            // camera, not by the returned intent.
            File file = new File(mResultPath);
            if (file.exists()) {
                resultSuccess(mResultPath);
            } else {
                resultCancel();
            }
            break;
        case REQUEST_CODE_ALBUM:
            if (data != null) {
                ArrayList<String> files = data.getStringArrayListExtra("files");
                // A missing or empty list leaves the switch without calling resultSuccess or
                // resultCancel.
                if (files == null) {
                    break;
                }
                if (files.size() <= 0) {
                    break;
                }
                // Only the first path is used; for ["/a.jpg", "/b.jpg"] the caller receives
                // "/a.jpg".
                resultSuccess(files.get(0));
            } else {
                resultCancel();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Records the path, then sets RESULT_OK and finishes only if the file exists; for a missing
     * file it neither sets a result nor finishes.
     */
    private void resultSuccess(String resultPath) {
        mResultPath = resultPath;
        File file = new File(mResultPath);
        if (file.exists()) {
        	ELog.e(TAG, "resultSuccess, mResultPath =  " + mResultPath);
    		Intent intent = new Intent();
    		intent.putExtra(KEY_RESULT_PATH, mResultPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    
    private void resultCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null; the restore branch in onCreate calls resultSuccess only for a non-null
        // path.
        outState.putString(KEY_RESULT_PATH, mResultPath);
    }
}

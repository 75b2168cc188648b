/*
 * Screen that previews an action's QR code. action packs the title, avatar, description, QR image
 * URL, action type and data into intent extras under the KEY_ constants and starts the activity;
 * onCreate reads back only the title.
 */
package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Shows the QR code of an action (e.g. a family's details with its inviter), titled by what it
 * is for.
 */
public class QRCodePreviewActivity extends BaseFragmentActivity {

    /**
     * Extra keys shared between action() and the activity; anything reading these extras must use
     * the same keys and types.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_AVATAR = "key_avatar";
    public static final String KEY_DESCRIPTION = "key_description";
    public static final String KEY_QRCODE_URL = "key_qrcode_url";
    public static final String KEY_ACTION_TYPE = "key_action_type";
    public static final String KEY_ACTION_DATA = "key_action_data";

    public static void action(Context context, String title, String avatarUri, String description, String qrCodeUrl,
                              byte actionType, String actionData) {
        Intent intent = new Intent(context, QRCodePreviewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_AVATAR, avatarUri);
        intent.putExtra(KEY_DESCRIPTION, description);
        intent.putExtra(KEY_QRCODE_URL, qrCodeUrl);
        // Stored as a byte extra, so it must be read back with getByteExtra.
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_ACTION_DATA, actionData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
    }
}

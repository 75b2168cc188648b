/*
 * Collects a region, a street detail, a contact name and a mobile number, and submits them as a
 * new service address. Tapping the region row opens RegionActivity for a result; the returned id
 * and name are stored in fields, shown in the region view, and the detail field is cleared. The
 * save item checks the inputs in order and stops at the first failure with a toast, then sync
 * sends the command. A successful response finishes the screen with RESULT_OK. Leaving by the back
 * key or the home button asks for confirmation first.
 */
package com.taltevo.android.modual.address4service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.region.RegionActivity;
import com.taltevo.android.rest.address.CreateServiceAddressRequest;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CreateServiceAddressCommand;
import com.taltevo.rest.techpark.company.ContactType;

public class ServiceAddressClaimActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the region picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_REGION = 1;

    private LinearLayout mLayoutRegion;// 城市
    private TextView mTvRegion;
    private CleanableEditText mEtAddress, mEtName, mEtCellPhone;

    /**
     * Stays null until a region is picked, and the save check relies on that. mRegionName starts
     * empty, so its null check only trips if the picker returns no name.
     */
    private Long mRegionId = null;
    private String mRegionName = "";

    // 打开本界面
    public static void actionForResult(Activity activity, int requestCode) {
        // The caller receives RESULT_OK on its requestCode only after the server accepts the
        // address; backing out finishes without setting a result.
        Intent intent = new Intent(activity, ServiceAddressClaimActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_address_claim);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Views are looked up here, after onCreate has set the layout, so the fields are bound
        // before the menu and click handlers use them.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button goes through onBackPressed, so it shows the same discard dialog as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_action_save) {
            if (mRegionName == null || mRegionId == null) {
                ToastManager.showToastShort(this, R.string.add_addr_hint_no_city);
                return true;
            }

            if (TextUtils.isEmpty(mEtAddress.getText())) {
                ToastManager.showToastShort(ServiceAddressClaimActivity.this, R.string.add_addr_hint_detail_street);
                return true;
            }

            // Unlike the street field, the name is checked a second time after trimming, through
            // Utils.isNullString.
            if (TextUtils.isEmpty(mEtName.getText()) || Utils.isNullString(mEtName.getText().toString().trim())) {
                ToastManager.showToastShort(ServiceAddressClaimActivity.this, R.string.add_addr_hint_name);
                return true;
            }

            // The phone number must be present and then pass LoginUtils.isPhoneNumber, and each
            // failure shows its own message.
            if (TextUtils.isEmpty(mEtCellPhone.getText())) {
                ToastManager.showToastShort(ServiceAddressClaimActivity.this, R.string.add_addr_hint_cellphone);
                return true;
            } else if (!LoginUtils.isPhoneNumber(mEtCellPhone.getText().toString())) {
                ToastManager.showToastShort(ServiceAddressClaimActivity.this, R.string.toast_sign_in_correct_phone);
                return false;
            }
            sync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mLayoutRegion = (LinearLayout) findViewById(R.id.layout_city);
        mTvRegion = (TextView) findViewById(R.id.tv_city);
        mEtAddress = (CleanableEditText) findViewById(R.id.et_address);
        mEtName = (CleanableEditText) findViewById(R.id.et_name);
        mEtCellPhone = (CleanableEditText) findViewById(R.id.et_cellphone);
        mLayoutRegion.setOnClickListener(this);
        mLayoutRegion.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REGION: {
                    if (data == null) {
                        break;
                    }

                    // getLong falls back to 0 when the extra is missing, so mRegionId becomes
                    // non-null once any OK result with data arrives.
                    mRegionId = data.getExtras().getLong("region_id");
                    mRegionName = data.getExtras().getString("region_name");

                    // 清空地址再次更新
                    mEtAddress.setText("");

                    // The detail field is cleared above, so a street typed for the previous region
                    // is not sent with the new one.
                    update();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_city) {
            needCity();
        }
    }

    private void needCity() {
        RegionActivity.request(this, REQUEST_CODE_REGION);
    }

    /**
     * Leaves the old text in place when the picker returned no name.
     */
    private void update() {
        if (mRegionName != null) {
            mTvRegion.setText(mRegionName);
        }
    }

    private void sync() {
        CreateServiceAddressCommand command = new CreateServiceAddressCommand();
        command.setRegionId(mRegionId);
        // The address sent is the displayed region text followed directly by the street detail,
        // with no separator: region X and detail Y give XY.
        command.setAddress(mTvRegion.getText().toString() + mEtAddress.getText().toString());
        // The contact type is always mobile, which matches the phone check done before sync.
        command.setContactType(ContactType.MOBILE.getCode());
        command.setContactToken(mEtCellPhone.getText().toString());
        command.setContactName(mEtName.getText().toString());
        CreateServiceAddressRequest request = new CreateServiceAddressRequest(this, command);
        executeRequest(request.call());

        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // A missing request or response is reported as unhandled by returning false.
                if (request == null || response == null) {
                    return false;
                }

                // Success sets RESULT_OK and closes the screen. Any other error code shows the
                // server's description and keeps the form open for editing.
                if (RestResponseBase.ERROR_CODE_SUCCESS == response.getErrorCode()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastManager.showToastShort(ServiceAddressClaimActivity.this, response.getErrorDescription());
                }
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }

            @Override
            public boolean onRestError(RestRequestBase request, int error, String message) {
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Cancel only dismisses the dialog, and confirm finishes without setting a result.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_dialog_title)
                .setMessage(R.string.dialog_service_addr_give_up_edit)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

}

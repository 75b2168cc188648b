package com.taltevo.android.tools;

import android.view.View;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.rest.region.RegionCodeDTO;

import java.util.regex.Pattern;

/**
 * Phone number and region code rules of the sign-in forms.
 */
public class LoginUtils {

    /** The region of a form where none was picked. */
    public static final String REGION_CODE_CHINA = "+86";

    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /** A mainland China mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone.trim()).matches();
    }

    /**
     * Shows either the region code picker or the plain phone icon beside the phone field, as the
     * app is configured (R.bool.config_region_picker_visible).
     */
    public static void configRegionPickerVisible(View regionLayout, View phoneIcon) {
        boolean visible = regionLayout.getResources().getBoolean(R.bool.config_region_picker_visible);
        regionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        phoneIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /** An empty code counts as China, the region a form starts with. */
    public static boolean isChinaRegion(String regionCode) {
        return Utils.isNullString(regionCode) || REGION_CODE_CHINA.equals(regionCode.trim());
    }

    /** Checks the field's number; a wrong one is told to the user here. */
    public static boolean checkPhone(EditText editText) {
        if (isPhoneNumber(editText.getText().toString())) {
            return true;
        }
        ToastManager.showToastShort(editText.getContext(), R.string.sign_up_phone_invalid);
        return false;
    }

    /** The picked region's code, China's when none was picked. */
    public static String getRegionCode(RegionCodeDTO region) {
        return region == null ? REGION_CODE_CHINA : region.getRegionCode();
    }
}

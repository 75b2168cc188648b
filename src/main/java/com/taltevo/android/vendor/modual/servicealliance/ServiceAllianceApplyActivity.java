package com.taltevo.android.vendor.modual.servicealliance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

/**
 * Applying for a service of the alliance, titled with the service's name.
 */
public class ServiceAllianceApplyActivity extends BaseFragmentActivity {

    private static final String EXTRA_NAME_DATA = "data";
    private static final String EXTRA_NAME_TYPE = "type";

    /**
     * data is a ServiceAllianceDTO as JSON; type is the service alliance type of the list it came from.
     */
    public static void actionActivity(Context context, String data, long type) {
        Intent intent = new Intent(context, ServiceAllianceApplyActivity.class);
        intent.putExtra(EXTRA_NAME_DATA, data);
        intent.putExtra(EXTRA_NAME_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceAllianceDTO dto = GsonHelper.fromJson(getIntent().getStringExtra(EXTRA_NAME_DATA), ServiceAllianceDTO.class);
        setTitle(dto.getName());
    }
}

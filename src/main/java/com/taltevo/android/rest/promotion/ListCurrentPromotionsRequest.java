/*
 * Asks /promotion/listCurrentPromotions and parses the reply as ListCurrentPromotionsRestResponse.
 */
package com.taltevo.android.rest.promotion;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.promotion.ListCurrentPromotionsRestResponse;

/**
 * The promotions running now.
 */
public class ListCurrentPromotionsRequest extends RestRequestBase {

    public ListCurrentPromotionsRequest(Context context) {
        // The endpoint needs no parameters, so a bare Object goes as the command.
        super(context, new Object());
        setApi("/promotion/listCurrentPromotions");
        setResponseClazz(ListCurrentPromotionsRestResponse.class);
    }
}

/*
 * Posts a ListCategoriesCommand to /category/listCategories and parses the reply as
 * ListCategoriesRestResponse; with no onComplete override, nothing is cached here.
 */
package com.taltevo.android.rest.category;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.category.ListCategoriesCommand;
import com.taltevo.rest.category.ListCategoriesRestResponse;

public class ListCategoriesRequest extends RestRequestBase {

    public ListCategoriesRequest(Context context, ListCategoriesCommand cmd) {
        super(context, cmd);
        setApi("/category/listCategories");
        setResponseClazz(ListCategoriesRestResponse.class);
    }
}

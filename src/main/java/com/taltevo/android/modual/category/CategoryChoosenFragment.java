/*
 * A single-choice category picker. buildIntent packs the type, parent id, checked id and show-all
 * flag for FragmentLaunchActivity, and onViewCreated requests the categories. onRestComplete fills
 * two parallel lists and checks the current choice. onItemClick returns the tapped id and name as
 * RESULT_OK, then finishes the host activity.
 */
package com.taltevo.android.modual.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.base.FragmentLaunchActivity;
import com.taltevo.android.rest.category.ListCategoriesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.category.CategoryDTO;
import com.taltevo.rest.category.ListCategoriesCommand;
import com.taltevo.rest.category.ListCategoriesRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one category of a type under a parent; the result carries "key_category_id" and
 * "key_category_name". The "all" entry, when shown, comes back as id 0 with the name
 * R.string.topic_send_target_all.
 */
public class CategoryChoosenFragment extends BaseFragment implements RestCallback, AdapterView.OnItemClickListener {

    public static final String KEY_CATEGORY_ID = "key_category_id";
    public static final String KEY_CATEGORY_NAME = "key_category_name";

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PARENT_ID = "key_parent_id";
    private static final String KEY_CHECKED_ID = "key_checked_id";
    private static final String KEY_SHOW_ALL = "key_show_all";

    private ListView mListView;
    /**
     * mIds and mNames run parallel with the list rows: position i shows mNames.get(i) and returns
     * mIds.get(i).
     */
    private final List<Long> mIds = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();

    /**
     * @param type      the kind of categories (1: group categories)
     * @param checkedId the category shown as checked; null checks "all"
     * @param showAll   whether the list starts with an "all" entry
     */
    public static Intent buildIntent(Context context, int type, long parentId, Long checkedId, boolean showAll) {
        Intent intent = new Intent(context, FragmentLaunchActivity.class);
        intent.putExtra(FragmentLaunch.KEY_FRAGMENT_CLASS_NAME, CategoryChoosenFragment.class.getName());
        intent.putExtra("key_actionbar_title", context.getString(R.string.category_choose_title));
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PARENT_ID, parentId);
        // A null checkedId leaves the extra out, so the default of 0 used in onRestComplete
        // selects the "all" entry.
        if (checkedId != null) {
            intent.putExtra(KEY_CHECKED_ID, checkedId.longValue());
        }
        intent.putExtra(KEY_SHOW_ALL, showAll);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CHOICE_MODE_SINGLE lets setItemChecked mark exactly one row as checked.
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListCategoriesCommand cmd = new ListCategoriesCommand();
        // Type and parent id are read from the arguments under the keys buildIntent used; an
        // absent value reads as 0.
        cmd.setType(getArguments().getInt(KEY_TYPE));
        cmd.setParentId(getArguments().getLong(KEY_PARENT_ID));
        ListCategoriesRequest request = new ListCategoriesRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // When isFinishing() reports true, the method returns early and touches neither the lists
        // nor the view.
        if (isFinishing()) {
            return true;
        }
        // Clearing first stops a repeated response from appending a second copy of the entries.
        mIds.clear();
        mNames.clear();
        if (getArguments().getBoolean(KEY_SHOW_ALL)) {
            // When shown, the "all" entry always sits at position 0 with id 0.
            mIds.add(0L);
            mNames.add(getString(R.string.topic_send_target_all));
        }
        List<CategoryDTO> categories = ((ListCategoriesRestResponse) response).getResponse();
        if (categories != null) {
            for (CategoryDTO category : categories) {
                mIds.add(category.getId());
                mNames.add(category.getName());
            }
        }
        // The ArrayAdapter wraps mNames itself, so the rows follow that list's order.
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, mNames));
        // without a checked category, "all" (id 0) is the checked one
        int checked = mIds.indexOf(getArguments().getLong(KEY_CHECKED_ID, 0L));
        // Example: with showAll true and categories (5, A) and (7, B), the ids are [0, 5, 7]. A
        // checked id of 7 checks row 2, and no checked id checks row 0. With showAll false and no
        // checked id, nothing is checked unless some category has id 0.
        if (checked >= 0) {
            mListView.setItemChecked(checked, true);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // In the example above, tapping row 1 returns id 5 and name A.
        data.putExtra(KEY_CATEGORY_ID, mIds.get(position).longValue());
        data.putExtra(KEY_CATEGORY_NAME, mNames.get(position));
        // The result is set on the host activity, which then finishes at once so that its caller
        // receives it.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}

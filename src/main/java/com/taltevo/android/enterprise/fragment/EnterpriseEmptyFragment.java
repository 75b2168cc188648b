/*
 * Shows a hint and a certification link when there is no enterprise to display; tapping the link
 * opens the certificate application activity and finishes the current one. The hint comes from the
 * fragment arguments under KEY_HINT, and the layout's own text stays when that value is null or
 * empty.
 */
package com.taltevo.android.enterprise.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.enterprise.EnterpriseCertificateApplicationActivity;
import com.taltevo.android.tools.Utils;

public class EnterpriseEmptyFragment extends BaseFragment implements View.OnClickListener {

    public static final String KEY_HINT = "key_hint";

    public EnterpriseEmptyFragment() {
    }

    /**
     * Returns a new fragment that carries args; onCreateView later reads KEY_HINT from them.
     */
    public EnterpriseEmptyFragment newInstance(Bundle args) {
        EnterpriseEmptyFragment fragment = new EnterpriseEmptyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_empty, container, false);
        view.findViewById(R.id.tv_certification).setOnClickListener(this);
        TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
        // getArguments() is used directly, so the fragment needs arguments set, as newInstance
        // does.
        String hint = getArguments().getString(KEY_HINT);
        if (!Utils.isNullString(hint)) {
            tvHint.setText(hint);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_certification) {
            EnterpriseCertificateApplicationActivity.actionActivity(getActivity());
            getActivity().finish();
        }
    }
}

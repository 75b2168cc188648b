package com.taltevo.android.user.account.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltevo.android.R;

/**
 * An eye beside a password field: a tap shows the password as text, the next tap hides it again.
 * The view is selected while the password shows.
 */
public class SeePasswordToggleView extends ImageView implements View.OnClickListener {

    private EditText mEditText;

    public SeePasswordToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.selector_see_password);
        setOnClickListener(this);
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
        apply();
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        apply();
    }

    private void apply() {
        mEditText.setTransformationMethod(isSelected()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // keeps the cursor at the end of the text
        mEditText.setSelection(mEditText.getText().length());
    }
}

/*
 * A compound password field: it inflates an EditText and a CheckBox into a horizontal
 * LinearLayout, limits input to 16 characters, and lets the checkbox switch between masked and
 * plain text. The text and hint methods forward to the inner EditText, so callers can treat the
 * whole view as a single input.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.q1.sdk.internal.ResourceUtil;

public class Q1PasswordInput extends LinearLayout {
    private EditText passwordEdit;
    private CheckBox toggleBox;


    public Q1PasswordInput(Context context) {
        super(context);
        initView(context);
    }

    public Q1PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Q1PasswordInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceUtil.getLayout("q1_view_pwd"), this, true);
        // Lets the focused or pressed state of the inner fields reach this layout, so the
        // textfield background drawable reflects focus in the EditText.
        setAddStatesFromChildren(true);
        setOrientation(HORIZONTAL);
        setBackgroundResource(ResourceUtil.getDrawableId("q1_textfield_bg"));

        passwordEdit = (EditText) findViewById(ResourceUtil.getId("q1view_pwd_input"));
        // setFilters replaces any filters from the layout; the LengthFilter cuts typed or pasted
        // text beyond 16 characters.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(16)};
        passwordEdit.setFilters(inputFilters);
        toggleBox = (CheckBox) findViewById(ResourceUtil.getId("q1view_pwd_toggle"));
        toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text; unchecked masks it again.
                passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the switch.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    /**
     * Returns the inner EditText's Editable, so changes to it show in the field.
     */
    public Editable getText() {
        return passwordEdit.getText();
    }

    public void setText(int resid) {
        // resid is a string resource id, resolved by the EditText.
        passwordEdit.setText(resid);
    }

    public void setText(CharSequence text) {
        passwordEdit.setText(text);
    }

    public void setHint(int resid) {
        passwordEdit.setHint(resid);
    }

    public void setHint(String str) {
        // Wraps the hint in a SpannableString before handing it to the EditText.
        SpannableString ss = new SpannableString(str);
        passwordEdit.setHint(ss);
    }


}

/*
 * A compound password field. It inflates a layout with an edit text and a show-password checkbox,
 * applies the hint, colour and text size from XML attributes, and adds that layout to itself. A
 * text watcher hides and unchecks the checkbox whenever the field becomes empty and shows it
 * otherwise. The checkbox switches the field between plain and masked display. Only the
 * two-argument constructor does this setup; the one-argument constructor leaves et and cb null.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.util.MyAnimUtil;

import ralvero.app.lsxj.R;

// 自定义的密码编辑框   已经包含了显示眼睛
public class PasswordEditText extends RelativeLayout {
	private String size;
	private CheckBox cb;
	private EditText et;
	private String hint;
	private int color;
	private View layout;

	public PasswordEditText(Context context) {
		super(context);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layout = LayoutInflater.from(context).inflate(
				R.layout.layout_password, null);
		et = (EditText) layout.findViewById(R.id.et_password_edit_text);
		cb = (CheckBox) layout.findViewById(R.id.cb_password_edit_text);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.pswdet);

		// Indexes 0, 1 and 2 are read by position from the pswdet styleable (hint, size string and
		// colour), so they depend on the attribute order in that declaration.
		hint = ta.getString(0);
		et.setHint(hint);
		// The colour falls back to opaque black when the attribute is missing.
		color = ta.getInt(2, 0xff000000);
		et.setTextColor(color);
		// The size must be a number with an optional sp suffix; for example, 18sp becomes 18
		// through the replace below. If the attribute is absent, size is null and the parse line
		// throws, so the attribute is required.
		size = ta.getString(1);
		// Scaled pixels, which matches the stripped suffix.
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Float.parseFloat(size.replace("sp", "")));
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					cb.setVisibility(View.GONE);
					// Unchecking when the field is empty fires the checkbox listener and returns
					// the field to masked mode, so the next password typed starts hidden.
					cb.setChecked(false);
					postInvalidate();
				} else {
					cb.setVisibility(View.VISIBLE);
					postInvalidate();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean tag) {
				// When checked the text is shown plainly; when unchecked it is masked.
				if (tag) {
					et.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					et.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

		addView(layout);
		// The TypedArray is recycled only after all three attributes have been read.
		ta.recycle();

	}

	public EditText getEditText() {
		return et;
	}

	public void shake() {
		// The null check skips the shake for instances built by the one-argument constructor,
		// where et was never set.
		if (et != null) {
			MyAnimUtil.shake(this);
		}
	}
}

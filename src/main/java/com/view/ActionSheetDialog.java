/*
 * Bottom sheet dialog. builder inflates the layout and must be called first, since setTitle and
 * addSheetItem write into the views it looks up. Items are appended in call order and numbered
 * from zero, and that number is what the listener receives.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralvero.app.lsxj.R;

/**
 * 底部弹出的选项列表，每项一行，最下面是取消；点一项执行它并关闭
 */
public class ActionSheetDialog extends Dialog {

	private LinearLayout sheetLl;
	private TextView sheetTitleTv;
	private int count = 0;

	public ActionSheetDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.action_sheet_dialog, null);
		// The screen-width minimum together with bottom gravity makes the sheet span the bottom
		// edge.
		view.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
		sheetLl = (LinearLayout) view.findViewById(R.id.sheetLl);
		sheetTitleTv = (TextView) view.findViewById(R.id.sheetTitleTv);
		view.findViewById(R.id.sheetCancelTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		return this;
	}

	/**
	 * 选项上方的标题
	 */
	public ActionSheetDialog setTitle(String title) {
		sheetTitleTv.setText(title);
		sheetTitleTv.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The first item gets 0, the second 1, and so on; PictureWindowTool's camera item is 0 and
		// its gallery item is 1.
		final int which = count++;
		float d = getContext().getResources().getDisplayMetrics().density;
		TextView item = new TextView(getContext());
		item.setText(name);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		// Black, or a null color, falls through to Color.BLACK.
		item.setTextColor(color == SheetItemColor.Red ? 0xFFFD4A2E : color == SheetItemColor.Blue ? 0xFF037BFF : Color.BLACK);
		// 45 dp in pixels: at density 3 that is 135 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * d));
		// Margins are in pixels, so rows after the first sit 1 px below the row above.
		lp.topMargin = which == 0 ? 0 : 1;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, so the listener can open another
				// dialog.
				dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		sheetLl.addView(item, lp);
		return this;
	}

	public enum SheetItemColor {
		Blue, Red, Black
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}

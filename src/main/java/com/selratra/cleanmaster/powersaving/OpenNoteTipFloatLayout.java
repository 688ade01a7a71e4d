package com.selratra.cleanmaster.powersaving;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selratra.cleanmaster.R;

/**
 * 显示开启指导信息
 *
 */
public class OpenNoteTipFloatLayout extends LinearLayout{
	Context context;

	public OpenNoteTipFloatLayout(Context context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated straight into this LinearLayout, so its root views become this
		// view's children.
		inflater.inflate(R.layout.activity_powersaving_open_info, this);	
	}

}

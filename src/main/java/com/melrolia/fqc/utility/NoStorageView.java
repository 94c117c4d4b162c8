package com.melrolia.fqc.utility;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;

public class NoStorageView extends LinearLayout {
	
	private TextView txtView = null;
	private ImageView imgView = null;
	public NoStorageView(Context context)
	{

		super(context);
		setOrientation(LinearLayout.VERTICAL);
		
		
		imgView  = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setImageResource(R.drawable.ic_mp_sd_card);
		addView(imgView);
		
		txtView =  new TextView(context);	  
		txtView.setTextSize(25);	  
		txtView.setText(context.getResources().getString(R.string.sd_info_string14));
		addView(txtView);
		
	}

}

/*
 * A vertical LinearLayout that shows a text line above an icon as a USB connection indicator.
 * USBConnect and USBDisconnect swap in the matching string and drawable. Both views are created in
 * the constructor, so either method can be called right after construction.
 */
package com.melrolia.fqc.utility;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;

public class USBStatus extends LinearLayout {
	
	private TextView txtView = null;
	private ImageView imgView = null;
	
	public USBStatus(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
       txtView = new TextView(context);	  
	   txtView.setTextSize(25);
	   // If the FQCText style sets a text size, it replaces the 25 set just before.
	   txtView.setTextAppearance(context, R.style.FQCText);
	   addView(txtView);
	   
	   imgView = new ImageView(context);	  
	   imgView.setScaleType(ImageView.ScaleType.FIT_END);
	   addView(imgView);
	   
	}
	
	public void USBConnect()
	{
		txtView.setText(R.string.usb_connect);
		imgView.setImageResource(R.drawable.stat_sys_data_usb_on);
	}
	public void USBDisconnect()
	{
		txtView.setText(R.string.usb_disconnect);
		imgView.setImageResource(R.drawable.stat_sys_data_usb_off);
	}
	
	

}

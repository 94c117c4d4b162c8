/*
 * Builds a vertical status panel for a USB test with a prompt text, a status icon and a second
 * image, stacked in that order. Callers drive it through the public methods, each of which sets
 * the text and images for one step. Until one of them is called, both images stay empty.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;

public class USBStatus extends LinearLayout {

	private TextView txtView2;
    private ImageView imgView = null;
    private ImageView mUserView = null;

    public USBStatus(Context context) {
        super(context);

        txtView2 = null;
        this.setOrientation(LinearLayout.VERTICAL);
        txtView2 = new TextView(context);
        txtView2.setTextSize(25);
        // setTextAppearance applies the style's text size if the style defines one, which would
        // replace the 25 set just above.
        txtView2.setTextAppearance(context, R.style.FQCText);
        this.addView(txtView2);
        imgView = new ImageView(context);
        // FIT_END scales the icon to fit and aligns it to the end of its bounds.
        imgView.setScaleType(ImageView.ScaleType.FIT_END);
        this.addView(imgView);
        mUserView = new ImageView(context);
        this.addView(mUserView);
    }

    /**
     * The two methods ending in -ing clear the prompt and swap the status icon, but leave
     * mUserView as the last USBConnect or USBDisconnect set it.
     */
    public void USBConnecting(){
        txtView2.setText("");
        imgView.setImageResource(R.drawable.stat_sys_data_usb_on);
    }

    public void USBDisconnecting(){
        txtView2.setText("");
        imgView.setImageResource(R.drawable.stat_sys_data_usb_off);	
    }

    public void USBConnect(){
        txtView2.setText(R.string.usb_step_remove);
        imgView.setImageResource(R.drawable.stat_sys_data_usb_on);	
        mUserView.setImageResource(R.drawable.usb_out);
    }

    public void USBDisconnect(){
        txtView2.setText(R.string.usb_step_insert);
        imgView.setImageResource(R.drawable.stat_sys_data_usb_off);
        mUserView.setImageResource(R.drawable.usb_in);
    }
    
    /**
     * Only the text changes; both images keep what they showed before.
     */
    public void DCRemove(){
    	txtView2.setText(R.string.dcjacktest_remove);
    }
}

// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain banner that
// shows a placeholder label once an ad is loaded. It fetches and shows no real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setText("Ad");
	}
}

/*
 * Stand-in for the ad SDK's AdView, which no registry serves: a plain bar with the word "Ad" that
 * shows where the ad would be, without loading one.
 */
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}

/*
 * Collects a star rating and an optional review, then closes. The rating-bar listener updates a
 * smiley view, enables submit, stores the whole-star count in the shared mCurrentRate and hides
 * the review box at five stars. The submit handler reads that field: at five stars it opens the
 * store page, and otherwise it requires review text and sends it through TraceHelpter. Either way
 * it then marks the app rated via RateUtil.
 */
package com.syrizo.ads.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.syrizo.ads.R;
import com.syrizo.ads.util.RateUtil;
import com.syrizo.ads.util.ResUtil;
import com.syrizo.ads.util.TraceHelpter;

import java.util.HashMap;

public class RatingActivity extends Activity {

	int mCurrentRate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.sirad_rate);
		
		final View mBtnSubmit = this.findViewById(ResUtil.getInstance(this).id("btn_submit"));
		final EditText mReviewBox = (EditText) this.findViewById(ResUtil.getInstance(this).id("review_box"));
		
		// Stays disabled until the rating bar first reports a change.
		mBtnSubmit.setEnabled(false);
		
		final SmileyRatingView smileyRatingView = (SmileyRatingView) this.findViewById(ResUtil.getInstance(this).id("smiley_view"));
		RatingBar mRatingBar = (RatingBar) this.findViewById(ResUtil.getInstance(this).id("rating_bar"));
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// One star maps to 0 and five stars map to 4.
				smileyRatingView.setSmiley(rating - 1.0f);
				
				mBtnSubmit.setEnabled(true);
				
				// The cast truncates, so 4.5 becomes 4 and only a full five counts as the top
				// rating.
				mCurrentRate = (int) rating;
				
				mReviewBox.setVisibility(mCurrentRate == 5 ? View.INVISIBLE : View.VISIBLE);
			}
		});
		
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCurrentRate == 5) {
					openGP();
					// This line is reached even if no store opened, since openGP catches that
					// failure itself.
					RateUtil.setRated(v.getContext());
					
					RatingActivity.this.finish();
				} else {
					String des = mReviewBox.getText().toString();

					if (des != null && des.length() != 0) {
						RateUtil.setRated(v.getContext());
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("star", mCurrentRate + "");
						// For example, 3 stars and "slow" give "3:slow".
						map.put("des", mCurrentRate + ":" + des);
						TraceHelpter.instance(v.getContext()).doTrace(TraceHelpter.TRACE_COMMENT, map);

						RatingActivity.this.finish();
					} else {
						// Leaves the activity open so the user can type and submit again.
						Toast.makeText(v.getContext(), "Review can't be empty", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		

	}
	
	
    private void openGP() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        try {
        	
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }


}

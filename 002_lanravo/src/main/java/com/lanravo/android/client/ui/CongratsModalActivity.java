/*
 * Shows a win screen for a finished tournament. It reads the score and prize from intent extras,
 * binds views by name, and picks a random header. It shows the prize as currency or as z points
 * and zooms the medal in. Two HeavenlyViews draw rays and sparkles, and their animations follow
 * the start, stop and destroy callbacks. A configuration change re-inflates the layout and runs
 * the binding and display again, and tapping the screen view closes the activity.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.NumberFormatter;
import com.lanravo.android.client.ui.views.HeavenlyView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CongratsModalActivity extends LanravoBaseActivity {
	
	/**
	 * A header is drawn at random each time showResults runs, so a configuration change can swap
	 * the header.
	 */
	private static List<String> messages = Arrays.asList(new String[] { 
			"CONGRATULATIONS!", 
			"YOU WIN!", 
			"GREAT SCOTT!", 
			"WINNER!", 
			"NOT BAD!", 
			"GOOD STUFF!", 
			"YOU DID IT!", 
			"SOLID WORK!", 
			"VICTORY!", 
			"YOU ROCK!", 
			"YES!", 
			"STUPENDOUS!", 
			"JAMMIN!", 
			"SLAM DUNK!", 
			"AWESOME!", 
			"GETTING BETTER!" });
	
	private TextView headerText;
	private TextView scoreText;
	private TextView winningsText;
	private View screenView;
	private HeavenlyView raysView;
	private HeavenlyView sparkleView;
	private ImageView zIcon;
	private ImageView cashIcon;
	private ImageView medalIcon;
	private boolean isCash;
	private double score;
	private double prize;
	private int prizePoints;
	
	@Override
	public final void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		
		// Extras must be read before showResults, which uses score, isCash, prize and prizePoints.
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_modal_congrats"));
		procureResultExtras();
		findViews();
		showResults();
	}
	
	@Override
	public final void onConfigurationUpdated(Configuration newConfig) {
		// The old view references belong to the replaced layout, so the views are looked up again.
		// The values from the extras stay as read in onCreate2.
		setContentView(getResourceResolver().getLayoutId("lanravo_i4_modal_congrats"));
		findViews();
		showResults();
	}
	
	private void findViews() {
		raysView = (HeavenlyView) findViewByName("lanravoHeavenlyView");
		headerText = (TextView) findViewByName("lanravoPromptHeaderText");
		winningsText = (TextView) findViewByName("lanravoPromptCongratsWinnings");
		scoreText = (TextView) findViewByName("lanravoPromptCongratsScore");
		screenView = findViewByName("lanravoPromptCongratsScreen");
		cashIcon = (ImageView) findViewByName("lanravoPromptIconCash");
		zIcon = (ImageView) findViewByName("lanravoPromptIconZ");
		medalIcon = (ImageView) findViewByName("lanravoPromptCongratsMedal");
		sparkleView = (HeavenlyView) findViewByName("lanravoSparkleView");
	}
	
	private void procureResultExtras() {
		Intent i = getIntent();
		i.getIntExtra("tournamentRank", -1);
		// Missing extras fall back to -1, or to false for isCash.
		score = i.getDoubleExtra("tournamentScore", -1);
		isCash = i.getBooleanExtra("tournamentIsCash", false);
		prize = i.getDoubleExtra("tournamentPrize", -1);
		prizePoints = i.getIntExtra("tournamentPrizePoints", -1);
	}

	private void showResults() {
		screenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CongratsModalActivity.this.finish();
			}
		});
		
		// The rays view draws 5 rays and no sparkles. The sparkle view draws 40 sparkles with no
		// rays and no background, so the two are layered.
		raysView.setNumberOfRays(5);
		raysView.setNumberOfSparkles(0);
		sparkleView.setNumberOfRays(0);
		sparkleView.setNumberOfSparkles(40);
		sparkleView.setShowBackground(false);
		
		Random random = new Random();
		headerText.setText(messages.get(random.nextInt(messages.size())));
		scoreText.setText(NumberFormatter.format(score));
		
		// For cash, the icons keep the visibility the layout gives them. For points, the z icon
		// replaces the cash icon; for example, prizePoints 250 shows +z250.
		if (isCash) {
			String prizeString = CurrencyFormatter.formatCurrency(prize);
			winningsText.setText("+" + prizeString);
		}
		else {
			winningsText.setText("+z" + prizePoints);
			zIcon.setVisibility(View.VISIBLE);
			cashIcon.setVisibility(View.INVISIBLE);
		}
		
		// Both axes scale the medal from 3x down to normal size together over 150 ms.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(medalIcon, "scaleX", new float[] { 3, 1 });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(medalIcon, "scaleY", new float[] { 3, 1 });
		AnimatorSet animatorSet = new AnimatorSet(); 
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.setDuration(150L);
		animatorSet.start();
	}

	@Override
	public final void onStart2() {
		super.onStart2();
		
		// The animations start here, pause in onStop2, and stop in onDestroy2.
		raysView.startAnimation();
		sparkleView.startAnimation();
	}

	@Override
	public final void onStop2() {
		super.onStop2();
		
		raysView.pauseAnimation();
		sparkleView.pauseAnimation();
	}

	@Override
	public final void onDestroy2() {
		super.onDestroy2();
		
		raysView.stopAnimation();
		sparkleView.stopAnimation();
	}

}

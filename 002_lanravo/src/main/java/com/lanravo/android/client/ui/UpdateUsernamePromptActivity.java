/*
 * Presents the username change as a prompt with an animated backdrop and a bobbing pen, plus a
 * cancel button that simply closes it. It reuses the parent's submitUsername but binds its own
 * layout through the overridden findViews and setupViews. The backdrop and pen run between start
 * and stop, and a rotation rebuilds the layout and binds the views again.
 */
package com.lanravo.android.client.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravo.AlphaAnimator;
import com.lanravo.LanravoConfig;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.HeavenlyView;

/**
 * Prompt form of the username change. It sets its own layout instead of calling super.onCreate2,
 * and it refuses to submit an unchanged name.
 */
public class UpdateUsernamePromptActivity extends UpdateUsernameActivity
{
  /**
   * Taken once in onCreate2 before setupViews writes it into the field, and used as the value an
   * entry must differ from; a rotation keeps it, so the rebuilt field shows the original name
   * again.
   */
  private String initialUsername;
  private AlphaAnimator penAnimator;
  private Button cancelButton;
  private HeavenlyView heavenlyView;
  private ImageView penImage;

  @Override
  public final void onCreate2(Bundle savedInstanceState)
  {
    // The configured orientation is copied to the shared static field before the layout is set.
    LanravoConfig.currentOrientation = getResourceResolver().getConfig().getOrientation();
    this.initialUsername = getInitialUsername();
    Analytics.trackEvent(getResourceResolver(), this, "Change Username Prompt Seen", null);

    setContentView(getResourceResolver().getLayoutId("lanravo_i11_prompt_update_username"));
    findViews();
    setupViews();
  }

  @Override
  public final void onStart2()
  {
    super.onStart2();
    // The pen animator is created in setupViews, so onCreate2 must have run before this; both
    // animations are stopped or paused again in onStop2.
    this.heavenlyView.startAnimation();
    this.penAnimator.start();
  }

  @Override
  public final void onStop2()
  {
    super.onStop2();
    this.heavenlyView.stopAnimation();
    this.penAnimator.pause();
  }

  @Override
  public final void onDestroy2()
  {
    super.onDestroy2();
    this.heavenlyView.stopAnimation();
  }

  @Override
  public final void onConfigurationUpdated(Configuration newConfig)
  {
    // Rotation rebuilds the layout, so the views must be looked up again and set up again; the old
    // animator is stopped first.
    this.penAnimator.pause();
    setContentView(getResourceResolver().getLayoutId("lanravo_i11_prompt_update_username"));
    findViews();
    setupViews();
  }

  @Override
  protected final void findViews()
  {
    this.username = ((EditText)findViewByName("lanravoNewUsername"));
    this.cancelButton = ((Button)findViewByName("lanravoPromptUsernameCancel"));
    this.submitButton = ((Button)findViewByName("lanravoPromptUsernameConfirm"));
    this.heavenlyView = ((HeavenlyView)findViewByName("lanravoHeavenlyView"));
    this.penImage = ((ImageView)findViewByName("lanravoPen"));
  }

  @Override
  protected final void setupViews()
  {
    this.heavenlyView.setNumberOfRays(5);
    this.heavenlyView.setNumberOfSparkles(0);
    this.username.setText(this.initialUsername);

    this.submitButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        // The comparison is exact and case-sensitive, so Sam against sam counts as a change; an
        // equal name is not sent, and the whole text is selected, 0 to 3 for Sam, so typing
        // replaces it.
        if (UpdateUsernamePromptActivity.this.username.getText().toString().equals(UpdateUsernamePromptActivity.this.initialUsername)) {
          UpdateUsernamePromptActivity.this.username.requestFocus();
          UpdateUsernamePromptActivity.this.username.setSelection(0, UpdateUsernamePromptActivity.this.username.getText().length());
          Analytics.trackEvent(UpdateUsernamePromptActivity.this.getResourceResolver(), UpdateUsernamePromptActivity.this, "Change Username Prompt Accept: Same Username", null);
        } else {
          Analytics.trackEvent(UpdateUsernamePromptActivity.this.getResourceResolver(), UpdateUsernamePromptActivity.this, "Change Username Prompt Accept", null);
          UpdateUsernamePromptActivity.this.submitUsername();
        }
      }
    });
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        Analytics.trackEvent(UpdateUsernamePromptActivity.this.getResourceResolver(), UpdateUsernamePromptActivity.this, "Change Username Prompt Cancel", null);
        UpdateUsernamePromptActivity.this.finish();
      }
    });
    // The pen moves between 0 and -10 on translationY, 500 ms per pass, and is started right away,
    // so each rotation makes a new animator after the old one is paused.
    this.penAnimator = AlphaAnimator.ofFloat(this.penImage, "translationY", new float[] { 0.0F, -10.0F });
    this.penAnimator.setDuration(500L);
    this.penAnimator.setRepeatMode(2);
    this.penAnimator.setRepeatCount(-1);
    this.penAnimator.start();
  }
}

package com.lanravo.android.client;

import android.content.Context;

import com.lanravo.AnalyticsSession;
import com.lanravo.LanravoContext;

public class LanravoLocalyticsSession extends AnalyticsSession{

  public LanravoLocalyticsSession(Context context) {
    // The analytics app key comes from the Lanravo config, which is read from a fresh LanravoContext
    // on each construction.
    super(context, new LanravoContext(context).getConfig().getLocalyticsApiKey());
  }

}

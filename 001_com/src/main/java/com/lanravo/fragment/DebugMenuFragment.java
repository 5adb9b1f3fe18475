/*
 * Debug screen that shows build, environment, user, push-token, device and URL details in one text
 * view. One button passes control to the activity's back handling. The other enables push in
 * preferences, registers it and then rebuilds the text. updateDebugText collects values from both
 * preference stores, DeviceUtils, Build and Firebase, and fills two format resources that it joins
 * into one string.
 */
package com.lanravo.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

public class DebugMenuFragment extends BaseLanravoFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);
        updateDebugText(view);

        byIdWithClick(view, R.id.debug_menu_ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands control to the activity's back handling instead of removing this fragment
                // itself.
                getActivity().onBackPressed();
            }
        });

        byIdWithClick(view, R.id.debug_menu_register, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Push is enabled in preferences before registration; the refresh afterwards uses
                // getView, which returns the view created in onCreateView.
                LanravoPreferences.instance(getActivity()).setPushEnabled(true);
                PushRegistrationService.register(getActivity().getApplicationContext());
                Toast.makeText(getActivity(), "Registered Push", Toast.LENGTH_SHORT).show();
                updateDebugText(getView());
            }
        });

        return view;
    }

    private void updateDebugText(View view)
    {
        // Stays "(NONE)" unless the Firebase lookup below finishes without an exception.
        String firebaseToken = "(NONE)";
        try
        {
            // The class is looked up by name first, so if Firebase is absent the flow goes
            // straight to the catch.
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        }
        // Firebase may be absent; keep the placeholder token
        catch (Exception ignored){}

        LanravoUserPreferences prefs = LanravoUserPreferences.instance(getActivity().getApplicationContext());
        LanravoPreferences prefGlobal = LanravoPreferences.instance(getActivity().getApplicationContext());
        DeviceUtils deviceUtils = new DeviceUtils(getActivity().getApplicationContext());

        String otaBasePackageURL = prefGlobal.getSetting(GameSetting.OTA_BASE_PACKAGE_URL);
        String customThemeURL = prefGlobal.getSetting(GameSetting.CUSTOM_THEME_URL);

        TextView textView = byId(view, R.id.debug_menu_text);
        User user = prefs.getUser();
        // With no stored user, the name and id are shown as empty strings instead of failing.
        String userName = user == null ? "" : user.getUsername();
        String userId = user == null ? "" : user.getId();


        // Each resource is filled with its own ordered arguments, which must match that resource's
        // placeholders, and the two results are concatenated.
        String debugMessage1 = getString(R.string.skz_debug_menu_message_1,
                                         "4.0.7.151",
                                         prefGlobal.getOTAVersion(),
                                         prefGlobal.getApplicationVersion(),
                                         prefGlobal.getEnvironmentName(),
                                         prefGlobal.getGameId(),
                                         userName,
                                         userId,
                                         firebaseToken,
                                         Fingerprint.fingerprint(view.getContext()),
                                         Build.MANUFACTURER);

        String debugMessage2 = getString(R.string.skz_debug_menu_message_2,
                                         Build.MODEL,
                                         Build.VERSION.RELEASE,
                                         deviceUtils.getDeviceId(),
                                         otaBasePackageURL != null ? otaBasePackageURL : "None",
                                         customThemeURL != null ? customThemeURL : "None");

        textView.setText(debugMessage1 + debugMessage2);
    }
}

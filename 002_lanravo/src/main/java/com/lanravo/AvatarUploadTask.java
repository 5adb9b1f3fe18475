package com.lanravo;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.ProfileActivity;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

/**
 * Uploads the user's new avatar image (a JPEG file) to {protocol}://{host}:{port}/api/android/1/avatar
 * with the user's id and auth token, and on success broadcasts AVATAR_UPLOADED so the profile
 * reloads.
 */
public final class AvatarUploadTask extends AsyncTask<Void, Void, Boolean> {
    private final ProfileActivity activity;
    private final File avatarFile;
    private final String url;

    public AvatarUploadTask(ProfileActivity activity, File avatarFile) {
        this.activity = activity;
        this.avatarFile = avatarFile;
        LanravoContext lanravoContext = activity.getResourceResolver();
        LanravoConfig config = lanravoContext.getConfig();
        Uri.Builder builder = Uri.parse(config.getHttpProtocol() + "://" + config.getHttpHost() + ":"
                + config.getHttpPort() + "/" + String.format("%s/%s/%s/avatar", LanravoConfig.getApiPath(),
                LanravoConfig.getPlatformName(), LanravoConfig.getSdkVersion())).buildUpon();
        builder.appendQueryParameter("gameId", config.getGameId());
        String userId = Analytics.getUserId(activity);
        if (userId != null) {
            builder.appendQueryParameter("authUsername", userId);
        }
        String authToken = Analytics.getAuthToken(lanravoContext);
        if (authToken != null) {
            builder.appendQueryParameter("authToken", authToken);
        }
        this.url = builder.build().toString();
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            HttpPost request = new HttpPost(url);
            request.setEntity(new FileEntity(avatarFile, ContentType.create("image/jpeg")));
            HttpResponse response = GcmHelper.getHttpClient().execute(request);
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            Analytics.logError("LANRAVO", "Avatar upload failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean uploaded) {
        if (uploaded) {
            activity.sendBroadcast(new Intent("com.lanravo.android.client.broadcast.AVATAR_UPLOADED")
                    .setPackage(activity.getPackageName()));
        }
    }
}

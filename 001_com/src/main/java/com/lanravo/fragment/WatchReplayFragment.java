/*
 * Plays two match replay videos side by side: one for the signed-in user's player (or the first
 * player when the user is not in the match) and one for the other player. Each video has its own
 * SurfaceView, MyMediaPlayer and VideoControllerView. onCreate picks the players from the
 * arguments, and onCreateView finds the views and calls videoSetup, which sets data sources and
 * registers this fragment as the surface and prepared callback. surfaceCreated then prepares the
 * matching player asynchronously, and onPrepared wires its controller, sizes its surface and
 * starts playback. Both players share this fragment as listener, so callbacks tell them apart by
 * comparing toString() text, and going full screen releases and nulls both players for
 * surfaceCreated to rebuild.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravo.R;
import com.lanravo.activity.FullScreenVideoActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.MyMediaPlayer;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.VideoControllerView;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.LanravoError;

/**
 * Displays the replay videos of the user and the opponent side by side
 *
 */
public class WatchReplayFragment extends Fragment implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    /**
     * Set in onAttach only when the host activity implements onChangeFragmentsListener;
     * dismissSelf calls showPLOW on it when the host is not a HomeActivity and the launch intent
     * asks for neither replay type.
     */
    onChangeFragmentsListener changeFragmentsListener;

    public interface onChangeFragmentsListener {
        void showPLOW();
    }
    public static final int START_WATCH_REPLAY_CODE = 2456;
    //used when a player has no replay url
    private static final String NULL_REPLAY_STRING = "https://s3.amazonaws.com/lanravo-replay-dev/no_replay_found.mp4";
    //the controllers controlling the video
    private VideoControllerView myVideoController;
    private VideoControllerView opponentVideoController;
    //the layouts containing the videos
    private FrameLayout myVideoFrameLayout;
    private FrameLayout opponentVideoFrameLayout;
    //the surface views of the video
    private SurfaceView myVideoSurfaceView;
    private SurfaceView opponentVideoSurfaceView;
    //the video player to be used
    private MyMediaPlayer myPlayer;
    private MyMediaPlayer opponentPlayer;
    //the surface holders of the video
    private SurfaceHolder myVideoHolder;
    private SurfaceHolder opponentVideoHolder;
    //all the users necessary to pull from
    private User mUser;
    private Match mMatch;
    /**
     * mMyPlayer is the left-hand player and the sharer in ShareListener's link; mOpponent is
     * assigned in videoSetup to the last player not placed on the user's side.
     */
    private Player mMyPlayer, mOpponent;
    /**
     * The players to show: the match's players, unless the arguments carry an explicit list.
     */
    private List<Player> playersArray;
    //the user's text
    private TextView myNameTextView;
    private TextView opponentNameTextView;
    private ImageView myAvatarImage;
    private ImageView opponentAvatarImage;
    private TextView winnerGetValue;
    /**
     * Kept from onCreateView so setupVideoParameters, called from onResume, can inflate the layout
     * again.
     */
    private LayoutInflater layoutInflater;

    /**
     * creates a new instance showing the replays of the given match
     * @param m the match
     * @return the new fragment
     */
    public static WatchReplayFragment newInstance(Match m) {
        // Only the match goes into the arguments, so onCreate takes the players from the match
        // itself.
        WatchReplayFragment frag = new WatchReplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("match", m);
        frag.setArguments(args);
        return frag;
    }
    /**
     * creates a new instance showing the replays of the given players
     * @param players the players whose replays are shown
     * @param m the match
     * @return the new fragment
     */
    public static WatchReplayFragment newInstance(ArrayList<Player> players, Match m) {
        WatchReplayFragment frag = new WatchReplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("match", m);
        // Under its own key, this list replaces the match's players in onCreate.
        args.putParcelableArrayList("players", players);
        frag.setArguments(args);
        return frag;
    }



    /**
     * Android lifecycle functions
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // A failed cast is only logged, leaving changeFragmentsListener null.
        try {
            changeFragmentsListener = (onChangeFragmentsListener) a;
        } catch (ClassCastException e) {
            Timber.d("Must implement onChangeEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment must be created through one
        // of the newInstance methods.
        mMatch = getArguments().getParcelable("match");
        LanravoUserPreferences mPrefs = LanravoUserPreferences.instance(getActivity());
        mUser = mPrefs.getUser();

        if (mMatch != null) {
            // In a new instance playersArray is still null, so the match's players are taken first
            // and may then be overridden below.
            if (playersArray == null) {
                playersArray = mMatch.getPlayers();
            }
            //an explicit player list overrides the match's players
            if (getArguments().getParcelableArrayList("players") != null) {
                playersArray = getArguments().getParcelableArrayList("players");
            }
            // hasMainUser reads playersArray, so this runs after the list is final. When the user
            // plays, mMyPlayer is looked up by user; otherwise the first listed player stands in
            // for the user's side.
            if (hasMainUser()) {
                mMyPlayer = mMatch.getPlayerByUser(mUser);
            } else {
                mMyPlayer = playersArray.get(0);
            }
        } else {
            mMyPlayer = playersArray.get(0);
        }
    }
    /**
     * determines who player one is and who player two is and makes a new video for them
     * assigns the view
     */
    public void videoSetup() {
        // New players are built on every call, which is what surfaceCreated relies on after
        // cleanupPlayers or the full-screen toggle has nulled them.
        myPlayer = new MyMediaPlayer();
        opponentPlayer = new MyMediaPlayer();
        String myVideoURI = ""; //the uri of the first player
        String opponentVideoURI= ""; //the uri of the second player
        // Each player is put on exactly one side. When the user plays, a name equal to the
        // username marks the user's side. Otherwise the first player seen, while myVideoURI is
        // still empty, takes that side. Example with players A and B and a user who is neither: A
        // fills myVideoURI, which is then non-empty, so B becomes mOpponent. With more than two
        // players, the last non-user player ends up in mOpponent and opponentVideoURI.
        for (Player pl : playersArray) {
            if ((pl.getName()!=null && pl.getName().equals(mUser.getUsername()) && hasMainUser()) || (!hasMainUser() && myVideoURI.length()==0)) {
                // A missing replay URL falls back to the fixed placeholder video, so each side
                // still gets a URI to play.
                if (pl.getReplayUrl()==null) {
                    myVideoURI=NULL_REPLAY_STRING;
                } else {
                    myVideoURI = pl.getReplayUrl();
                }
                myPlayer.setVideoURI(myVideoURI);
            } else {
                mOpponent = pl;
                if (pl.getReplayUrl()==null) {
                    opponentVideoURI=NULL_REPLAY_STRING;
                } else {
                    opponentVideoURI = pl.getReplayUrl();
                }
                opponentPlayer.setVideoURI(opponentVideoURI);
            }
        }

        myVideoController = new VideoControllerView(myVideoSurfaceView.getContext());
        opponentVideoController = new VideoControllerView(opponentVideoSurfaceView.getContext());

        // Both holders report to this fragment, so surfaceCreated fires once per surface and must
        // work out which one it was given.
        myVideoHolder = myVideoSurfaceView.getHolder();
        myVideoHolder.addCallback(this);

        opponentVideoHolder = opponentVideoSurfaceView.getHolder();
        opponentVideoHolder.addCallback(this);

        // Data sources must be in place before surfaceCreated calls prepareAsync on each player.
        setDataToPlayer(myPlayer, myVideoURI);
        setDataToPlayer(opponentPlayer, opponentVideoURI);

        // Tapping a video's frame shows only that video's controller.
        myVideoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVideoController.show();
            }
        });
        opponentVideoFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opponentVideoController.show();
            }
        });
    }
    /**
     * Checks whether the signed-in user is one of the players
     * @return true if a player has the user's name
     */
    private boolean hasMainUser() {
        Boolean hasMainUser = false;
        // Every player is checked, so the result is true when any name matches; a null name never
        // matches.
        for (Player pl : playersArray) {
            if (pl.getName()!=null && pl.getName().equals(mUser.getUsername()))
                hasMainUser=true;
        }
        return hasMainUser;
    }

    /**
     * sets the music audio stream, the data source and the prepared listener on the player
     * @param player the player to set up
     * @param videoURI the uri of the video to play
     */
    private void setDataToPlayer(MyMediaPlayer player, String videoURI) {
        // Each failure listed below is only logged, and the player is then left without its audio
        // type, data source or prepared listener, depending on where the failure happened.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(getActivity(), Uri.parse(videoURI));
            // With the same listener on both players, every preparation ends in this fragment's
            // onPrepared.
            player.setOnPreparedListener(this);
        } catch (IllegalArgumentException e) {
            Timber.e(e.getStackTrace().toString());
        } catch (SecurityException e) {
            Timber.e(e.getStackTrace().toString());
        } catch (IllegalStateException e) {
            Timber.e(e.getStackTrace().toString());
        } catch (IOException e) {
            Timber.e(e.getStackTrace().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.fragment_watch_replay, null);
        layoutInflater=inflater;

        // The surface views and frame layouts are looked up before videoSetup, because it reads
        // all four.
        myVideoSurfaceView = ViewUtils.byId(result, R.id.my_video_surface_view);
        myVideoFrameLayout = ViewUtils.byId(result, R.id.my_video_frame_layout);

        opponentVideoSurfaceView =  ViewUtils.byId(result, R.id.opponent_video_surface_view);
        opponentVideoFrameLayout = ViewUtils.byId(result, R.id.opponent_video_frame_layout);

        // videoSetup also depends on playersArray and mUser, both set in onCreate.
        videoSetup();

        myNameTextView = ViewUtils.byId(result, R.id.myNameTextView);
        opponentNameTextView = ViewUtils.byId(result, R.id.opponentNameTextView);

        myAvatarImage = ViewUtils.byId(result, R.id.myAvatarImage);
        opponentAvatarImage = ViewUtils.byId(result, R.id.opponentAvatarImage);

        Button closeButton = ViewUtils.byId(result, R.id.closeButton);
        Button shareButton = ViewUtils.byId(result, R.id.shareButton);

        winnerGetValue = ViewUtils.byId(result, R.id.winnerGetValue);

        // The prize is fetched asynchronously, and mMatch is used without a null check. On success
        // the total prize is shown as dollars with two decimals, so 12.5 is shown as $12.50; a
        // failure is only logged.
        ApiClient.getInstance(getActivity()).api().getTournament(mMatch.getTournamentId(), new LanravoCallback<Tournament>(getActivity()) {
            @Override
            public void success(Tournament tournament) {
                winnerGetValue.setText(String.format("$%.2f", tournament.getTotalCashPrize()));
            }

            @Override
            public void failure(LanravoError error) {
                Timber.e("Get Tournament error", error);
            }
        });

        closeButton.setOnClickListener(new PLOWListener());
        shareButton.setOnClickListener(new ShareListener());

        return result;
    }

    /**
     * This is called from onDestroyView. After it
     * runs, both players are null, so surfaceCreated rebuilds them through videoSetup.
     */
    public void cleanupPlayers() {
        // Only existing players are released. Nulling both fields afterwards is the state
        // surfaceCreated checks before calling videoSetup again.
        if (myPlayer != null) {
            myPlayer.release();
        }
        if (opponentPlayer != null) {
            opponentPlayer.release();
        }
        myPlayer = null;
        opponentPlayer = null;
        myVideoController = null;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        cleanupPlayers();
    }
    /**
     * sets the names and avatar images of the players
     */
    private void setupVideoParameters() {
        View result = layoutInflater.inflate(R.layout.fragment_watch_replay, null);
        // Uses videoSetup's rule for choosing sides. In the no-user case the player identical to
        // the first list element goes to the user's side, which gives the same split as
        // videoSetup's empty-URI test.
        for (Player pl : playersArray) {
            if ((pl.getName()!=null && pl.getName().equals(mUser.getUsername()) && hasMainUser())||(!hasMainUser() && pl==playersArray.get(0))) {
                myNameTextView.setText(pl.getName());
                // Avatars load through Picasso into the image views found in onCreateView.
                Picasso.with(result.getContext()).load(pl.getAvatarUrl()).into((ImageView) ViewUtils.byId(myAvatarImage, R.id.myAvatarImage));
            } else {
                opponentNameTextView.setText(pl.getName());
                Picasso.with(result.getContext()).load(pl.getAvatarUrl()).into((ImageView) ViewUtils.byId(opponentAvatarImage, R.id.opponentAvatarImage));
            }
        }
    }

    /**
     * sets up the functionality for the video
     * @param v the view to setup the video onto
     * @param videoView the video view itself
     * @param upcomingURI  the uri to what it should be set to
     */
    private void setUpVideoView(View v, VideoView videoView, Uri upcomingURI) {
        // Points the VideoView at the given URI, attaches a stock MediaController, sizes it to
        // fill its parent and starts playback at once.
        videoView.setVideoURI(upcomingURI);
        videoView.setMediaController(new MediaController(v.getContext()));
        videoView.requestFocus(0);
        videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.start();
    }

    public void dismissSelf() {
        // Once the fragment is detached, getActivity() is null and nothing happens.
        Activity a = getActivity();
        if (a != null) {
            // Inside HomeActivity, back navigation closes the fragment. Elsewhere the launch
            // intent's PLOW_TYPE decides: SHOW_REPLAY or SHOW_CUSTOM_REPLAY go back, and any other
            // value goes to the listener's showPLOW. A missing extra is read as CANCEL_MATCH.
            if (a instanceof HomeActivity) {
                a.onBackPressed();
            } else {
                if (a.getIntent().getIntExtra(HomeActivity.PLOW_TYPE, HomeActivity.CANCEL_MATCH) == HomeActivity.SHOW_REPLAY ||
                        a.getIntent().getIntExtra(HomeActivity.PLOW_TYPE, HomeActivity.CANCEL_MATCH) == HomeActivity.SHOW_CUSTOM_REPLAY) {
                    getActivity().onBackPressed();
                } else {
                    changeFragmentsListener.showPLOW();
                }
            }
        }
    }

    /**
     * Dismisses this fragment when clicked
     */
    private class PLOWListener implements View.OnClickListener {
        public void onClick(View v) {
            dismissSelf();
        }
    }

    /**
     * the share button
     */
    private class ShareListener implements View.OnClickListener {
        public void onClick(View v) {
            if (getActivity() != null) {
                LanravoPreferences mPrefs = LanravoPreferences.instance(getActivity());

                // The share link is built from the configured share base URL, shaped as the base
                // path followed by match id, my player id and opponent id.
                ReplaySettings replaySettings = mPrefs.getReplaySetting();

                URL baseUrl = null;
                URI uri = null;
                // Any exception while reading or parsing the base URL, including a null base,
                // leaves uri null, and the click then does nothing.
                try {
                    baseUrl = new URL (replaySettings.getShareBaseUrl());
                    uri = baseUrl.toURI();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri == null) {
                    return;
                }

                // mOpponent is set only in videoSetup; without an opponent no link is shared.
                if (mOpponent == null) {
                    return;
                }
                // Example: base path /r, match 7, my player 3 and opponent 9 give /r/7/3/9, and
                // resolve keeps the base's scheme and host.
                String newPath = uri.getPath() + "/" + mMatch.getId() + "/" + mMyPlayer.getId() + "/" + mOpponent.getId();

                URI completedURI = uri.resolve(newPath);
                if (completedURI == null) {
                    return;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String textToSend = completedURI.toString();
                if (textToSend == null) {
                    textToSend = NULL_REPLAY_STRING;
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                try {
                    // The chooser lets the user pick a sharing app; if no activity can handle the
                    // intent, the error is only logged.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.skz_share_title)));
                } catch (ActivityNotFoundException ex) {
                    Timber.d("Sharing error");
                }
            }
        }
    }

    /**
     * leaves full screen mode and sets the player names and avatars
     */
    @Override
    public void onResume() {
        super.onResume();

        // After full screen the players stay null until surfaceCreated rebuilds them, so the flags
        // are reset only when both exist.
        if (myPlayer!=null && opponentPlayer!=null) {
            myPlayer.setFullScreen(false);
            opponentPlayer.setFullScreen(false);
        }
        // Names and avatars are set on every resume.
        setupVideoParameters();
    }

    //************************************************************************
    //ALL THE VIDEO SPECIFIC FUNCTIONS
    //************************************************************************
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both players are null only after cleanupPlayers or the full-screen toggle, so videoSetup
        // recreates them and registers the callbacks again.
        if (myPlayer == null && opponentPlayer == null ) {
            videoSetup();
        }

        // Holders are matched by their toString() text. Each surface gets its own display and
        // prepares on its own, and onPrepared starts it when it is ready.
        if (holder.toString().equalsIgnoreCase(myVideoHolder.toString())) {
            myPlayer.setDisplay(holder);

            try {
                myPlayer.prepareAsync();
            }
            catch (Exception e) {
                //log the failure and leave the player unprepared
                Timber.e(e.getStackTrace().toString());
                return;
            }

        } else if (holder.toString().equalsIgnoreCase(opponentVideoHolder.toString())) {
            opponentPlayer.setDisplay(holder);

            try {
                opponentPlayer.prepareAsync();
            }
            catch (Exception e) {
                //log the failure and leave the player unprepared
                Timber.e(e.getStackTrace().toString());
                return;
            }

        }
    }

    /**
     * Size changes need no handling here; the surface is sized once per preparation in
     * setProportionsForPlayers.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing is released here; players are released in onDestroyView or when entering full
     * screen.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Skipped when detached, because both the controller and getResources() need the activity.
        if (getActivity() != null) {
            // These defaults are replaced when mp matches one of the two players by toString()
            // text.
            VideoControllerView currentVideoController = new VideoControllerView(getActivity());
            MyMediaPlayer currentMediaPlayer = new MyMediaPlayer();

            if (mp.toString().equalsIgnoreCase(myPlayer.toString())) {
                //its the first one
                currentVideoController = myVideoController;
                currentMediaPlayer = myPlayer;
                myPlayer.setIsPrepared(true);
            } else if (mp.toString().equalsIgnoreCase(opponentPlayer.toString())) {
                //its the second one
                currentVideoController = opponentVideoController;
                currentMediaPlayer = opponentPlayer;
                opponentPlayer.setIsPrepared(true);
            }
            final MyMediaPlayer finalCurrentMediaPlayer = currentMediaPlayer;

            // The adapter drives the prepared MediaPlayer mp directly, while full-screen state is
            // read from and stored on the matched MyMediaPlayer.
            currentVideoController.setMediaPlayer(new VideoControllerView.MediaPlayerControl() {

                @Override
                public void start() {
                    mp.start();
                }

                @Override
                public void pause() {
                    mp.pause();
                }

                @Override
                public int getDuration() {
                    return mp.getDuration();
                }

                @Override
                public int getCurrentPosition() {
                    // If the position can't be read in the current state, the player is reset and
                    // read again.
                    try {
                        return mp.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        mp.reset();
                        return mp.getCurrentPosition();
                    }
                }

                @Override
                public void seekTo(int pos) {
                    mp.seekTo(pos);
                }

                @Override
                public boolean isPlaying() {
                    return mp.isPlaying();
                }

                @Override
                public int getBufferPercentage() {
                    // Buffering progress is not tracked, so the controller always sees 0.
                    return 0;
                }

                @Override
                public boolean canPause() {
                    return true;
                }

                @Override
                public boolean canSeekBackward() {
                    return true;
                }

                @Override
                public boolean canSeekForward() {
                    return true;
                }

                @Override
                public boolean isFullScreen() {
                    return finalCurrentMediaPlayer.isFullScreen();
                }

                @Override
                public void toggleFullScreen() {
                    //we are currently not full screen
                    if (!isFullScreen()) {
                        // Full screen plays the same URI in a separate activity, so both inline
                        // players are stopped and released. They are also nulled, which makes surfaceCreated
                        // recreate them on return.
                        FullScreenVideoActivity.showRemoteVideo(WatchReplayFragment.this.getActivity(), finalCurrentMediaPlayer.getVideoURI());
                        //stop both players
                        if (myPlayer.isPlaying()) {
                            // Only a playing player is stopped before both are detached from their
                            // controllers, released and nulled.
                            myPlayer.stop();
                        }

                        if (opponentPlayer.isPlaying()) {
                            opponentPlayer.stop();
                        }

                        myVideoController.setMediaPlayer(null);
                        opponentVideoController.setMediaPlayer(null);
                        myPlayer.release();
                        opponentPlayer.release();
                        myPlayer = null;
                        opponentPlayer = null;
                    }

                    // The flag flips on the matched player object, even after it has been released
                    // above; onResume sets the flags of rebuilt players back to false.
                    finalCurrentMediaPlayer.setFullScreen(!finalCurrentMediaPlayer.isFullScreen());
                }
            });

            // Sizing runs before start, so the surface has its final layout params when playback
            // begins.
            setProportionsForPlayers(mp);

            mp.start();
        }
    }

    private void setProportionsForPlayers(MediaPlayer mp) {
        // Defaults to the user's side and switches to the opponent's side when mp matches
        // opponentPlayer by toString() text.
        VideoControllerView currentVideoController = myVideoController;
        FrameLayout currentVideoFrameLayout = myVideoFrameLayout;
        SurfaceView currentVideoSurfaceView = myVideoSurfaceView;
        if (mp.toString().equalsIgnoreCase(opponentPlayer.toString())) {
            //its the second one
            currentVideoController = opponentVideoController;
            currentVideoFrameLayout = opponentVideoFrameLayout;
            currentVideoSurfaceView = opponentVideoSurfaceView;
        }
        currentVideoController.setAnchorView(currentVideoFrameLayout);
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentVideoSurfaceView.getLayoutParams();
        // In portrait a tall video gets a 3:4 box filling the frame height, so an 800 px frame
        // gives 600 x 800. In landscape a wide video fills the frame width at 3/4 of it in height,
        // so 1200 px gives 1200 x 900. Division runs before multiplication, so 802 px gives
        // (802/4)*3 = 600. Any other case keeps the current params.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoHeight > videoWidth) {
                lp.width = (currentVideoFrameLayout.getHeight() / 4) * 3;
                lp.height = (currentVideoFrameLayout.getHeight());
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoWidth > videoHeight) {
                lp.width = (currentVideoFrameLayout.getWidth());
                lp.height = (currentVideoFrameLayout.getWidth() / 4) * 3;
            }
        }
        currentVideoSurfaceView.setLayoutParams(lp);
    }

}

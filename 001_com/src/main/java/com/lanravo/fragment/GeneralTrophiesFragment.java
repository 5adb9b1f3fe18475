/*
 * Shows the trophies another user has claimed, together with which of them the signed-in user has
 * also claimed. onCreate takes the other user's id from the arguments and the signed-in user from
 * preferences. onActivityCreated then either restores the trophy array and index array from saved
 * state or starts a chain of two requests. getTrophies keeps only the other user's claimed
 * trophies and records their ids, and updateMyTrophies matches the signed-in user's claimed
 * trophies against those ids before building the TrophyAdapter. checkUserProfile separately loads
 * the other user's profile to fill the header with avatar, name and progress.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is the fragment which shows a given list of trophies to the user.
 * 
 */
public class GeneralTrophiesFragment extends RecyclerViewFragment {

	/**
	 * Argument key for the other user's id; onSaveInstanceState and the restore path reuse it as
	 * the saved-state key for the same value.
	 */
	public final static String USER_ID = ".userID";

	private ProgressBar trophiesProgress;
	private FontTextView progressLbl;

	private User user;
	/**
	 * The other user's claimed trophies, in server order. This array is handed to the adapter and
	 * saved across recreation.
	 */
	private Trophy[] mOtherUserTrophies;
	private String OTHER_USER_TROPHIES = "mytrophies";
	private String INDEX_OF_OTHER_TROPHIES = "othertrophies";
	/**
	 * Positions in mOtherUserEarnedTrophyIds, and so in mOtherUserTrophies, of trophies the
	 * signed-in user has also claimed. Both lists are filled in the same order by
	 * filterEarnedTrophies, which keeps the positions aligned.
	 */
	private int[] mIndexOfOtherTrophies;
	private UserProfile mUserProfile;
	private String mOtherUserId;
	/**
	 * Ids of the other user's claimed trophies, in the same order as mOtherUserTrophies;
	 * filterIndexOfEarned uses it as the lookup table. onActivityCreated recreates it empty.
	 */
	private ArrayList<String> mOtherUserEarnedTrophyIds;
	private UserApi mUserApi;
	private ImageView mAvatar;
	private AutoResizeTextView mUserName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The signed-in user is loaded only when an id argument is present; otherwise just a debug
		// message is logged.
		if (getArguments() != null && getArguments().containsKey(USER_ID)) {
			mOtherUserId = getArguments().getString(USER_ID);
			user = LanravoUserPreferences.instance(getActivity()).getUser();
		} else {
			Timber.d("Existing USER_ID must be guaranteed!");
		}
		mUserApi = ApiClient.getInstance(getActivity()).user();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.skz_fragment_trophies_for_other_user, container, false);

		ImageView bg = byId(view, R.id.skz_trophy_bg);
		Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

		trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
		progressLbl = byId(view, R.id.skz_trophy_progress_lbl);
		mAvatar = byId(view, R.id.skz_trophies_other_user_avatar);
		mUserName = byId(view, R.id.skz_trophies_other_user_name);
		mUserName.setMinTextSize(80);
		// Registers the list with the base class, so later setAdapter calls attach to this view.
		setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
		getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.skz_trophies_title);
		mOtherUserEarnedTrophyIds = new ArrayList<String>();
		// Only the index key is checked because onSaveInstanceState writes both arrays together or
		// neither. getParcelableArray returns Parcelable[], which cannot be cast to Trophy[], so
		// Arrays.copyOf builds a correctly typed array.
		if (savedInstanceState != null && savedInstanceState.containsKey(INDEX_OF_OTHER_TROPHIES)) {
			Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(OTHER_USER_TROPHIES);
			mOtherUserTrophies = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
			mIndexOfOtherTrophies = savedInstanceState.getIntArray(INDEX_OF_OTHER_TROPHIES);
			mOtherUserId = savedInstanceState.getString(USER_ID);
			setAdapter(new TrophyAdapter(getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
		} else {
			// fetch data
			getTrophies();
		}
		// Runs on both paths because mUserProfile is not saved with the instance state.
		checkUserProfile();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(USER_ID, mOtherUserId);
		// The arrays exist only after both requests have succeeded, so a recreation before that
		// point fetches everything again.
		if (mOtherUserTrophies != null && mIndexOfOtherTrophies != null) {
			outState.putParcelableArray(OTHER_USER_TROPHIES, mOtherUserTrophies);
			outState.putIntArray(INDEX_OF_OTHER_TROPHIES, mIndexOfOtherTrophies);
		}
	}

	/**
	 * The modal shown here is dismissed by the failure handler or by an early exit in the success
	 * handler. On success it stays up through the second request and is closed in
	 * updateMyTrophies.
	 */
	private void getTrophies() {
		ProgressModalDialog.show(getFragmentManager());
		mUserApi.getTrophies(mOtherUserId, new Callback<Trophy[]>() {

			// Captured when the request starts, so that the callbacks can tell whether the
			// fragment is still attached and can still dismiss the modal after detachment.
			final FragmentActivity activity = getActivity();
			final FragmentManager fragmentManager = getFragmentManager();

			@Override
			public void success(Trophy[] trophies, Response response) {
				if (activity == null || !isAdded()) {
					ProgressModalDialog.dismiss(fragmentManager);
					return;
				}

				// Must run before updateMyTrophies, because it fills the id list that
				// filterIndexOfEarned searches.
				mOtherUserTrophies = filterEarnedTrophies(trophies);
				updateMyTrophies(activity);
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressModalDialog.dismiss(fragmentManager);

				if (activity == null || !isAdded())
					return;

				// The positive button restarts the whole chain and retries the profile; the
				// negative button does nothing and leaves the list without an adapter.
				GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {

					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						dialog.dismiss();
						getTrophies();
						checkUserProfile();
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
					}
				};
				GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
				GeneralAlertDialog.setListener(listener);
				dialog.show(fragmentManager);
			}
		});
	}

	private void updateMyTrophies(final FragmentActivity activity) {
		// Second request: the signed-in user's own trophies, used only to compute
		// mIndexOfOtherTrophies.
		mUserApi.getTrophies(user.getId(), new Callback<Trophy[]>() {
			final FragmentManager fragmentManager = getFragmentManager();

			@Override
			public void success(Trophy[] trophies, Response response) {
				// Dismissed before the attachment check, so the modal is closed even when the
				// result is dropped.
				ProgressModalDialog.dismiss(fragmentManager);
				if (activity == null || !isAdded()) {
					return;
				}
				filterIndexOfEarned(trophies);
				setAdapter(new TrophyAdapter(GeneralTrophiesFragment.this.getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressModalDialog.dismiss(fragmentManager);
				if (activity == null || !isAdded())
					return;
				GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {

					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						dialog.dismiss();
						// Only the second request is retried, because the other user's trophies
						// and ids are already stored.
						updateMyTrophies(activity);
						checkUserProfile();
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
					}
				};
				GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
				GeneralAlertDialog.setListener(listener);
				dialog.show(fragmentManager);
			}
		});
	}

	/**
	 * Example: other user's ids are [a, b, c]; the signed-in user has claimed c and a and not b,
	 * so the result is [2, 0]. Indices follow the signed-in user's order and are not sorted. Ids
	 * the other user lacks are skipped. The result is unboxed to int[] for the Bundle.
	 */
	private void filterIndexOfEarned(Trophy[] trophies) {
		List<Trophy> myTrophies = Arrays.asList(trophies);
		List<Integer> indices = new ArrayList<Integer>();
		for (Trophy trophy : myTrophies) {
			if (trophy.isClaimed()) {
				int index = mOtherUserEarnedTrophyIds.indexOf(trophy.getId());
				if (index != -1) {
					indices.add(index);
				}
			}
		}
		int[] array = new int[indices.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = indices.get(i);
		}
		mIndexOfOtherTrophies = array;
	}

	/**
	 * Keeps claimed trophies in their original order and appends each one's id to
	 * mOtherUserEarnedTrophyIds at the matching position.
	 */
	private Trophy[] filterEarnedTrophies(Trophy[] trophies) {

		List<Trophy> trophyList = new ArrayList<Trophy>();
		for (Trophy trophy : trophies) {
			if (trophy.isClaimed()) {
				trophyList.add(trophy);
				// store id of all earned trophies of other user
				mOtherUserEarnedTrophyIds.add(trophy.getId());
			}
		}
		Trophy[] result = new Trophy[trophyList.size()];
		result = trophyList.toArray(result);
		return result;
	}

	private void checkUserProfile() {
		// Fetched at most once while a profile is held. A failure is only logged, which leaves the
		// header unchanged until a retry dialog calls this again.
		if (mUserProfile == null) {
			// get it
			UserApi userApi = ApiClient.getInstance(getActivity()).user();
			userApi.getUserProfile(mOtherUserId, new Callback<UserProfile>() {
				final FragmentActivity activity = getActivity();

				@Override
				public void success(UserProfile userProfile, Response response) {
					if (activity == null || !isAdded()) {
						return;
					}

					mUserProfile = userProfile;
					updateHeader();
				}

				@Override
				public void failure(RetrofitError error) {
					Timber.d("Error in getting profile for trophy-home of other user.");
				}
			});
		}
	}

	private void updateHeader() {
		int trophiesEarned = mUserProfile.getTrophiesEarned();
		int trophiesTotal = mUserProfile.getTrophiesTotal();
		// Example: 3 earned of 12 gives 0.25, and the progress is set to 25. With 0 of 0, the
		// float division gives NaN, which casts to 0.
		float percent = ((float) trophiesEarned / (float) trophiesTotal);
		Picasso.with(getActivity()).load(mUserProfile.getAvatarUrl()).fit().into(mAvatar);
		mUserName.setText(mUserProfile.getUsername());
		trophiesProgress.setProgress((int) (percent * 100));
		progressLbl.setText(String.format(getString(R.string.skz_progressbar_format), trophiesEarned, trophiesTotal));
	}
}

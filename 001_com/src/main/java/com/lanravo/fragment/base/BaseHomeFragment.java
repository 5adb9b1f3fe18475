/*
 * Resumed home fragments push their getTitle() value into the activity title.
 */
package com.lanravo.fragment.base;

public abstract class BaseHomeFragment extends BaseLanravoFragment {

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitle());
    }

}

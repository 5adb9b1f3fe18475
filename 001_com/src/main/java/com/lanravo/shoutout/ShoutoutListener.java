package com.lanravo.shoutout;

import com.lanravo.model.Shoutout;

/**
 * Interface used for item clicks in the shoutout lists.
 */
public interface ShoutoutListener {

    /**
     * Called when a shoutout-item in the list was clicked.
     *
     * @param aShoutout The shoutout in the clicked item.
     */
    void onShoutoutClicked(Shoutout aShoutout);

    /**
     * Called when a user purchases a new shoutout in the shoutout list.
     *
     * @param aShoutout The shoutout models the item in the shoutout list.
     */
    void onShoutoutPurchase(Shoutout aShoutout);

}

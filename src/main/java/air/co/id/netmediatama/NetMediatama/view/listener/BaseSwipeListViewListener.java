package air.co.id.netmediatama.NetMediatama.view.listener;

/**
 * Swipe List View Listener whose choice and list-end callbacks do nothing, so a subclass writes
 * only the row callbacks.
 */
public abstract class BaseSwipeListViewListener implements SwipeListViewListener {

    /**
     * -1 keeps the swipe mode the list was given.
     */
    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }
}

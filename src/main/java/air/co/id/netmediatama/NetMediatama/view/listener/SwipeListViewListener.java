/*
 * Callback contract for a swipeable list: per-row open, close and move events, front and back view
 * clicks, dismissals, choice-mode changes and reaching either end of the list.
 */
package air.co.id.netmediatama.NetMediatama.view.listener;

/**
 * Swipe List View Listener.
 */
public interface SwipeListViewListener {

    /**
     * toRight and fromRight give the swipe direction of the open or close.
     */
    public void onOpened(int position, boolean toRight);

    public void onClosed(int position, boolean fromRight);

    public void onListChanged();

    public void onMove(int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onDismiss(int[] reverseSortedPositions);

    /**
     * The listener returns a swipe mode for the given row position.
     */
    public int onChangeSwipeMode(int position);

    public void onChoiceStarted();

    public void onChoiceEnded();

    public void onFirstListItem();

    public void onLastListItem();

    public void onChoiceChanged(int position, boolean selected);
}

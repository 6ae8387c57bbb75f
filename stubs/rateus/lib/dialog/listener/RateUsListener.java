// Stand-in for the rate-us dialog library's rateus.lib.dialog.listener.RateUsListener (the library is not served).
package rateus.lib.dialog.listener;

public interface RateUsListener {
    /** A rating under four stars; comments is what the user wrote (the stand-in asks for none). */
    void onFeedback(String comments);

    void onRated();

    void onFinished();

    /** rating: 0 for one star up to 4 for five stars. */
    void onRatingSelected(int rating);
}

package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx.appcompat.widget.SearchView: the framework
 * SearchView. n and o are its suggestion list's click and selection, handed to the suggestion
 * listener.
 */
public class SearchView extends android.widget.SearchView {
    public OnSuggestionListener suggestionListener;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSuggestionListener(OnSuggestionListener listener) {
        super.setOnSuggestionListener(listener);
        suggestionListener = listener;
    }

    /** A suggestion was clicked. */
    public void n(int position) {
        if (suggestionListener != null) {
            // A false result launches nothing, unlike AndroidX.
            suggestionListener.onSuggestionClick(position);
        }
        clearFocus();
    }

    /** A suggestion was selected (e.g. with the keyboard). */
    public void o(int position) {
        if (suggestionListener != null) {
            // A false result leaves the query text as it is, unlike AndroidX.
            suggestionListener.onSuggestionSelect(position);
        }
    }
}

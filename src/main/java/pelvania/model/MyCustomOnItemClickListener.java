package pelvania.model;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that notes each click's time; users override onItemClick, call super first
 * and then skip the click when wasDoubleClicked() is true.
 */
public class MyCustomOnItemClickListener implements AdapterView.OnItemClickListener {

    private Long mLastClickTime;
    private boolean mDoubleClicked;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // elapsedRealtime is unaffected by clock changes; null means no earlier click.
        long now = SystemClock.elapsedRealtime();
        // Each click is compared with the one just before it: clicks at 5000, 5800 and 7000 ms
        // give true, then false, because 7000 is measured from 5800.
        mDoubleClicked = mLastClickTime != null && now - mLastClickTime < 1000;
        mLastClickTime = now;
    }

    /**
     * True when this listener's previous click came less than 1000 ms before the last one.
     */
    public boolean wasDoubleClicked() {
        return mDoubleClicked;
    }
}

package pelvania.model;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * async-http holds a handler only weakly once its request has run, so a garbage collection before
 * the answer is handled on the main looper would drop the callback; each handler made from this
 * class is kept until its request has finished.
 */
abstract class KeptResponseHandler extends AsyncHttpResponseHandler {

    private static final Set<KeptResponseHandler> sKept = Collections.synchronizedSet(new HashSet<KeptResponseHandler>());

    KeptResponseHandler() {
        sKept.add(this);
    }

    @Override
    public void onFinish() {
        sKept.remove(this);
    }
}

package pelvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrobex.webtebandroid.R;

/**
 * Shows a web page. loadWithUrl may come before the view exists; the url is then loaded when the
 * view is created.
 */
public class WebFragment extends Fragment {
    private WebView mWebView;
    /**
     * Kept so that a url given before onCreateView is loaded once the view exists.
     */
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_fragment, container, false);
        // Consumes every touch so taps do not reach the fragments underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mWebView = (WebView) view.findViewById(R.id.web_fragment_web_view);
        // A plain client keeps followed links inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        if (mUrl != null)
            mWebView.loadUrl(mUrl);
        return view;
    }

    public void loadWithUrl(String url) {
        mUrl = url;
        // Before the view exists, only mUrl is set.
        if (mWebView != null)
            mWebView.loadUrl(url);
    }

    /**
     * Only removes the screen; MainActivity.backTapped has already dropped its stack entry.
     */
    public void backTapped(View v) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.pop_animation, R.animator.pop_animation);
        ft.remove(this);
        ft.commit();
    }
}

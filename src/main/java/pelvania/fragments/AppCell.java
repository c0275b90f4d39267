/*
 * Builds one vertical cell from the app_cell layout and fills it from a PromotedApp. The name is
 * set at once; the icon is downloaded asynchronously and decoded into the image view when it
 * arrives.
 */
package pelvania.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import pelvania.data.PromotedApp;
import pelvania.model.PelvaNiaModel;

/**
 * One promoted app in the home screen's strip: its icon over its name.
 */
public class AppCell extends LinearLayout {
    private ImageView mIconImageView;
    private TextView mNameTextView;
    // Held here: async-http holds a handler only weakly once its request has run
    private BinaryHttpResponseHandler mIconHandler;

    public AppCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_cell, this);
        mIconImageView = (ImageView) findViewById(R.id.app_cell_icon_image_view);
        mNameTextView = (TextView) findViewById(R.id.app_cell_name_text_view);
    }

    public void loadWithApp(PromotedApp app) {
        mNameTextView.setText(app.name);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(PelvaNiaModel.getInstance().mUserAgent);
        // The handler accepts only these content types; a response of any other type does not
        // reach onSuccess.
        String[] allowedContentTypes = new String[] { "application/pdf", "image/png", "image/jpeg", "binary/octet-stream" };
        mIconHandler = new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(byte[] fileData) {
                // decodeByteArray returns null for bytes it cannot decode, and setting null leaves
                // the image view empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                mIconImageView.setImageBitmap(bitmap);
            }
        };
        client.get(app.imageUrl, mIconHandler);
    }
}

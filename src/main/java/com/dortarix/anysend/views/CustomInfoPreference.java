/*
 * Shows optional branding content in a settings row: an image and two text blocks read from the
 * app's assets under branding/. onBindView tries each asset separately. It fills the matching view
 * when the asset loads, and hides that view when opening or reading throws an IOException, so any
 * subset of the three can be present. The row itself is hidden only when none of the three loaded.
 * The layout bound to this preference must contain imageView, textBody and textSub, since each is
 * looked up by id.
 */
package com.dortarix.anysend.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarix.anysend.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This preference is used to show text and image files placed in asset/branding folder
 */
public class CustomInfoPreference extends Preference {

    public CustomInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInfoPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Set by any asset that loads; it stays false only when all three failed, which hides the
        // whole row at the end.
        boolean hasView = false;
        //Set image if found
        try {
            // A missing asset makes open throw an IOException, which falls to the catch and hides
            // the image view.
            InputStream inputStream = getContext().getAssets().open("branding/image.png");
            Drawable d = Drawable.createFromStream(inputStream, null);
            ((ImageView)(view.findViewById(R.id.imageView))).setImageDrawable(d);
            view.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            hasView = true;
            inputStream.close();
        } catch (IOException e) {
            view.findViewById(R.id.imageView).setVisibility(View.GONE);
        }
        //Set text_body if found
        try {
            InputStream inputStream = getContext().getAssets().open("branding/text.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder textBuilder = new StringBuilder();
            String line;
            // Lines are rejoined with '\n' and the result is trimmed, so the lines Hello, World
            // and an empty line become "Hello\nWorld", with leading and trailing blank lines
            // removed.
            while ((line = r.readLine()) != null)
            {
                textBuilder.append(line);
                textBuilder.append('\n');
            }
            TextView textView = ((TextView)view.findViewById(R.id.textBody));
            textView.setText(textBuilder.toString().trim());
            view.findViewById(R.id.textBody).setVisibility(View.VISIBLE);
            hasView = true;
            inputStream.close();
        } catch (IOException e) {
            view.findViewById(R.id.textBody).setVisibility(View.GONE);
        }
        //Set text_sub if found
        try {
            // Same line-by-line reading as the body text, for the tag line shown in textSub.
            InputStream inputStream = getContext().getAssets().open("branding/tag.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder textBuilder = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
            {
                textBuilder.append(line);
                textBuilder.append('\n');
            }
            TextView textView = ((TextView)view.findViewById(R.id.textSub));
            textView.setText(textBuilder.toString().trim());
            view.findViewById(R.id.textSub).setVisibility(View.VISIBLE);
            hasView = true;
            inputStream.close();
        } catch (IOException e) {
            view.findViewById(R.id.textSub).setVisibility(View.GONE);
        }

        // Hiding the root view removes the row's content when no branding asset could be loaded.
        if (!hasView) view.setVisibility(View.GONE);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}

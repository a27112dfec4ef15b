/*
 * Shows one banner image: onCreateView inflates the layout, sizes the banner from the screen
 * width, reads the image URL from the fragment arguments and passes both to createImage.
 * createImage either reuses a bitmap already cached for that URL, or has the shared Picasso
 * instance download and resize it and then rounds its corners, shows it and caches it. Size and
 * URL live in fields, so getParams and getRes must both run before createImage reads them.
 */
package ru.garvovex.ap076.gui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.gui.BaseFragment;
import ru.garvovex.ap076.util.ImageHelper;

/**
 * Fragment that shows a single static banner image.
 * Use the {@link FragmentStaticBanner#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentStaticBanner extends BaseFragment {

    private static final String LINK = "LINK";

    private String link = "https://banners.example/stage2/banners/en/175.jpg";
    private ImageView imageBanner;

    private int width;
    private int height;

    /**
     * Maps each URL to its rounded bitmap. The map belongs to this fragment instance, so a hit
     * only happens when the same instance builds its view again.
     */
    private Map<String, Bitmap> imageCache = new HashMap<>();


    public FragmentStaticBanner() {
        // Required empty public constructor
    }


    /**
     * The URL travels in the arguments Bundle rather than in a field, so it is still there when
     * the system recreates the fragment through the empty constructor.
     */
    public static FragmentStaticBanner newInstance(String link) {
        FragmentStaticBanner fragment = new FragmentStaticBanner();
        Bundle args = new Bundle();
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }


    private void getRes(Bundle b) {
        link = b.getString(LINK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_static_banner, container, false);

        imageBanner = v.findViewById(R.id.static_banner);

        getParams();

        getRes(getArguments());

        createImage(link, imageBanner, getActivity());

        return v;
    }

    private void createImage(final String link, final ImageView imageView, final Context context) {

        if (imageCache.containsKey(link)) {
            Log.e("AA", "Use cached " + link);
            imageView.setImageBitmap(imageCache.get(link));
            return;
        }

        Log.e("AA", "Start load " + link);

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // The rounded copy, not the downloaded bitmap, is what gets shown and cached.
                Bitmap b = ImageHelper.getRoundedCornerBitmap(bitmap, 10);
                imageView.setImageBitmap(b);

                imageCache.put(link, b);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("AA", "load failed " + link);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // keep a strong reference to the target so Picasso does not lose it
        imageView.setTag(target);
        Log.e("AA", "set w/h " + width + " " + height);
        PhraseBookApplication.picasso.load(link).resize(width, height).into(target);

    }

    /**
     * Public, but getParams calls it on every onCreateView, so values set from outside are
     * overwritten before the image loads.
     */
    public void setParams(int w, int h) {

        width = w;
        height = h;

        Log.e("AA", ">> " + w + " / " + h);
    }

    private void getParams() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // Takes 64 dp in total off the screen width and scales back to pixels: 1080 px at density
        // 3 is 360 dp, so width = 1080 * 296 / 360 = 888 px.
        int width = (int)(displayMetrics.widthPixels * (dpWidth - 32 - 16 * 2) / dpWidth);

        // Keeps a 335:162 ratio using integer division, e.g. 888 * 162 / 335 = 429.
        int height = width * 162 / 335;

        setParams(width, height);
    }

}

/*
 * Shows one banner as a rounded card in a custom horizontal scroll. getView builds the card from
 * generateRootView and puts a single ImageView in it, then loadImage fetches the picture with
 * Picasso and rounds its corners. Tapping the card opens either a chapter's cards screen or a
 * course description screen, depending on the banner's type and action key. getView must run
 * before getImageView or loadImage, which read the view it stores. refresh and the selection hooks
 * do nothing.
 */
package ru.garvovex.ap076.OtherClasses.CustomScroll;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Random;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.BannersJSON.Banner;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.CourseDescriptionActivity;
import ru.garvovex.ap076.util.ImageHelper;
import ru.garvovex.ap076.util.Utils;

public class BannerItemView extends CustomHorizontalScrollItem<Banner> {

    public BannerItemView(Banner _data, Activity _context) {
        super(_data, _context);

    }

    public BannerItemView(Banner _data, Activity _context, int _margin) {
        super(_data, _context, _margin);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <V extends View> V generateRootView() {
        // The card is as wide as the item width from the base class, with margins on the left,
        // right and bottom only; its height follows its content.
        int itemWidth = getWidth();
        int itemHeight = itemWidth * 32 / 75; //(нужно высчитывать относительно пропорции расчета в зависемости от используемых размеров баннеров)
        CardView result = new CardView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, margin);
        result.setLayoutParams(lp);
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chapter titles and feeds are looked up in the shared server data at click time,
                // so the action key must match an id already loaded there.
                ServerData sd = ServerData.getInstance();
                if (data.isChapter()) {
                    Intent gotoCards = new Intent(BaseActivity.current, CardsActivity.class);
                    gotoCards.putExtra("title", sd.getFeeds().getChapterById(data.getAction_key()).getTitle());
                    gotoCards.putExtra("chapterId", data.getAction_key());
                    BaseActivity.current.startActivity(gotoCards, true, false);
                }
                if (data.isCourse()) {
                    // Each tap picks a random entry of the rainbow color array and sends it as the
                    // color extra; with seven entries, nextInt(7) gives an index from 0 to 6.
                    int[] colors = context.getResources().getIntArray(R.array.rainbow);
                    int color = colors[new Random().nextInt(colors.length)];
                    // The feed is sent as a Gson JSON string, together with the static and storage
                    // server values from the server config.
                    Intent description = new Intent(BaseActivity.current, CourseDescriptionActivity.class)
                            .putExtra("feed", new Gson().toJson(sd.getFeedById(data.getAction_key())))
                            .putExtra("server", sd.getConfig().getServers().getStatic())
                            .putExtra("storage", sd.getConfig().getServers().getStorage())
                            .putExtra("color", color);
                    BaseActivity.current.startActivity(description);
                }
                if (data.isSubscribe()) {
                }

            }
        });
        result.setCardBackgroundColor(context.getResources().getColor(R.color.transparent));
        // This 5 dp radius matches the radius applied to the bitmap in loadImage, so the image and
        // card corners line up.
        result.setRadius(Utils.convertDpToPixel(5f, context));
        return (V) result;
    }

    @Override
    public View getView() {

        CardView result = generateRootView();
        int itemWidth = getWidth();
        int itemHeight = itemWidth * 32 / 75; //(нужно высчитывать относительно пропорции расчета в зависемости от используемых размеров баннеров)
        ImageView iView = new ImageView(context);
        // Keeping the aspect ratio with a wrap_content height lets the loaded bitmap decide the
        // card's height.
        iView.setAdjustViewBounds(true);
        iView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        iView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        result.addView(iView);

        view = result;

        return view;
    }

    public ImageView getImageView() {
        // Relies on the ImageView being the card's only child, at index 0, as getView adds it.
        return (ImageView) ((ViewGroup) view).getChildAt(0);
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void beforeSelect() {
    }

    @Override
    protected void onSelect() {
    }

    @Override
    protected void beforeUnSelect() {
    }

    @Override
    protected void onUnSelect() {
    }

    public void loadImage() {
        loadImage(data.getSmall_url());
    }

    public void loadImage(String url) {
        loadImage((ImageView) ((ViewGroup) view).getChildAt(0), url);
    }

    public void loadImage(final ImageView imageView, final String url) {

        // The placeholder and error drawables reach this target only through onPrepareLoad and
        // onBitmapFailed, and neither method sets them on the image.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
                Bitmap rounded = ImageHelper.getRoundedCornerBitmap(b, (int)Utils.convertDpToPixel(5f, context));
                imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                imageView.setImageBitmap(rounded);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.i("SNAKE", "Ошибка загрузки баннера "+url);
            }
        };

        // Picasso holds targets only weakly, so this tag keeps a strong reference that stops the
        // target being collected before the download ends.
        getImageView().setTag(target);

        PhraseBookApplication.picasso.load(url)
                .placeholder(context.getResources().getDrawable(R.drawable.loader_animation))
                .error(context.getResources().getDrawable(R.drawable.image_error))
                .into(target);
    }
}

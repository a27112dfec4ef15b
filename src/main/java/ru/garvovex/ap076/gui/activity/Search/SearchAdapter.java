/*
 * Backs the search result list with one row per Chapter, each showing the title and a cover image
 * loaded by Picasso. The activity pushes new results through update() and must then call
 * notifyDataSetChanged itself. Row taps are forwarded to a single OnItemClickListener together
 * with the chapter and its row view.
 */
package ru.garvovex.ap076.gui.activity.Search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;
import ru.garvovex.ap076.util.UserData;

public class SearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Chapter> items;
    private Context context;
    /**
     * Read once in the constructor, so later changes to the stored URL are not seen by this
     * adapter.
     */
    private String storage;
    private OnItemClickListener onItemClickListener;

    public SearchAdapter(Context context, ArrayList<Chapter> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.storage = UserData.getStorageUrl(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Chapter getItem(int position) {
        // Returns null when no list has been set, instead of throwing.
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row that already shows this chapter is returned untouched, with its image and
        // its click listener.
        if (view != null && view.getTag() == getItem(position)
                && ((TextView) view.findViewById(R.id.title)).getText().toString().equals(getItem(position).getTitle())) {
            return view;
        }
        // A recycled row that shows a different chapter is rebound in place; only a missing row is
        // inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.search_list_item, parent, false);
        }
        final View itemView = view;
        final Chapter chapter = getItem(position);
        // No separator is added after storage, so the storage string supplies any slash before the
        // id. For example, id 12 gives storage + "12/chapter.jpg".
        final String cover = storage + chapter.getId() + "/chapter.jpg";
        ((TextView) view.findViewById(R.id.title)).setText(chapter.getTitle());
        // The reuse check at the top of getView compares this tag to the chapter by reference.
        view.setTag(chapter);
        ImageView image;
        image = view.findViewById(R.id.image);
        Drawable placeholder = context.getResources().getDrawable(R.drawable.loader_animation);
        Drawable errorDrawable = context.getResources().getDrawable(R.drawable.image_error);
        // Picasso scales and center-crops the cover into a square search_image_size pixels on each
        // side, with the animated loader shown until the image arrives.
        PhraseBookApplication.picasso
                .load(cover)
                .placeholder(placeholder)
                .error(errorDrawable)
                .resize((int) context.getResources().getDimension(R.dimen.search_image_size),
                        (int) context.getResources().getDimension(R.dimen.search_image_size))
                .centerCrop()
                .into(image);
        // The listener is set again on every bind so a recycled row reports its current chapter.
        // onItemClickListener is read at click time, so a listener registered later still receives
        // clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(chapter, itemView);
                }
            }
        });
        return view;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void update(ArrayList<Chapter> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(Chapter item, View view);
    }
}

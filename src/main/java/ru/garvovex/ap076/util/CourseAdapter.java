/*
 * Binds each chapter to a tile. onCreateViewHolder inflates course_item once per holder, and
 * onBindViewHolder sets the title, the image height, the background colour and the Picasso load on
 * every bind, new or recycled. The click listener is read when a tile is tapped, so it may be set
 * after the adapter is attached.
 */
package ru.garvovex.ap076.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;

/**
 * The chapter grid of a course: a square tile per chapter with its image (storage + id +
 * "/chapter.jpg") over the course colour, and its title. width is the grid's width, so with two
 * columns a tile is width / 2.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    private Context context;
    private Chapter[] chapters;
    private String storage;
    private int size;
    private int color;
    private OnItemClickListener onItemClickListener;

    public CourseAdapter(Context context, Chapter[] chapters, String storage, int width, int color) {
        this.context = context;
        this.chapters = chapters;
        this.storage = storage;
        // Integer division: a 1081 px wide grid gives 540 px tiles.
        this.size = width / 2;
        this.color = color;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Chapter chapter = chapters[position];
        holder.title.setText(chapter.getTitle());
        // Sets the image height to size on every bind, so each holder, new or recycled, gets the
        // same height.
        holder.image.getLayoutParams().height = size;
        // The course colour shows behind the image while Picasso loads it.
        holder.image.setBackgroundColor(color);
        // resize followed by centerCrop scales the picture to cover size x size and crops the
        // overflow; an 800x600 image at size 300 becomes 300x300 cut from the middle.
        PhraseBookApplication.picasso
                .load(storage + chapter.getId() + "/chapter.jpg")
                .resize(size, size)
                .centerCrop()
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it follows items that have moved; for a
                    // holder already removed it is RecyclerView.NO_POSITION, which is -1.
                    onItemClickListener.onClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives no tiles instead of a crash.
        return chapters == null ? 0 : chapters.length;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on each bind.
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}

/*
 * Runs a live chapter search on each keystroke. Every text change re-queries ServerData with the
 * whole field text and hands the returned list to SearchAdapter. It then shows or hides the
 * "nothing found" view. Tapping a result opens the chapter's cards when the chapter is free or the
 * user has a subscription. Otherwise it opens the subscription screen, first behind a ChildTest
 * dialog when the child_test resource flag is set.
 */
package ru.garvovex.ap076.gui.activity.Search;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.garvovex.ap076.OtherClasses.ChildTest;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Chapter;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.gui.activity.CardsActivity;
import ru.garvovex.ap076.gui.activity.SubscribingActivity;

public class SearchActivity extends BaseActivity {

    /**
     * Created once in onCreate; update() swaps its list rather than building a new adapter.
     */
    private SearchAdapter adapter;
    private EditText search;
    private ImageView cross;
    private ListView list;
    /**
     * Replaced wholesale by each search; the starting empty list only keeps the adapter from
     * seeing null before the first text change.
     */
    private ArrayList<Chapter> items;
    private View nothingFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        search = findViewById(R.id.search_field);
        cross = findViewById(R.id.cross);
        list = findViewById(R.id.search_list);
        items = new ArrayList<>();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field is itself a text change, so the watcher below runs a search
                // with an empty filter.
                search.setText("");
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, so the search always uses the full current text,
                // not just the changed range.
                update(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The list stays empty until the first text change, and nothingFound keeps its layout
        // visibility until then.
        adapter = new SearchAdapter(this, items);
        adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onClick(final Chapter chapter, View item) {
                // Locked chapters go to the subscription screen only for users without a
                // subscription; free chapters and subscribers skip straight to the cards.
                if (!hasSubscribe() && !chapter.isFree()) {
                    final Intent intent = new Intent(SearchActivity.this, SubscribingActivity.class);
                    intent.putExtra("title", chapter.getTitle());
                    intent.putExtra("chapterId", chapter.getId());
                    // Together with title and chapterId, this extra lets the subscription screen
                    // carry on to this chapter's cards.
                    intent.putExtra("toCard", true);
                    if (getResources().getBoolean(R.bool.child_test)) {
                        ChildTest.getInstance(SearchActivity.this).setEvents(new ChildTest.Events() {
                            @Override
                            public void success(AlertDialog dialog) {
                                // The dialog is dismissed on both outcomes, and only success
                                // starts the subscription screen.
                                dialog.dismiss();
                                startActivity(intent, true, false);
                            }

                            @Override
                            public void cancel(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        startActivity(intent, true, false);
                    }
                } else {
                    Intent cards = new Intent(SearchActivity.this, CardsActivity.class);
                    cards.putExtra("title", chapter.getTitle());
                    cards.putExtra("chapterId", chapter.getId());
                    startActivity(cards, true, false);
                }
            }
        });
        list.setAdapter(adapter);
        // update() reads this field, so it must be set before any text change can reach update().
        nothingFound = findViewById(R.id.nothing_found);
    }

    private ArrayList<Chapter> searchChapters(String filter) {
        return ServerData.getInstance(SearchActivity.this).searchChapters(filter);
    }

    private void update(String filter) {
        items = searchChapters(filter);
        // The adapter only takes the new reference, so notifyDataSetChanged is what makes the list
        // redraw.
        adapter.update(items);
        adapter.notifyDataSetChanged();
        // A non-empty result hides the placeholder; an empty one shows it over the list.
        if (items.size() > 0) {
            nothingFound.setVisibility(View.GONE);
        } else {
            nothingFound.setVisibility(View.VISIBLE);
        }
    }
}

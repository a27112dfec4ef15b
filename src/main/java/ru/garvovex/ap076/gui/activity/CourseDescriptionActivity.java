/*
 * Shows one course, passed as JSON in the launching intent, as a backdrop image, a title, a
 * description and a two-column grid of chapters. onCreate reads the intent extras and wires the
 * views. For each tapped chapter it decides whether the chapter opens as cards or routes to the
 * subscription screen. As the app bar collapses, onOffsetChanged turns the scroll offset into a
 * fraction, and handleToolbarTitleVisibility fades the toolbar title and the two close icons.
 * GridSpacingItemDecoration, getWidth and dpToPx size the grid in pixels.
 */
package ru.garvovex.ap076.gui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aniket.mutativefloatingactionbutton.MutativeFab;
import com.google.gson.Gson;

import ru.garvovex.ap076.Application.PhraseBookApplication;
import ru.garvovex.ap076.OtherClasses.ChildTest;
import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.FeedJSON.Feed;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.util.CourseAdapter;
import ru.garvovex.ap076.util.UserData;

public class CourseDescriptionActivity extends BaseActivity
    implements AppBarLayout.OnOffsetChangedListener {

  /**
   * Collapse fraction at or above which the toolbar title is shown; e.g. with a scroll range of
   * 400 px, an offset of -320 gives 0.8 and shows it.
   */
  private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.8f;
  private static final int ALPHA_ANIMATIONS_DURATION = 200;

  private Gson gson = new Gson();
  private Feed feed;
  private String server;
  private String storage;
  private int color;
  private TextView titleToolbar;
  private ImageView crossCollapsed;
  private ImageView crossExpanded;

  /**
   * Holds the current faded state so fades start only when the fraction crosses the threshold, not
   * on every offset callback.
   */
  private boolean isTheTitleVisible = false;
  private MutativeFab fab;
  private RecyclerView recyclerView;
  private CourseAdapter courseAdapter;
  private ImageView courseBackdrop;
  private TextView courseTitle;
  private TextView courseDescription;
  private AppBarLayout appBarLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setLang(UserData.getLanguage(this));

    setContentView(R.layout.activity_course_description);
    courseBackdrop = findViewById(R.id.course_backdrop);
    titleToolbar = findViewById(R.id.title_toolbar);
    crossCollapsed = findViewById(R.id.cross_collapsed);
    crossExpanded = findViewById(R.id.cross_expanded);
    appBarLayout = findViewById(R.id.course_appbar);
    appBarLayout.addOnOffsetChangedListener(this);

    // The launcher must pass feed as a Gson JSON string, plus server, storage and color; feed is
    // used below with no null check, so that extra is required, while color falls back to 0.
    feed = gson.fromJson(getIntent().getStringExtra("feed"), Feed.class);
    server = getIntent().getStringExtra("server");
    storage = getIntent().getStringExtra("storage");
    color = getIntent().getIntExtra("color", 0);

    fab = findViewById(R.id.fab);


    titleToolbar.setText(feed.getTitle());

    // When the child_test resource flag is set, the subscription screen opens only after the
    // ChildTest dialog reports success; cancel just closes the dialog.
    fab.setOnClickListener(view -> {
      if (getResources().getBoolean(R.bool.child_test)) {
        childTest = ChildTest.getInstance(this).setEvents(new ChildTest.Events() {
          @Override public void success(AlertDialog dialog) {
            dialog.dismiss();
            startActivity(SubscribingActivity.class);
          }

          @Override public void cancel(AlertDialog dialog) {
            dialog.dismiss();
          }
        });
        childTest.show();
      }
      else startActivity(SubscribingActivity.class);
    });

    // Subscribers have nothing to buy, so the button is removed from the layout.
    if (current.hasSubscribe()) fab.setVisibility(View.GONE);

    crossExpanded.setOnClickListener(view -> onBackPressed());
    crossCollapsed.setOnClickListener(view -> onBackPressed());

    recyclerView = findViewById(R.id.course_recycle_view);
    courseTitle = findViewById(R.id.course_title);
    courseDescription = findViewById(R.id.course_description);

    // Chapter paths are built from storage plus a slash; getWidth supplies the screen width less
    // 48 dp in pixels.
    courseAdapter =
        new CourseAdapter(this, feed.getChapters(), this.storage + "/", getWidth(), color);
    courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
      @Override public void onClick(View view, int position) {
        // A chapter that is not free, tapped without a subscription, goes to SubscribingActivity
        // with toCard set, behind the same ChildTest gate as the button; otherwise the chapter
        // opens straight in CardsActivity.
        if (!hasSubscribe() && !feed.getChapters()[position].isFree()) {
          final Intent intent = new Intent(CourseDescriptionActivity.this,
                  SubscribingActivity.class);
          intent.putExtra("title", feed.getChapters()[position].getTitle());
          intent.putExtra("chapterId", feed.getChapters()[position].getId());
          intent.putExtra("toCard", true);
          if (getResources().getBoolean(R.bool.child_test)) {
            childTest = ChildTest.getInstance(CourseDescriptionActivity.this).setEvents(new ChildTest.Events() {
              @Override public void success(AlertDialog dialog) {

                dialog.dismiss();
                startActivity(intent, true, false);
              }

              @Override public void cancel(AlertDialog dialog) {
                dialog.dismiss();
              }
            });
            childTest.show();
          }
          else startActivity(intent, true, false);
        } else {
          final Intent intent = new Intent(CourseDescriptionActivity.this, CardsActivity.class);
          intent.putExtra("title", feed.getChapters()[position].getTitle());
          intent.putExtra("chapterId", feed.getChapters()[position].getId());
          intent.putExtra("fromDescription", true);
          startActivity(intent, true, false);
        }
      }
    });

    courseTitle.setText(feed.getTitle());
    courseDescription.setText(feed.getDescription());

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    recyclerView.setLayoutManager(gridLayoutManager);
    // Gaps of 16 dp with outer edges included; the span count must match the two columns of the
    // layout manager above.
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(16), true));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(courseAdapter);

    // The backdrop is loaded from server + feed id + "/iphone.jpg", showing a loader while loading
    // and an error image if loading fails.
    PhraseBookApplication.picasso.load(server + feed.getId() + "/iphone.jpg").placeholder(
        getResources().getDrawable(R.drawable.loader_animation_large)).error(
        getResources().getDrawable(R.drawable.image_error_large)).into(courseBackdrop);

    // The app bar height is half the screen width, e.g. 540 px on a 1080 px wide screen.
    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
        CoordinatorLayout.LayoutParams.MATCH_PARENT,
        getResources().getDisplayMetrics().widthPixels / 2);
    appBarLayout.setLayoutParams(params);

    Log.i("SNAKE", "title img = " + (server + feed.getId() + "/iphone.jpg"));
  }

  @Override public void onBackPressed() {
    // The fromPush extra makes back open MainActivity instead of the previous activity.
    if (!getIntent().getBooleanExtra("fromPush", false)) toPreviouslyActivity();
    else startActivity(MainActivity.class, true, true);
  }

  /**
   * Splits spacing so every column gets equal width; with spanCount 2, spacing 48 and includeEdge,
   * column 0 gets left 48 and right 24, and column 1 gets left 24 and right 48, so both outer
   * edges and the middle gap come to 48.
   */
  public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
      this.spanCount = spanCount;
      this.spacing = spacing;
      this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view); // item position
      // Position modulo span count gives the column, which assumes each item takes one cell.
      int column = position % spanCount; // item column

      if (includeEdge) {
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        // Only the first row gets top spacing, while every item gets bottom spacing, so rows stay
        // one spacing apart.
        if (position < spanCount) { // top edge
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        // Without edges the outer sides get nothing; with spacing 48, column 0 gets right 24 and
        // column 1 gets left 24, and rows after the first get top spacing.
        outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
        outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
        if (position >= spanCount) {
          outRect.top = spacing; // item top
        }
      }
    }
  }

  /**
   * Equals widthPixels minus 48 dp in pixels; with 1080 px at density 3, dpWidth is 360 and the
   * result is 1080 × 312 / 360 = 936.
   */
  private int getWidth() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
    return (int) ((displayMetrics.widthPixels * (dpWidth - 16 - 32)) / dpWidth);
  }

  /**
   * Rounds dp to the nearest pixel for the current density, e.g. 16 dp at density 3 gives 48.
   */
  private int dpToPx(int dp) {
    Resources r = getResources();
    return Math.round(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
  }

  @Override public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
    // The offset is 0 when fully expanded and negative while collapsing, so its absolute value
    // over the total range gives a fraction from 0 to 1.
    int maxScroll = appBarLayout.getTotalScrollRange();
    float percentage = (float) Math.abs(i) / (float) maxScroll;

    handleToolbarTitleVisibility(percentage);
  }

  private void handleToolbarTitleVisibility(float percentage) {
    if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
      if (!isTheTitleVisible) {
        startAlphaAnimation(titleToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
        startAlphaAnimation(crossExpanded, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
        startAlphaAnimation(crossCollapsed, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
        // While collapsed, the fab hides its text label; the other branch restores it on expand.
        fab.setFabTextVisibility(View.GONE);

        isTheTitleVisible = true;
      }
    } else {

      if (isTheTitleVisible) {
        startAlphaAnimation(titleToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
        startAlphaAnimation(crossExpanded, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
        startAlphaAnimation(crossCollapsed, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
        fab.setFabTextVisibility(View.VISIBLE);

        isTheTitleVisible = false;
      }
    }
  }

  /**
   * Only alpha is animated, and the view's visibility property is left unchanged. fillAfter keeps
   * the final alpha after the run, so a faded view stays transparent but still laid out.
   */
  public static void startAlphaAnimation(View v, long duration, int visibility) {
    AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f)
        : new AlphaAnimation(1f, 0f);

    alphaAnimation.setDuration(duration);
    alphaAnimation.setFillAfter(true);
    v.startAnimation(alphaAnimation);
  }

}

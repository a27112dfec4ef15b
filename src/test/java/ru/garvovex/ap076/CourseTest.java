package ru.garvovex.ap076;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ru.garvovex.ap076.gui.activity.CourseDescriptionActivity;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garvovex.ap076.MainScreenTest.answerParentalCheck;
import static ru.garvovex.ap076.MainScreenTest.loaded;
import static ru.garvovex.ap076.MainScreenTest.openMain;
import static ru.garvovex.ap076.MainScreenTest.opened;

/** A course: its tiles on the main screen and CourseDescriptionActivity (grid, subscribe button, close buttons). */
public class CourseTest extends AppTestBase {

    private static View basics(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Opens Basics' description from its "see all" link, as a user would. */
    private static CourseDescriptionActivity openDescription(MainActivity main) {
        basics(main).findViewById(R.id.course_see_all).performClick();
        return (CourseDescriptionActivity) follow(main);
    }

    private static View gridItem(Activity description, int position) {
        RecyclerView grid = description.findViewById(R.id.course_recycle_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A free tile opens its cards; a paid one asks the parental check, stays on a wrong answer or cancel, and subscribes on the right one. */
    @Test
    public void tilesOpenFreeChaptersAndPaidOnesBehindTheParentalCheck() {
        MainActivity main = openMain();
        View basics = basics(main);
        basics.findViewById(R.id.chapter1).performClick();
        assertEquals("CardsActivity 101 Greetings", opened(main));

        basics.findViewById(R.id.chapter3).performClick();
        answerParentalCheck(false);
        assertEquals("none", opened(main));
        basics.findViewById(R.id.chapter3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("none", opened(main));
        basics.findViewById(R.id.chapter3).performClick();
        answerParentalCheck(true);
        assertEquals("SubscribingActivity 103 Numbers toCard", opened(main));

        // A view made again (the course back from the back stack) has its titles and taps too.
        Fragment course = main.getSupportFragmentManager().getFragments().get(0);
        main.getSupportFragmentManager().beginTransaction().detach(course).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(course).commitNow();
        assertEquals("Greetings", text(course.getView(), R.id.chapter1_text));
        course.getView().findViewById(R.id.chapter1).performClick();
        assertEquals("CardsActivity 101 Greetings", opened(main));
    }

    /** "See all" and the sixth tile open the description: title, text, backdrop, and the grid of chapters with their pictures. */
    @Test
    public void seeAllAndSixthTileOpenTheDescriptionWithItsGrid() {
        MainActivity main = openMain();
        basics(main).findViewById(R.id.last_chapter).performClick();
        Intent sixth = shadowOf(main).peekNextStartedActivity();
        assertEquals("CourseDescriptionActivity c10", opened(main));
        // The "see all" tile is painted in one of the rainbow colours, which the description's grid takes over.
        assertTrue(IntStream.of(main.getResources().getIntArray(R.array.rainbow)).anyMatch(c -> c == sixth.getIntExtra("color", 0)));

        CourseDescriptionActivity description = openDescription(main);
        View page = description.getWindow().getDecorView();
        assertEquals("Basics", text(page, R.id.course_title));
        assertEquals("Basics", text(page, R.id.title_toolbar));
        assertEquals("First words for every day.", text(page, R.id.course_description));
        RecyclerView grid = description.findViewById(R.id.course_recycle_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Greetings", "Quest: At the café", "Numbers", "Directions", "Shopping", "At the hotel", "Emergencies"),
                IntStream.range(0, 7).mapToObj(i -> text(gridItem(description, i), R.id.title)).collect(Collectors.toList()));
        assertEquals(sixth.getIntExtra("color", 0), ((ColorDrawable) gridItem(description, 0).findViewById(R.id.image).getBackground()).getColor());
        // The backdrop comes from the static server (c10/iphone.jpg), each grid picture from storage/<id>/chapter.jpg.
        waitWithClock(() -> loaded(page, R.id.course_backdrop)
                && IntStream.range(0, 7).allMatch(i -> loaded(gridItem(description, i), R.id.image)));
    }

    /** In the description a free chapter opens its cards, a paid one and the subscribe button go through the parental check; the crosses go back. */
    @Test
    public void descriptionOpensChaptersSubscribesAndCloses() {
        MainActivity main = openMain();
        CourseDescriptionActivity description = openDescription(main);
        Intent intent = description.getIntent();
        gridItem(description, 1).performClick();
        assertEquals("CardsActivity 102 Quest: At the café", opened(description));
        gridItem(description, 2).performClick();
        answerParentalCheck(true);
        assertEquals("SubscribingActivity 103 Numbers toCard", opened(description));

        View subscribe = description.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        answerParentalCheck(false);
        assertEquals("none", opened(description));
        subscribe.performClick();
        answerParentalCheck(true);
        assertEquals("SubscribingActivity", opened(description));

        description.findViewById(R.id.cross_expanded).performClick();
        assertTrue(description.isFinishing());
        assertEquals("none", opened(description));
        // Opened from a push, a cross leads to the main screen.
        CourseDescriptionActivity fromPush = start(CourseDescriptionActivity.class, new Intent(intent).putExtra("fromPush", true));
        fromPush.findViewById(R.id.cross_collapsed).performClick();
        assertEquals("MainActivity", opened(fromPush));
    }

    /** A subscriber opens paid chapters from the tiles and the grid, and sees no subscribe button. */
    @Test
    public void subscriberOpensPaidChaptersWithoutSubscribeButton() {
        MainActivity main = openMain();
        UserData.edit(main).setSubscription(true);
        basics(main).findViewById(R.id.chapter3).performClick();
        assertEquals("CardsActivity 103 Numbers", opened(main));
        CourseDescriptionActivity description = openDescription(main);
        assertEquals(View.GONE, description.findViewById(R.id.fab).getVisibility());
        gridItem(description, 6).performClick();
        assertEquals("CardsActivity 107 Emergencies", opened(description));
    }
}

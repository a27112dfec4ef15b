package ru.garvovex.ap076;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.Search.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.garvovex.ap076.MainScreenTest.answerParentalCheck;
import static ru.garvovex.ap076.MainScreenTest.loaded;
import static ru.garvovex.ap076.MainScreenTest.openMain;
import static ru.garvovex.ap076.MainScreenTest.opened;

/** SearchActivity, opened from the main screen's search icon. */
public class SearchTest extends AppTestBase {

    private SearchActivity search;

    private SearchActivity openSearch() {
        MainActivity main = openMain();
        main.findViewById(R.id.search_icon_toolbar).performClick();
        return search = (SearchActivity) follow(main);
    }

    /** Types the text into the search field and returns the titles listed. */
    private List<String> type(String text) {
        ((EditText) search.findViewById(R.id.search_field)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.title));
        return titles;
    }

    private int nothingFound() {
        return search.findViewById(R.id.nothing_found).getVisibility();
    }

    /** Lists chapters whose title or tags hold the text in any case, with their pictures; otherwise "nothing found"; the cross clears. */
    @Test
    public void typingListsMatchingChaptersOrNothingFound() {
        openSearch();
        assertEquals(Collections.singletonList("Greetings"), type("gREET"));
        assertEquals(Collections.singletonList("Quest: At the café"), type("COFFEE"));
        assertEquals(View.GONE, nothingFound());
        // "ai": the tag "straight" of Directions (Basics) and the title "At the airport" (Travel).
        assertEquals(Arrays.asList("Directions", "At the airport"), type("ai"));
        ListView list = search.findViewById(R.id.search_list);
        waitWithClock(() -> loaded(list.getChildAt(0), R.id.image) && loaded(list.getChildAt(1), R.id.image));

        assertEquals(Collections.emptyList(), type("zebra"));
        assertEquals(View.VISIBLE, nothingFound());
        type("ai");
        assertEquals(Collections.emptyList(), type("   "));
        assertEquals(View.VISIBLE, nothingFound());

        type("ai");
        search.findViewById(R.id.cross).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.search_field)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A banner feed without a chapters array is passed over; a row shown again for another chapter of the same title opens that one. */
    @Test
    public void bannerFeedsWithoutChaptersAndChaptersOfOneTitle() throws Exception {
        File content = copyOfContent();
        File feed = new File(content, "en/feed.json");
        String json = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        Files.write(feed.toPath(), json.replaceAll(",\\s*\"chapters\": \\[]", "").replace("\"At the airport\"", "\"Greetings\"").getBytes(StandardCharsets.UTF_8));
        serve(content);
        openSearch();
        assertEquals(Collections.singletonList("Greetings"), type("hello"));
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(Collections.singletonList("Greetings"), type("airport"));
        list.getChildAt(0).performClick();
        assertEquals("CardsActivity 201 Greetings", opened(search));
        assertEquals("202", ServerData.getInstance().getNextChapter("201").getId());
        assertEquals("201", ServerData.getInstance().getFeeds().getChapterById("201").getId());
    }

    /** A free chapter opens its cards; a paid one asks the parental check (backing out stays) and then subscribes. */
    @Test
    public void tapOpensCardsOrParentalCheckThenSubscription() {
        openSearch();
        type("greetings");
        ListView list = search.findViewById(R.id.search_list);
        list.getChildAt(0).performClick();
        assertEquals("CardsActivity 101 Greetings", opened(search));

        type("taxi");
        list.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("none", opened(search));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        list.getChildAt(0).performClick();
        answerParentalCheck(true);
        assertEquals("SubscribingActivity 202 Taxi toCard", opened(search));
    }
}

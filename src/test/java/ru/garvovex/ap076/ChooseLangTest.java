/*
 * Robolectric tests for the language-choice screen that the splash screen opens when the served
 * content offers languages. Each test first serves a root document listing the offered languages,
 * then starts SplashActivity and follows it to ChooseLangActivity. From there it inspects the
 * radio buttons, their flag images and the previewed texts. It then presses continue and checks
 * the next screen and the languages saved in UserData. The shared server, activity-following and
 * clock helpers come from AppTestBase and StartTest.
 */
package ru.garvovex.ap076;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;

import java.util.Arrays;

import ru.garvovex.ap076.gui.activity.ChooseLangActivity;
import ru.garvovex.ap076.gui.activity.InternetFailedActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.util.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garvovex.ap076.StartTest.app;
import static ru.garvovex.ap076.StartTest.courses;
import static ru.garvovex.ap076.StartTest.opened;
import static ru.garvovex.ap076.StartTest.withRoot;

public class ChooseLangTest extends AppTestBase {

    /** Language choice: flags from the stub, a previewed tap, continue loads that language and opens the main screen. */
    @Test
    public void choosingALanguageLoadsItsContentAndOpensTheMainScreen() throws Exception {
        // The two numeric arguments are set to 1 here; the second test sets them to 0 to show the
        // other behaviour.
        serve(withRoot(copyOfContent(), 1, 1, "ru", "en"));
        Activity choose = follow(start(SplashActivity.class, new Intent()));
        assertTrue(choose instanceof ChooseLangActivity);
        RadioGroup group = choose.findViewById(R.id.radio_group_choose_lang);
        RadioButton ru = (RadioButton) group.getChildAt(0);
        RadioButton en = (RadioButton) group.getChildAt(1);
        assertEquals(Arrays.asList("  RU", "  EN"), Arrays.asList(ru.getText().toString(), en.getText().toString()));
        // The device interface language is en, which is offered, so its option starts checked even
        // though it comes second.
        assertTrue("the interface language's option is checked", en.isChecked() && !ru.isChecked());
        assertFlagsShown(group);

        // The click previews the tapped language: the title, description and button switch to the
        // Russian strings before anything is confirmed.
        ru.performClick();
        assertEquals(app().getString(R.string.lang_title_ru), text(choose, R.id.title));
        assertEquals(app().getString(R.string.lang_description_ru), text(choose, R.id.description));
        assertEquals(app().getString(R.string.lang_continue_ru), text(choose, R.id.button_confirm_choose_lang));

        choose.findViewById(R.id.button_confirm_choose_lang).performClick();
        // After continue, the choice form is hidden and the loading animation is shown while that
        // language's content loads.
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.screen_choose_lang).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.screen_choose_lang_animation).getVisibility());
        // The course titles come from the Russian content, confirming that the tapped language was
        // the one loaded.
        assertEquals(Arrays.asList("Основы", "Путешествия"), courses(follow(choose)));
        assertEquals("ru", UserData.getContentLanguage(app()));
        assertEquals("ru", UserData.getLanguage(app()));
    }

    /** Neither the device language (en) nor the saved one is offered: the start asks, the first is checked; localize 0 neither previews nor keeps a chosen interface language. */
    @Test
    public void withLocalize0TheFirstIsCheckedNothingIsPreviewedAndALoadErrorEndsOnTheErrorScreen() throws Exception {
        serve(withRoot(copyOfContent(), 0, 0, "ru", "de"));
        // The saved language fr is not offered either, so neither the saved nor the device
        // language can preselect an option.
        UserData.edit(app()).setLanguage("fr");
        Activity choose = follow(start(SplashActivity.class, new Intent()));
        assertTrue(choose instanceof ChooseLangActivity);
        RadioGroup group = choose.findViewById(R.id.radio_group_choose_lang);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

        // Tapping de leaves the texts in English, because with 0 the screen shows no preview.
        group.getChildAt(1).performClick();
        assertEquals(app().getString(R.string.lang_title_en), text(choose, R.id.title));

        // With the stub stopped, loading the chosen content fails, so continue must end on the
        // error screen.
        server.stop();
        choose.findViewById(R.id.button_confirm_choose_lang).performClick();
        assertEquals(InternetFailedActivity.class.getName(), opened(choose));
        // The content language is saved as de even though its load failed, while the interface
        // language stays en instead of taking the choice.
        assertEquals("de", UserData.getContentLanguage(app()));
        assertEquals("en", UserData.getLanguage(app()));
    }

    /** Options that share a flag show it again on a later visit, when the flags come from memory; with no option, continue does nothing. */
    @Test
    public void sharedFlagsAndNoOptions() throws Exception {
        serve(withRoot(copyOfContent(), 1, 1, "ru", "de", "en"));
        assertFlagsShown(follow(start(SplashActivity.class, new Intent())).findViewById(R.id.radio_group_choose_lang));
        // Starting the screen directly a second time must still give every button its flag, here
        // from the copies kept in memory.
        assertFlagsShown(start(ChooseLangActivity.class, new Intent()).findViewById(R.id.radio_group_choose_lang));

        // No languages are listed, so the group has no buttons and no option is checked.
        serve(withRoot(copyOfContent(), 0, 1));
        Activity empty = follow(start(SplashActivity.class, new Intent()));
        empty.findViewById(R.id.button_confirm_choose_lang).performClick();
        // The form stays visible, unlike the first test where continue hid it.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.screen_choose_lang).getVisibility());
    }

    /** Each flag is the stub's 32 px image drawn over the round mask into 100 px (Shaper). */
    private static void assertFlagsShown(RadioGroup group) {
        // Flags arrive asynchronously, so this waits until each button has a left compound
        // drawable before checking them.
        waitWithClock(() -> {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (((RadioButton) group.getChildAt(i)).getCompoundDrawables()[0] == null) return false;
            }
            return true;
        });
        for (int i = 0; i < group.getChildCount(); i++) {
            Drawable flag = ((RadioButton) group.getChildAt(i)).getCompoundDrawables()[0];
            // The Robolectric shadow bitmap records how it was drawn, which exposes the 100 px
            // size, the round mask and the 32 px source rectangle.
            String drawn = shadowOf(((BitmapDrawable) flag).getBitmap()).getDescription();
            assertTrue(drawn, drawn.startsWith("Bitmap (100 x 100)") && drawn.contains("drawable/ic_launcher_round")
                    && drawn.contains("width=100 taken from Rect(0, 0 - 32, 32)"));
        }
    }

}

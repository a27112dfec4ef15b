package ru.garvovex.ap076;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;
import ru.garvovex.ap076.gui.fragments.FragmentCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** The start job: SplashActivity loads the stub's content and opens the main screen with its courses. */
    @Test
    public void startReachesMainScreenWithTheFeedsCourses() {
        Activity main = follow(start(SplashActivity.class, new Intent()));
        assertTrue(main instanceof MainActivity);
        List<String> courses = new ArrayList<>();
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentCourse) {
                courses.add(((TextView) fragment.getView().findViewById(R.id.course_name)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Basics", "Travel"), courses);
    }
}

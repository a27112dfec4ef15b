package ru.garvovex.ap076;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.garvovex.ap076.gui.activity.MainActivity;
import ru.garvovex.ap076.gui.activity.SplashActivity;

import static ru.garvovex.ap076.AppTestBase.follow;
import static ru.garvovex.ap076.AppTestBase.start;

/**
 * Starts the app as a user would, against the content stub already running on 127.0.0.1:8080:
 * builds SplashActivity, follows each started screen to the main screen and prints the courses.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        Activity screen = start(SplashActivity.class, new Intent());
        System.out.println("screen: " + screen.getClass().getSimpleName());
        while (!(screen instanceof MainActivity)) {
            screen = follow(screen);
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        for (String course : StartTest.courses(screen)) {
            System.out.println("course: " + course);
        }
    }
}

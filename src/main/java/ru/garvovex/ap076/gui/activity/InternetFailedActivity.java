/*
 * Shown for a missing connection; its button reopens SplashActivity once hasConnection reports a
 * connection.
 */
package ru.garvovex.ap076.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.gui.BaseActivity;

public class InternetFailedActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_internet_failed);
    findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Without a connection the screen stays put and a short toast says there is no internet.
        if (hasConnection()) startActivity(SplashActivity.class);
        else Toast.makeText(InternetFailedActivity.this,
            getString(R.string.has_not_internet),
            Toast.LENGTH_SHORT)
            .show();
      }
    });
  }
}

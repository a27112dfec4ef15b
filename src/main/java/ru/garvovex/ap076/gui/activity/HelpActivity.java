/*
 * Displays the help layout, whose back view returns to the previous activity through
 * toPreviouslyActivity from BaseActivity.
 */
package ru.garvovex.ap076.gui.activity;

import android.os.Bundle;
import android.view.View;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.gui.BaseActivity;

public class HelpActivity extends BaseActivity {

  private View back;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    back = findViewById(R.id.back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toPreviouslyActivity();
      }
    });
  }
}

/*
 * Builds its layout in code with no resource file: a vertical LinearLayout of buttons inside a
 * ScrollView. It loops over RADIOS, and each button's listener starts the activity class it was
 * created for with an explicit Intent. Apart from the array, no state is shared.
 */
package com.mivorio.dev283381.app341671;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The home screen: one button per radio screen, each opening it. Home on a radio screen returns
 * here.
 */
public class LauncherActivity extends SherlockActivity {
    /**
     * The array order is the button order. Adding a screen needs an entry here and a manifest
     * declaration, or startActivity cannot find it.
     */
    static final Class<?>[] RADIOS = {Radio123546.class, Radio123547.class, Radio123548.class, Radio123549.class, Radio123550.class, Radio123551.class, Radio123552.class, Radio123553.class, Radio123554.class, Radio123555.class, Radio123556.class, Radio123557.class, Radio123558.class, Radio123559.class, Radio123560.class, Radio123561.class, Radio123562.class, Radio123563.class, Radio123564.class, Radio123565.class, Radio123566.class, Radio123567.class, Radio123568.class, Radio123569.class, Radio123570.class, Radio123571.class, Radio123572.class, Radio123573.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The loop variable is final, so each anonymous listener captures its own class and not
        // the last one.
        for (final Class<?> radio : RADIOS) {
            Button button = new Button(this);
            // Each button's label is the class's simple name, such as "Radio123546".
            button.setText(radio.getSimpleName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LauncherActivity.this, radio));
                }
            });
            buttons.addView(button);
        }
        // The buttons sit in a ScrollView because 28 of them can run past the screen height.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        setContentView(scroll);
    }
}

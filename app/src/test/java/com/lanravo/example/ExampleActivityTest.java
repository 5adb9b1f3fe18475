package com.lanravo.example;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void theHostGameShowsItsScreen() {
        TestSupport.server();
        TestSupport.host();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.example_title);
        assertEquals("Example host game", title.getText().toString());
    }
}

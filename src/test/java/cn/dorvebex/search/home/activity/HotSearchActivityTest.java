/*
 * Opens the hot search screen, waits for its ranked list, checks that the second row is numbered
 * "02", taps that word and checks that SearchResultsActivity is started for it with type "0".
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;

@RunWith(AppTestRunner.class)
public class HotSearchActivityTest {

    @Test
    public void ranksHotWordsAndATapSearchesIt() throws Exception {
        HotSearchActivity a = Robolectric.buildActivity(HotSearchActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        // More than three laid-out rows are awaited, so row index 1 is sure to exist.
        waitFor(() -> list.getChildCount() > 3);
        TextView second = list.getChildAt(1).findViewById(R.id.text_content);
        // Ranks are shown zero-padded to two digits, so the row at index 1 reads "02".
        assertEquals("02", ((TextView) list.getChildAt(1).findViewById(R.id.text_number)).getText().toString());
        second.performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.dorvebex.search.home.activity.SearchResultsActivity", search.getComponent().getClassName());
        // The expected keyword is read from the tapped view, so the test does not depend on which
        // word ranks second.
        assertEquals(second.getText().toString(), search.getStringExtra("keyword"));
        assertEquals("0", search.getStringExtra("type"));
    }
}

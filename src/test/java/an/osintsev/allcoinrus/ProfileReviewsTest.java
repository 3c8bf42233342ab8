/*
 * Writes, changes and deletes a review through RaitingActivity and AddReportActivity.
 * openAddReport clicks the fab and builds the started AddReportActivity, ready once butSave is
 * visible. The first pass saves a 3-star review. Passing the result back makes RaitingActivity
 * list it as a read-only rating bar, and the target's RealRaiting becomes 3. The second pass opens
 * the same review prefilled with butDel shown, deletes it, and count_report returns to 0.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileReviewsTest {

    @After
    public void tearDown() {
        signOut();
        MyCode.button_pressed = 0;
    }

    /**
     * Resets the static MyCode.button_pressed before the fab click and again before returning, so
     * the caller's ClickSave or ClickDel starts from 0.
     */
    private static AddReportActivity openAddReport(RaitingActivity reviews) throws Exception {
        MyCode.button_pressed = 0;
        reviews.fabRep.performClick();
        Intent intent = shadowOf(reviews).getNextStartedActivityForResult().intent;
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, intent).setup().get();
        // butSave becoming visible marks the form as loaded, including any existing review used in
        // the second pass.
        waitFor(() -> add.findViewById(R.id.butSave).getVisibility() == View.VISIBLE);
        MyCode.button_pressed = 0;
        return add;
    }

    /** One writes a review of a user, sees it read-only in their list, then changes and deletes it. */
    @Test
    public void writesChangesAndDeletesOnesReview() throws Exception {
        String target = uid("target"), me = uid("critic");
        user(target, new JSONObject().put("displayname", "Продавец"));
        user(me, new JSONObject().put("displayname", "Критик " + me));
        signIn(me, "critic@example.com");
        Intent intent = new Intent().putExtra("an.osintsev.allcoinrus.uID", target)
                .putExtra("an.osintsev.allcoinrus.nameuser", "Продавец").putExtra("an.osintsev.allcoinrus.fotouser", "");
        RaitingActivity reviews = Robolectric.buildActivity(RaitingActivity.class, intent).setup().get();
        ListView list = reviews.findViewById(R.id.list_of_rait);

        AddReportActivity add = openAddReport(reviews);
        // butDel is hidden when the user has no review of the target yet.
        assertEquals(View.GONE, add.findViewById(R.id.butDel).getVisibility());
        ((RatingBar) add.findViewById(R.id.Myrating)).setRating(3);
        ((EditText) add.findViewById(R.id.text_report)).setText("Честная сделка");
        add.ClickSave(null);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not return results on its own; this call lets RaitingActivity reload
        // its list.
        shadowOf(reviews).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        RatingBar bar = row.findViewById(R.id.ratingBar);
        assertEquals(3f, bar.getRating(), 0f);
        // Rows in the list are indicators only, so a listed rating cannot be changed from the
        // list.
        assertTrue(bar.isIndicator());
        // With the single 3-star review, the stored RealRaiting is 3.
        assertEquals(3, certified(target).getInt("RealRaiting"));

        AddReportActivity change = openAddReport(reviews);
        // Opening the form again finds the existing review: butDel is visible and the text is
        // prefilled.
        assertEquals(View.VISIBLE, change.findViewById(R.id.butDel).getVisibility());
        assertEquals("Честная сделка", ((EditText) change.findViewById(R.id.text_report)).getText().toString());
        change.ClickDel(null);
        waitFor(change::isFinishing);
        // After the delete, the target's count_report is back to 0.
        assertEquals(0, certified(target).getInt("count_report"));
    }
}

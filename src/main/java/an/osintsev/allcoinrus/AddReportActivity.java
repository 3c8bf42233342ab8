/*
 * Lets the signed-in user rate another user and write a text report about them, identified by the
 * Uid intent extra, through three Parse Cloud functions. onCreate hides both action buttons and
 * asks GetMyReport for any earlier report. When that call succeeds, Save is shown, and Delete is
 * shown only if a report exists. Save and Delete send the same UID, FromID and extra
 * resource-derived parameter; on success they set RESULT_OK and finish. All three click handlers
 * are debounced through the shared MyCode.button_pressed timestamp.
 */
package an.osintsev.allcoinrus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

public class AddReportActivity extends AppCompatActivity {
    private Button butSave;
    private Button butDel;
    private FirebaseAuth mAuth;
    RatingBar braiting;
    EditText t_report;

    /**
     * Starts empty and is replaced in onCreate by the intent extra, which may be null; every cloud
     * call sends it as "UID".
     */
    private String Uid="";

    /**
     * The strict 500 ms test means a press at 1500 after one at 1000 is ignored, while a press at
     * 1501 closes the activity.
     */
    public void ClickClose(View view) {
        if ((MyCode.button_pressed + 500) < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            finish();
        }
    }

    /**
     * Uses a 1000 ms debounce; the non-cancelable spinner blocks further input until the callback
     * dismisses it.
     */
    public void ClickDel(View view) {
        if ((MyCode.button_pressed + 1000) < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            HashMap<String, Object> params = new HashMap<>();
            params.put("UID", Uid);
            // onCreate finishes the activity when no user is signed in, so this screen is only
            // reached with a current user.
            params.put("FromID", mAuth.getCurrentUser().getUid());

            // The parameter name comes from the MyKey resource and its value from DeCode;
            // substring(4, 14) takes the ten characters at indices 4 through 13.
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.DeleteReportUser), params, new FunctionCallback<ParseObject>() {// здесь передаем не Pair, а ParseObject
                public void done(ParseObject result, ParseException e) {
                    // The spinner is dismissed before either outcome, so an error alert is not
                    // left behind it.
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e == null) {
                        // RESULT_OK lets the starting activity know that the delete succeeded.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // On failure the activity stays open with its inputs intact, so the user
                        // can retry.
                        MyCode.alert(e.getMessage(), AddReportActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as ClickDel and also sends the star count and the text.
     */
    public void ClickSave(View view) {
        if ((MyCode.button_pressed + 1000) < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            HashMap<String, Object> params = new HashMap<>();
            params.put("UID", Uid);
            params.put("FromID", mAuth.getCurrentUser().getUid());
            // The cast truncates the float, and step size 1 keeps it whole, so 4.0f is sent as 4.
            params.put("Raiting", (int) braiting.getRating());
            // Surrounding spaces are removed, so "  nice " becomes "nice"; an empty field is sent
            // as "".
            params.put("report", t_report.getText().toString().trim());

            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.SaveReportUser), params, new FunctionCallback<ParseObject>() {// здесь передаем не Pair, а ParseObject
                public void done(ParseObject result, ParseException e) {
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e == null) {
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        MyCode.alert(e.getMessage(), AddReportActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addreport);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        butSave = (Button) findViewById(R.id.butSave);
        butDel = (Button) findViewById(R.id.butDel);
        braiting = (RatingBar) findViewById(R.id.Myrating);
        // Delete is removed and Save only made invisible, keeping its space, so neither can be
        // pressed before the existing report has loaded.
        butDel.setVisibility(View.GONE);
        butSave.setVisibility(View.INVISIBLE);
		mAuth = FirebaseAuth.getInstance();
        // The return stops the code below from reading a null current user.
        if (mAuth.getCurrentUser()==null){ finish(); return;}

        t_report = (EditText) findViewById(R.id.text_report);

        braiting.setStepSize(1);
        // Whole stars only, starting at five for a new report.
        braiting.setRating(5.0f);
        braiting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Dragging below one star snaps back to one, so a saved rating is at least 1.
                if (rating < 1.0f) {ratingBar.setRating(1.0f);}
            }
        });

        Uid = getIntent().getStringExtra("an.osintsev.allcoinrus.Uid");

        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", Uid);
        params.put("FromID", mAuth.getCurrentUser().getUid());

        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        // The reply map carries "report" and "rite"; any rite above -1 marks an existing report.
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetMyReport), params, new FunctionCallback<HashMap>() {
            public void done(HashMap result, ParseException e) {
                if (e == null) {
                    String text="";
                    Integer rating;
                    if (result!=null) {
                        text = (String) result.get("report");
                        rating = (Integer) result.get("rite");
                        // With rite 3, Delete appears, the bar shows 3 stars and the old text is
                        // filled in; with -1, the defaults of five stars and empty text stay.
                        if (rating > -1) {
                            butDel.setVisibility(View.VISIBLE);
                            braiting.setRating(rating);
                            t_report.setText(text);
                        }else
                        {
                            butDel.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        butDel.setVisibility(View.GONE);
                    }

                    // Save appears after any successful load, whether or not a report exists.
                    butSave.setVisibility(View.VISIBLE);
                } else {
                    // Save stays invisible on failure and the text field is hidden, so only Close
                    // remains useful.
                    MyCode.alert(e.getMessage(), AddReportActivity.this);
                    braiting.setRating(0);
                    t_report.setText("");
                    t_report.setVisibility(View.GONE);
                }
            }
        });
    }
}

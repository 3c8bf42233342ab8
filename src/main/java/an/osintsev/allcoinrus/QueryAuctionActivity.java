/*
 * Lets a signed-in user pay to place an auction listing in one of two tiers. onCreate fetches the
 * user's balance from a Parse cloud function and only then shows the two buy buttons. Each button
 * checks that device time is automatic and that the balance covers its price, then starts
 * AddAuctionActivity; if the balance is short it offers the top-up screen ChoseByi. An OK result
 * from AddAuctionActivity is passed on to this activity's caller. Without a Firebase user the
 * screen closes at once.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

public class QueryAuctionActivity extends Activity {
    private FirebaseAuth mAuth;

    private Button but_add_normal;
    private Button but_add_bold;
    private TextView t_money;
    /**
     * Balance from the server; stays 0 until the cloud call succeeds.
     */
    Long currentMoney = Long.valueOf(0);
    /**
     * Prices of the highlighted and normal listing. Each is compared with the balance and passed
     * on as the "money" extra.
     */
    Integer bold = 500;
    Integer normal = 250;


    /**
     * Shown when the balance is too low: cancel just dismisses, and the positive button opens
     * ChoseByi after the same automatic-time check.
     */
    private void ClickByi() {
                new AlertDialog.Builder(QueryAuctionActivity.this, R.style.MyAlertDialog)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.msg_errornomonet))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Получить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!MyCode.isTimeAutomatic(QueryAuctionActivity.this)) {
                                    MyCode.alert(getResources().getString(R.string.settingtime),QueryAuctionActivity.this);
                                } else {
                                    Intent intent = new Intent(QueryAuctionActivity.this, ChoseByi.class);
                                    startActivity(intent);
                                }

                            }}).create().show();
        }

	public void Clicbuy_bold(View v) {
        if (!MyCode.isTimeAutomatic(QueryAuctionActivity.this)) {
            MyCode.alert(getResources().getString(R.string.settingtime),QueryAuctionActivity.this);
        } else {
            // The balance must reach the price: 499 opens the dialog, 500 proceeds.
            if (currentMoney < bold) {
                ClickByi();
            } else {
           // Добавляем с выделением
				Intent intent = new Intent(QueryAuctionActivity.this, AddAuctionActivity.class);
				// typeauction 1 is the highlighted listing; Clickbuy_normal sends 0.
				intent.putExtra("an.osintsev.allcoinrus.typeauction",
						1);
				intent.putExtra("an.osintsev.allcoinrus.money",
						bold);
				// Request code 12017 is matched in onActivityResult.
				startActivityForResult(intent, 12017);
				//Получаем результат из зависимого Activity
            }
        }
	}

	/**
	 * Opens the top-up screen directly, with no balance check.
	 */
	public void ClickAddMoney(View v) {
		if (!MyCode.isTimeAutomatic(QueryAuctionActivity.this)) {
			MyCode.alert(getResources().getString(R.string.settingtime), QueryAuctionActivity.this);
		} else {
			Intent intent = new Intent(QueryAuctionActivity.this, ChoseByi.class);
			startActivity(intent);
		}
	}

	public void Clickbuy_normal(View v) {
        if (!MyCode.isTimeAutomatic(QueryAuctionActivity.this)) {
            MyCode.alert(getResources().getString(R.string.settingtime),QueryAuctionActivity.this);
        } else {
            if (currentMoney < normal) {
                ClickByi();
            } else {
                // Добавляем без выделения
				Intent intent = new Intent(QueryAuctionActivity.this, AddAuctionActivity.class);
				intent.putExtra("an.osintsev.allcoinrus.typeauction",
						0);
				intent.putExtra("an.osintsev.allcoinrus.money",
						normal);
				startActivityForResult(intent, 12017);
            }
        }
	}



	public void Clicksign_cancel(View v) {
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is forwarded. Other results leave this activity's result unset, which
		// Android reports as RESULT_CANCELED, and the screen stays open either way.
		if (requestCode == 12017) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.query_auction);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// инициализация firebase
		mAuth = FirebaseAuth.getInstance();
		FirebaseUser mAuthCurrentUser = mAuth.getCurrentUser();

		// Returning after finish keeps the setup below from running without a user.
		if (mAuthCurrentUser == null) {
			finish();
			return;
		}

		t_money = findViewById(R.id.textmoney);
		but_add_normal = findViewById(R.id.buy_normal);
		but_add_bold = findViewById(R.id.buy_bold);
		// Buttons stay hidden until the balance arrives, so no purchase is checked against the
		// initial 0.
		but_add_normal.setVisibility(Button.INVISIBLE);
		but_add_bold.setVisibility(Button.INVISIBLE);
		// The request carries the user id plus one pair whose name and value come from string
		// resources, the value through DeCode.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UID", mAuthCurrentUser.getUid());
		params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
		// On error the message replaces the balance text and the buttons stay hidden; a null
		// object without an error leaves the screen unchanged.
		ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), params, new FunctionCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				if (e != null) {
					t_money.setText(e.getMessage());
				} else if (object != null) {
					currentMoney = object.getLong("money");
					t_money.setText(Long.toString(currentMoney));
					but_add_normal.setVisibility(Button.VISIBLE);
					but_add_bold.setVisibility(Button.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
    }

package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for editing one coin entry: count, quality, variety and comment. OK returns them to the
 * caller via setResult; Cancel returns nothing.
 */
public class AddActivity extends Activity implements TextWatcher {
	EditText nmon;
	private int kol_monet, id, id_general, id_monet, quality;
	private String text_comment, nametilt;
	private SharedPreferences sp;
	ImageView iquality, imageRaznovid;
	TextView t_name, t_comment, t_q;
	boolean b_quality = true;
	Integer raznovid = -1;
	private SharedPreferences mSettings;
	boolean mozg = false;
	
	public void afterTextChanged(Editable s) {
		if (!nmon.getText().toString().equals("")) {
			try {
				// Parsing can fail only on overflow, since the key listener allows only digits;
				// e.g. "3000000000" exceeds 2147483647. kol_monet then keeps its previous value.
				if ((kol_monet = Integer.parseInt(nmon.getText().toString())) > 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit1);
				}
				
				if (kol_monet < 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit2);
				}
				if (kol_monet == 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit0);
				}
			}
			catch (Throwable t) {
				Toast.makeText(this,
						getResources().getString(R.string.msg_moneta),
						Toast.LENGTH_LONG).show();
			}
			
		}
		else {
			// An empty field counts as zero coins.
			kol_monet = 0;
			nmon.setBackgroundResource(R.drawable.buttonedit2);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	public void button_Click(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ok:
				// "id" holds the extra named id_monet and is what goes back to the caller; the
				// id_monet field holds the extra named "id" and is used for lookups.
				intent.putExtra("an.osintsev.allcoinrus.id_monet", id);
				intent.putExtra("an.osintsev.allcoinrus.kol.monet", kol_monet);
				intent.putExtra("an.osintsev.allcoinrus.quality", quality);
				intent.putExtra("an.osintsev.allcoinrus.raznovid", raznovid);
				// Newlines are stored as "(%*)"; onCreate turns them back into newlines, so the
				// two replacements must stay in step.
				intent.putExtra("an.osintsev.allcoinrus.comment", t_comment
						.getText().toString().replace("\n", "(%*)"));
				setResult(RESULT_OK, intent);
				// Only the first confirmed edit writes the change flag and timestamp. Later edits
				// skip this until MyCode.needsave is cleared elsewhere.
				if (!MyCode.needsave) {
					// сохраняем
					SharedPreferences.Editor e = mSettings.edit();
					e.putBoolean(getString(R.string.APP_PREFERENCES_CHANGEDATA),
							true);
					e.commit();
					MyCode.needsave = true;
					// Wall-clock milliseconds, stored under the notification-time key.
					long tekunix = System.currentTimeMillis();
					SharedPreferences.Editor ee = mSettings.edit();
					ee.putLong(
							getString(R.string.APP_PREFERENCES_NOTOFICATION_TIME),
							tekunix);
					ee.commit();
				}
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}
	
	public void info_Click(View v) {
		Intent intent = new Intent(this, FullMonetActivity.class);
		intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
		intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Quality is taken only from the AddQualityActivity request with result 10. If the extra
		// is absent, quality becomes -1 and the icon is left as it was.
		if (requestCode == 11009) {
			if (resultCode == 10) {
				if (intent != null) {
					
					quality = intent.getIntExtra("an.osintsev.allcoinrus.quality",
							-1);
					
					if (quality != -1) {
						
						switch (quality) {
							case 1:
								iquality.setImageResource(R.drawable.q_g);
								break;
							case 2:
								iquality.setImageResource(R.drawable.q_vg);
								break;
							case 3:
								iquality.setImageResource(R.drawable.q_f);
								break;
							case 4:
								iquality.setImageResource(R.drawable.q_vf);
								break;
							case 5:
								iquality.setImageResource(R.drawable.q_xf);
								break;
							case 6:
								iquality.setImageResource(R.drawable.q_unc);
								break;
							case 7:
								iquality.setImageResource(R.drawable.q_proof);
								break;
							case 8:
								iquality.setImageResource(R.drawable.q_copy);
								break;
							default:
								iquality.setImageResource(R.drawable.q_zero);
						}
						
					}
				}
			}
		}
		// This checks only the result code, because the variety screens are started with id_monet
		// as the request code. The default here is 0, not the -1 used on entry.
		if (resultCode == 11031) {
			if (intent != null) {
					raznovid = intent.getIntExtra(
						"an.osintsev.allcoinrus.raznovid", 0);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		
		// Keeps the keyboard closed until the field is tapped.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		// Полная версия
		
		if (mSettings
				.getBoolean("typemozg", false)) {
			mozg = true;
		}
		mozg = true;
		
		nmon = (EditText) findViewById(R.id.kolmonet);
		iquality = (ImageView) findViewById(R.id.iconQuality);
		t_comment = (TextView) findViewById(R.id.e_comment);
		t_name = (TextView) findViewById(R.id.textName);
		t_q = (TextView) findViewById(R.id.textQ);
		imageRaznovid = (ImageView) findViewById(R.id.iconraznovid);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY),
				true);
		
		kol_monet = getIntent().getIntExtra(
				"an.osintsev.allcoinrus.kol_monet", -1);
		id = getIntent().getIntExtra(
				"an.osintsev.allcoinrus.id_monet", -1);
		id_monet = getIntent().getIntExtra(
				"an.osintsev.allcoinrus.id", -1);
		id_general = getIntent().getIntExtra(
				"an.osintsev.allcoinrus.idgenral", -1);
		quality = getIntent().getIntExtra("an.osintsev.allcoinrus.quality",
				-1);
		text_comment = getIntent().getStringExtra(
				"an.osintsev.allcoinrus.comment");
		
		raznovid = getIntent().getIntExtra(
				"an.osintsev.allcoinrus.raznovid", -1);
		
		nametilt = getIntent().getStringExtra(
				"an.osintsev.allcoinrus.name_monet");
		
		// id_general 9 uses the idrf list and RaznovidRFActivity. Every other value uses
		// idraznovid, and idred picks the red icon.
		if (id_general != 9) {
			if (MyCode.idraznovid.indexOf(id_monet) != -1) {
				imageRaznovid.setVisibility(View.VISIBLE);
				if (mozg) {
					if (MyCode.idred.indexOf(id_monet) != -1) {
						imageRaznovid.setImageResource(R.drawable.red_raznovid);
					}
					else {
						imageRaznovid.setImageResource(R.drawable.raznovid);
					}
				}
				else {
					imageRaznovid.setImageResource(R.drawable.raznovid);
				}
			}
			else {
				imageRaznovid.setVisibility(View.GONE);
			}
		}
		else {
			if (MyCode.idrf.indexOf(id_monet) != -1) {
				imageRaznovid.setVisibility(View.VISIBLE);
				imageRaznovid.setImageResource(R.drawable.raznovid);
			}
			else {
				imageRaznovid.setVisibility(View.GONE);
			}
		}
		
		imageRaznovid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mozg) {
					if (id_general == 9) {
						Intent intent = new Intent(AddActivity.this,
								RaznovidRFActivity.class);
						intent.putExtra("an.osintsev.allcoinrus.id_monet",
								id_monet);
						intent.putExtra("an.osintsev.allcoinrus.info_year",
								nametilt);
						intent.putExtra("an.osintsev.allcoinrus.info_name", "");
						
						intent.putExtra("an.osintsev.allcoinrus.raznovid",
								raznovid);
						startActivityForResult(intent, id_monet);
					}
					else {
						Intent intent = new Intent(AddActivity.this,
								RaznovidActivity.class);
						intent.putExtra("an.osintsev.allcoinrus.id_monet",
								id_monet);
						intent.putExtra("an.osintsev.allcoinrus.info_year",
								nametilt);
						intent.putExtra("an.osintsev.allcoinrus.info_name", "");
						
						intent.putExtra("an.osintsev.allcoinrus.raznovid",
								raznovid);
						startActivityForResult(intent, id_monet);
					}
				}
				else {
					MyCode.alert(getResources().getString(R.string.msg_onlyfullver), AddActivity.this);
				}
			}
		});
		
		t_name.setText(nametilt);
		// The comment extra must be present; a null string here would throw.
		t_comment.setText(text_comment.replace("(%*)", "\n"));
		
		// With the quality preference off, the icon and label are hidden, and the incoming quality
		// is returned unchanged on OK.
		if (b_quality) {
			
			switch (quality) {
				case 1:
					iquality.setImageResource(R.drawable.q_g);
					break;
				case 2:
					iquality.setImageResource(R.drawable.q_vg);
					break;
				case 3:
					iquality.setImageResource(R.drawable.q_f);
					break;
				case 4:
					iquality.setImageResource(R.drawable.q_vf);
					break;
				case 5:
					iquality.setImageResource(R.drawable.q_xf);
					break;
				case 6:
					iquality.setImageResource(R.drawable.q_unc);
					break;
				case 7:
					iquality.setImageResource(R.drawable.q_proof);
					break;
				case 8:
					iquality.setImageResource(R.drawable.q_copy);
					break;
				default:
					iquality.setImageResource(R.drawable.q_zero);
			}
			
			iquality.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					Intent intent = new Intent(AddActivity.this,
							AddQualityActivity.class);
					intent.putExtra("an.osintsev.allcoinrus.quality", quality);
					intent.putExtra("an.osintsev.allcoinrus.name_monet",
							nametilt);
					startActivityForResult(intent, 11009);
				}
			});
		}
		else {
			iquality.setVisibility(View.GONE);
			t_q.setVisibility(View.GONE);
		}
		
		// Digits only, with no sign or decimal point.
		DigitsKeyListener managedKeyListener = DigitsKeyListener.getInstance();
		nmon.setKeyListener(managedKeyListener);
		nmon.addTextChangedListener(this);
		// The listener is already attached, so this setText runs afterTextChanged. A missing count
		// extra shows as "-1".
		nmon.setText(Integer.toString(kol_monet));
		
		nmon.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// && binds before ||, so Enter is handled only on key-down, while the O key is
				// handled on any action. Returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)
						|| (keyCode == KeyEvent.KEYCODE_O)) {
					
					if (!nmon.getText().toString().equals("")) {
						try {
							kol_monet = Integer
									.parseInt(nmon.getText().toString());
							if (kol_monet > 1) {
								nmon.setBackgroundResource(R.drawable.buttonedit1);
							}
							
							if (kol_monet < 1) {
								nmon.setBackgroundResource(R.drawable.buttonedit2);
							}
							if (kol_monet == 1) {
								nmon.setBackgroundResource(R.drawable.buttonedit0);
							}
						}
						catch (Throwable t) {
							Toast.makeText(
									AddActivity.this,
									getResources().getString(
											R.string.msg_moneta), Toast.LENGTH_LONG)
									.show();
						}
					}
					
					return true;
				}
				
				return false;
			}
		});
		
		final ImageView left = (ImageView) findViewById(R.id.left);
		final ImageView right = (ImageView) findViewById(R.id.right);
		
		// Background follows the count: above 1 buttonedit1, below 1 buttonedit2, exactly 1
		// buttonedit0.
		if (kol_monet > 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit1);
		}
		
		if (kol_monet < 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit2);
		}
		if (kol_monet == 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit0);
		}
		
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				kol_monet = (kol_monet + 1);
				nmon.setText(Integer.toString(kol_monet));
				if (kol_monet > 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit1);
				}
				
				if (kol_monet < 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit2);
				}
				if (kol_monet == 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit0);
				}
			}
		});
		
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decrement stops at 0, so the button never makes the count negative.
				if (kol_monet > 0) {
					kol_monet = (kol_monet - 1);
					nmon.setText(Integer.toString(kol_monet));
					if (kol_monet > 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit1);
					}
					
					if (kol_monet < 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit2);
					}
					if (kol_monet == 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit0);
					}
				}
			}
		});
		
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

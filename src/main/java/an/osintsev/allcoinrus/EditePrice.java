/*
 * Small screen for editing one price: it shows the current value and a title from Intent extras,
 * and on OK returns the typed text and the list position with result code 15; Cancel returns no
 * result.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity {

    TextView t_edite;
    TextView t_info;
    private String text_edite;

    /**
     * Row position from the caller, -1 when the extra is missing; returned unchanged alongside the
     * edited text.
     */
    private int id_position;
    private String nametilt;

    // button click edite
    public void button_Click(View v) {

        Intent intent = new Intent();

        switch(v.getId()){

            case R.id.edite_cancel : {
                finish();
            } break;

            case R.id.edite_ok : {
                try{
                    // validate that the entered price is a number
                    if (!t_edite.getText().toString().equals("")){
                        // Empty text skips parsing and is returned as ""; "12.5" parses, while
                        // "12,5" throws and shows the toast instead.
                        Float.parseFloat(t_edite.getText().toString());
                    }

                    // The text is returned as typed, not as the parsed float.
                    intent.putExtra("an.osintsev.allcoinrus.edite", t_edite.getText().toString());
                    intent.putExtra("an.osintsev.allcoinrus.position", id_position);
                    setResult(15, intent);
                    finish();
                }
                catch (Throwable e){
                    // On a parse failure nothing is returned and the screen stays open for another
                    // try.
                    Toast.makeText(this, getResources().getString(R.string.msg_editeprice)+"(.)", Toast.LENGTH_LONG).show();
                    }
            } break;

        }

    }

    // create edite price
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_edite = (TextView) findViewById(R.id.e_edite);

        text_edite = getIntent().getStringExtra("an.osintsev.allcoinrus.edite");
        nametilt = getIntent().getStringExtra("an.osintsev.allcoinrus.name_monet");
        id_position = getIntent().getIntExtra("an.osintsev.allcoinrus.position",-1);

        t_info = (TextView) findViewById(R.id.textInfoEdite);

        t_info.setText(getResources().getString(R.string.editeprice));
        t_edite.setText(text_edite);

        setTitle(nametilt);
    }
}

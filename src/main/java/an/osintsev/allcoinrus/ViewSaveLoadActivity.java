/*
 * Offers three actions through public View handlers: closing this screen, or opening
 * SaveLoadActivity or SaveDrive on top of it.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ViewSaveLoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsaveload);
    }
    public  void ClickClose(View v){
            finish();
    }
    /**
     * Starts the next activity without finishing this one, so Back returns here.
     */
    public  void sd_Click(View v){
        Intent i = new Intent(this,SaveLoadActivity.class);
        startActivity(i);
    }
    public  void  cloud_Click(View v){
        Intent i = new Intent(this,SaveDrive.class);
        startActivity(i);
    }
}

/*
 * Lists the reviews left for one user and lets another signed-in user add a review. The profile's
 * name, photo and uID come from intent extras. onCreate shows the photo and name, attaches
 * myAdapter to the list and, if a user is signed in, calls displayReport. displayReport asks the
 * GetReportUser cloud function for the reviews, rebuilds report_list and notifies the adapter,
 * whose getView binds one row per entry. When the viewer is not the profile owner, a floating
 * button opens AddReportActivity through AddDataLauncher, and a RESULT_OK from it triggers
 * displayReport again.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RaitingActivity extends AppCompatActivity {

    private myAdapter mAdapter;

    private ListView Myview;

    private String username = "";
    private String uID = "";
    private String foto = "";
    ImageView imagefoto;
    TextView t_name;

    private FirebaseAuth mAuth;
    FloatingActionButton fabRep;

    /**
     * Backing data for myAdapter; its contents are replaced on each successful displayReport.
     */
    private ArrayList<ReviewUser> report_list = new ArrayList<ReviewUser>();

    /**
     * Caches a row's views in its tag so findViewById runs once per inflated row, not on every
     * bind.
     */
    static class ViewHolderRait {
        TextView info_text;
        TextView info_name;
        TextView messageTime;
        RatingBar messageraiting;
        ImageView image;
    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return report_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ReviewUser; getView reads row data straight
            // from report_list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled view already
            // carries its holder in its tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.raiting, null);
                ViewHolderRait holder = new ViewHolderRait();
                holder.info_text = (TextView) convertView.findViewById(R.id.message_text);
                holder.info_name = (TextView) convertView.findViewById(R.id.message_user);
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.messageraiting = (RatingBar) convertView.findViewById(R.id.ratingBar);
                holder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                convertView.setTag(holder);
            }
            ViewHolderRait holder = (ViewHolderRait) convertView.getTag();
            // messageFoto is not null here because displayReport replaces null with an empty
            // string; an empty value means the default picture.
            if (!report_list.get(position).messageFoto.equals("")) {
                Picasso.get()
                        .load(report_list.get(position).messageFoto)
                        .fit()
                        .transform(new CircularTransformation(0))
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.deffoto);
            }
            // Set on every bind so that a recycled row opens the profile of its current entry, not
            // the one it showed before.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RaitingActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", report_list.get(position).UserName);
                    intent.putExtra("an.osintsev.allcoinrus.foto", report_list.get(position).messageFoto);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", report_list.get(position).UID);
                    RaitingActivity.this.startActivity(intent);
                }
            });
            holder.info_text.setText(report_list.get(position).Report);
            holder.info_name.setText(report_list.get(position).UserName);
            holder.messageraiting.setRating(report_list.get(position).messageRaiting);
            // Indicator mode makes the stars read-only.
            holder.messageraiting.setIsIndicator(true);
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)", report_list.get(position).messageTime));
            return convertView;
        }
    }

    /**
     * Fetches the reviews of uID; on an error or a null list, report_list and the list view keep
     * their previous contents.
     */
    private void displayReport() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("UID", uID);
        // Second parameter: its name comes from R.string.MyKey and its value is built by DeCode
        // from string resources and characters 4 to 13 of default_web_client_id.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetReportUser), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> ratList, ParseException e) {
                // ошибок нет
                if (e == null && ratList!=null) {
                    // Clearing first means a reload after adding a review replaces the list
                    // instead of appending duplicates.
                    report_list.clear();
                    for (ParseObject rats : ratList
                         ) {
                        // Reviews with no Certified_FROM author are skipped, so the list can be
                        // shorter than ratList.
                        if (rats.getParseObject("Certified_FROM")!=null) {
                            ReviewUser rl = new ReviewUser();
                            rl.UserName = rats.getParseObject("Certified_FROM").getString("displayname");
                            // Null strings become empty strings so that getView can call equals
                            // and setText without null checks.
                            if (rl.UserName == null)
                                rl.UserName = "";
                            rl.UID = rats.getParseObject("Certified_FROM").getString(getResources().getString(R.string.UID));
                            rl.messageFoto = rats.getParseObject("Certified_FROM").getString("img");
                            if (rl.messageFoto == null)
                                rl.messageFoto = "";
                            // Получаем рейтинг
                            Integer it = rats.getInt("Raiting");
                            if (it == null) {
                                rl.messageRaiting = 0;
                            } else {
                                rl.messageRaiting = it;
                            }
                            rl.Report = rats.getString("report");
                            if (rl.Report == null)
                                rl.Report = "";
                            // messageTime stays 0 when no date is stored.
                            Date dt = rats.getDate(getResources().getString(R.string.Time));

                            if (dt == null)
                                rl.messageTime = 0L;
                            else
                                rl.messageTime = dt.getTime();
                            report_list.add(rl);
                        }
                    }
                    if (mAdapter!=null)
                        mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raiting_main);
        // The caller must supply the photo extra, even as an empty string, since foto.equals is
        // called on it below.
        username = this.getIntent().getStringExtra("an.osintsev.allcoinrus.nameuser");
        foto = this.getIntent().getStringExtra("an.osintsev.allcoinrus.fotouser");
        uID = this.getIntent().getStringExtra("an.osintsev.allcoinrus.uID");
        setTitle(getResources().getString(R.string.report));
        // Загружаем фото пользователя
        imagefoto = (ImageView) findViewById(R.id.iconrevers);
        if (!foto.equals("")) {
            Picasso.get()
                    .load(foto)
                    .error(R.drawable.deffoto)
                    .fit()
                    .transform(new CircularTransformation(0))
                    .into(imagefoto);
        } else {
            imagefoto.setImageResource(R.drawable.deffoto);
        }
        t_name = (TextView) this.findViewById(R.id.message_name_profile);
        t_name.setText(username);
        mAuth = FirebaseAuth.getInstance();
        this.Myview = (ListView) findViewById(R.id.list_of_rait);
        // The adapter is attached before the sign-in check, so the list view is set up even if the
        // screen then finishes.
        mAdapter = new RaitingActivity.myAdapter(this);
        this.Myview.setAdapter(mAdapter);
        // Запросим отзывы
        if (mAuth.getCurrentUser() == null) {
            finish();
            // The return keeps getUid below from running on a null user.
            return;
        }
        else {
            displayReport();
        }
        // The add-review button is built only when the viewer is not the profile owner, so it does
        // not appear on one's own reviews.
        if (!mAuth.getCurrentUser().getUid().equals(uID)) {
            fabRep = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.report))
                    .withButtonColor(Color.WHITE)
                    .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 16, 16)
                    .create();
            fabRep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // защита от повторного нажатия
                    if (MyCode.button_pressed + 1000L >= System.currentTimeMillis()) {
                        // Debounce on the shared MyCode.button_pressed stamp: after a press at
                        // 5000 ms, a click at 5800 is ignored because 6000 >= 5800, while one at
                        // 6100 goes through and updates the stamp.
                        return;
                    }
                    MyCode.button_pressed = System.currentTimeMillis();
                    Intent intent = new Intent(RaitingActivity.this, AddReportActivity.class);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", uID);
                    AddDataLauncher.launch(intent);
                    // Marks this screen's own result as OK for whoever started it, at the moment
                    // the add screen is launched.
                    setResult(RESULT_OK);
                }
            });
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is constructed
     * and before it starts, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<Intent> AddDataLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a confirmed add reloads the reviews; a cancelled add screen leaves the
                    // list as it is.
                    if (result.getResultCode() == RESULT_OK) {
                        displayReport();
                    }
                }
            });
}

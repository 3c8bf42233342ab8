/*
 * Shows the catalog entries from a bundled XML resource whose category matches a coin id passed
 * in, and lets the user tick entries, keeping the ticks as bits of one integer. onCreate reads the
 * id, list position and starting mask from the launching Intent. get_xml then fills my_list in the
 * background, and onPostExecute attaches myAdapter. A checkbox click flips both the entry's check
 * flag and the matching bit in my_raznovid, and sets change. On back or Up, a changed mask is
 * returned with the position under result code 11031; otherwise the activity just finishes.
 */
package an.osintsev.allcoinrus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RaznovidRFActivity extends AppCompatActivity {

    private ListView Myview;
    private myAdapter mAdapter;
    private Integer id_monet;
    private ArrayList<RaznovidRFList> my_list;
    /**
     * Bit mask of ticked entries: bit i is set when the i-th entry added to my_list is ticked. It
     * starts from the Intent and is sent back from onBackPressed.
     */
    private Integer my_raznovid;
    private int id_position;
    /**
     * Set on any checkbox click, even if a second click restores the original mask, and it alone
     * decides whether onBackPressed returns a result.
     */
    boolean change = false;
    private String info_year = "";
    private String info_name = "";

    /**
     * Checks the mobile network, then Wi-Fi. A connected state on either counts as online,
     * and any exception reports offline.
     */
    private boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null
                        && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    @Override
    public void onBackPressed() {
        // Without a click no result is set, so the caller gets the default canceled result and
        // keeps its own mask.
        if (change) {
            Intent data = new Intent();
            data.putExtra("an.osintsev.allcoinrus.raznovid", my_raznovid);
            data.putExtra("an.osintsev.allcoinrus.position", id_position);
            setResult(11031, data);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.raznovidrf_main);
        // Defaults when extras are missing: position and coin id -1, and mask 0, meaning nothing
        // ticked. With id -1, only a catalog entry whose category is -1 would match.
        id_position = getIntent().getIntExtra("an.osintsev.allcoinrus.position", -1);
        id_monet = getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
        my_raznovid = getIntent().getIntExtra("an.osintsev.allcoinrus.raznovid", 0);
        my_list = new ArrayList<>();
        info_year = getIntent().getStringExtra("an.osintsev.allcoinrus.info_year");
        info_name = getIntent().getStringExtra("an.osintsev.allcoinrus.info_name");
        setTitle(info_name + " " + info_year);
        // The list is filled off the main thread, and the adapter is not built until
        // onPostExecute, so the list stays empty behind the progress dialog until parsing ends.
        new get_xml().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.raznovid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up goes through onBackPressed, so the mask is returned the same way as with the back
            // key.
            onBackPressed();
            return true;
        } else if (itemId == R.id.raznovid_res) {
            // Opens the address stored in the httpresrf string resource in whatever app handles
            // ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.httpresrf)));
            startActivity(browserIntent);
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    private class get_xml extends AsyncTask<Object, String, Boolean> {

        ProgressDialog WaitingDialog;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                XmlPullParser xpp;
                // Walks every event of the compiled XML resource; only catalog start tags are
                // read, and next() steps over all other events.
                xpp = getResources().getXml(R.xml.raznrf);
                // i counts matched entries only, so it equals each entry's index in my_list and
                // therefore the bit that getView toggles for that row.
                int i = 0;
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if ((xpp.getEventType() == XmlPullParser.START_TAG)
                            && xpp.getName().equals("catalog")) {
                        // A missing or non-numeric category makes parseInt throw; the catch below
                        // then ends parsing, leaving the entries already added in my_list.
                        int id_mon = Integer.parseInt(xpp.getAttributeValue(null, "category"));
                        if (id_mon == id_monet) {
                            RaznovidRFList raz = new RaznovidRFList();
                            raz.nameavers = xpp.getAttributeValue(null, "nameavers");
                            raz.namerevers = xpp.getAttributeValue(null, "namerevers");
                            raz.infoavers = xpp.getAttributeValue(null, "infoavers");
                            raz.inforevers = xpp.getAttributeValue(null, "inforevers");
                            raz.vf = xpp.getAttributeValue(null, "vf");
                            raz.nameaversaeol = xpp.getAttributeValue(null, "nameaversaeol");
                            raz.namereversaeol = xpp.getAttributeValue(null, "namereversaeol");
                            raz.revers = xpp.getAttributeValue(null, "revers");
                            raz.avers = xpp.getAttributeValue(null, "avers");
                            // Example: my_raznovid 5 (binary 101) ticks entries 0 and 2 and leaves
                            // entry 1 unticked.
                            raz.check = ((my_raznovid >> i) & 1) == 1;
                            my_list.add(raz);
                            i++;
                        }
                    }
                    xpp.next();
                }
            } catch (Throwable t) {
                // Ошибка при загрузке или разборе XML-документа
                Log.e(getClass().toString(), "Ошибка при загрузке XML-документа: " + t.toString());
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog was opened as indeterminate in onPreExecute and is closed before the list
            // is shown.
            if (WaitingDialog != null)
                if (WaitingDialog.isShowing())
                    WaitingDialog.dismiss();
            Myview = (ListView) findViewById(R.id.gvMonet);
            // Created only here, after parsing, so getCount sees the full list on the first
            // layout.
            mAdapter = new myAdapter(RaznovidRFActivity.this);
            Myview.setAdapter(mAdapter);
        }

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(RaznovidRFActivity.this, getResources().getString(R.string.loadhead), "", true);
        }
    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return my_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderRaznovid holderraznovid;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse it, so every field below must be set again for each position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_raznovidrf, null);
                holderraznovid = new ViewHolderRaznovid();
                holderraznovid.nameavers = convertView.findViewById(R.id.nameavers);
                holderraznovid.namerevers = convertView.findViewById(R.id.namerevers);
                holderraznovid.vf = convertView.findViewById(R.id.priceVF);
                holderraznovid.namereversaeol = convertView.findViewById(R.id.namereversaeol);
                holderraznovid.nameaversaeol = convertView.findViewById(R.id.nameaversaeol);
                holderraznovid.infoavers = convertView.findViewById(R.id.infoavers);
                holderraznovid.inforevers = convertView.findViewById(R.id.inforevers);
                holderraznovid.iconrevers = convertView.findViewById(R.id.iconrevers);
                holderraznovid.iconavers = convertView.findViewById(R.id.iconavers);
                holderraznovid.check_raznovid = convertView.findViewById(R.id.checkRaznovid);
                convertView.setTag(holderraznovid);
            } else {
                holderraznovid = (ViewHolderRaznovid) convertView.getTag();
            }
            // Re-set on each bind because a recycled checkbox keeps the state of the row it showed
            // before.
            holderraznovid.check_raznovid.setChecked(my_list.get(position).check);

            // The listener is replaced on each bind, so it always captures the position the row
            // now shows.
            holderraznovid.check_raznovid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RaznovidRFList rz = my_list.get(position);
                    rz.check = !rz.check;
                    my_list.set(position, rz);
                    // XOR keeps the mask in step with the flag: with mask 5, clicking entry 1
                    // gives 5 ^ 2 = 7, and clicking entry 0 gives 4.
                    my_raznovid ^= (1 << position);
                    change = true;
                }
            });

            holderraznovid.vf.setText(my_list.get(position).vf);
            // Each text field is hidden when its value is empty and shown again otherwise, since a
            // recycled row may still be GONE from an earlier item.
            if (my_list.get(position).nameavers.equals("")) holderraznovid.nameavers.setVisibility(View.GONE);
            else {
                holderraznovid.nameavers.setVisibility(View.VISIBLE);
                holderraznovid.nameavers.setText(my_list.get(position).nameavers + " (по Ю.К.)");
            }
            if (my_list.get(position).namerevers.equals("")) holderraznovid.namerevers.setVisibility(View.GONE);
            else {
                holderraznovid.namerevers.setVisibility(View.VISIBLE);
                holderraznovid.namerevers.setText(my_list.get(position).namerevers + " (по Ю.К.)");
            }
            if (my_list.get(position).namereversaeol.equals("")) holderraznovid.namereversaeol.setVisibility(View.GONE);
            else {
                holderraznovid.namereversaeol.setVisibility(View.VISIBLE);
                holderraznovid.namereversaeol.setText(my_list.get(position).namereversaeol + " (по А.С.)");
            }
            if (my_list.get(position).nameaversaeol.equals("")) holderraznovid.nameaversaeol.setVisibility(View.GONE);
            else {
                holderraznovid.nameaversaeol.setVisibility(View.VISIBLE);
                holderraznovid.nameaversaeol.setText(my_list.get(position).nameaversaeol + " (по А.С.)");
            }
            if (my_list.get(position).infoavers.equals("")) holderraznovid.infoavers.setVisibility(View.GONE);
            else {
                holderraznovid.infoavers.setVisibility(View.VISIBLE);
                holderraznovid.infoavers.setText(my_list.get(position).infoavers);
            }
            if (my_list.get(position).inforevers.equals("")) holderraznovid.inforevers.setVisibility(View.GONE);
            else {
                holderraznovid.inforevers.setVisibility(View.VISIBLE);
                holderraznovid.inforevers.setText(my_list.get(position).inforevers);
            }
            // The background image sits behind the Glide placeholder and result; an empty image
            // name hides the icon entirely.
            holderraznovid.iconrevers.setBackgroundResource(R.drawable.image1);
            if (my_list.get(position).revers.equals("")) holderraznovid.iconrevers.setVisibility(View.GONE);
            else {
                holderraznovid.iconrevers.setVisibility(View.VISIBLE);
                // The thumbnail URL is the imagerazn base string, then the entry's image name,
                // then mini.gif; the full image opened on click uses .jpg instead.
                Glide.with(RaznovidRFActivity.this).load(getResources().getString(R.string.imagerazn) + my_list.get(position).revers + "mini.gif")
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(holderraznovid.iconrevers);
            }
            holderraznovid.iconrevers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes first, so an offline click only shows a toast and
                    // ImageActivity is not started.
                    if (isNetworkOnline(RaznovidRFActivity.this)) {
                        Intent mImg = new Intent(RaznovidRFActivity.this, ImageActivity.class);
                        mImg.putExtra("an.osintsev.allcoinrus.img", getResources().getString(R.string.imagerazn) + my_list.get(position).revers + ".jpg");
                        startActivity(mImg);
                    } else
                        Toast.makeText(RaznovidRFActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }
            });
            // Same scheme as the reverse icon, using the avers image name for both the thumbnail
            // and the full image.
            holderraznovid.iconavers.setBackgroundResource(R.drawable.image1);
            if (my_list.get(position).avers.equals("")) holderraznovid.iconavers.setVisibility(View.GONE);
            else {
                holderraznovid.iconavers.setVisibility(View.VISIBLE);
                Glide.with(RaznovidRFActivity.this).load(getResources().getString(R.string.imagerazn) + my_list.get(position).avers + "mini.gif")
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(holderraznovid.iconavers);
            }
            holderraznovid.iconavers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkOnline(RaznovidRFActivity.this)) {
                        Intent mImg = new Intent(RaznovidRFActivity.this, ImageActivity.class);
                        mImg.putExtra("an.osintsev.allcoinrus.img", getResources().getString(R.string.imagerazn) + my_list.get(position).avers + ".jpg");
                        startActivity(mImg);
                    } else
                        Toast.makeText(RaznovidRFActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView calls findViewById only when it inflates a new row.
     */
    static class ViewHolderRaznovid {
        TextView nameavers;
        TextView namerevers;
        TextView vf;
        TextView namereversaeol;
        TextView nameaversaeol;
        TextView infoavers;
        TextView inforevers;
        ImageView iconrevers;
        ImageView iconavers;
        CheckBox check_raznovid;
    }
}

/*
 * Shows a list of auction notices fetched from a Parse cloud function, filtered by the selected
 * tab, and lets signed-in users open, create, archive or delete them. FillDate loads every notice
 * into AuctionList_list. UpdateShowCountry then rebuilds id_list, the indices into
 * AuctionList_list that the adapter displays, so every row position passes through id_list before
 * it reaches a notice. onCreate fixes the sign-in state and the role level in useraction, and
 * these gate the click, long-click and menu actions. Child screens started with request code 12018
 * trigger a reload when they return RESULT_OK, and AuctionAction reloads after each server change.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class AuctionActivity extends AppCompatActivity {
    /**
     * Three days in milliseconds: 3*24 gives 72 hours, and 72 times 3600000 gives 259,200,000.
     */
    public static final long t_hour = 3*24*3600000L;
    /**
     * Maps rows to notices: entry n is the index in AuctionList_list shown at list row n.
     * UpdateShowCountry rebuilds it on each load or tab change.
     */
    private ArrayList<Integer> id_list = new ArrayList<>();
    private myAdapter mAdapter;
    private ArrayList<AuctionList> AuctionList_list;
    private FirebaseAuth mAuth;
    private ListView Myview;
    TextView t_dosearch;
    /**
     * Role level set once in onCreate: 0 by default, 1 when the user's email is in the moderist
     * array, 2 when it is in the adminlist array.
     */
    int useraction = 0;
    /**
     * True when a Firebase user was signed in during onCreate; it is not rechecked later, so
     * signing in or out elsewhere does not update it.
     */
    boolean autorization = false;
    TabLayout t_zagolovok;
    public AuctionActivity() {
    }

    /**
     * Builds the base parameter map for both cloud calls in this class. It holds one entry whose
     * key is the MyKey resource and whose value DeCode computes from other string resources.
     * Callers add their own entries to the returned map.
     */
    private HashMap<String, Object> Params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        return params;
    }

    /**
     * Fetches the notices through the GetAuction function. On error the message replaces the
     * loading text and the current list is kept. On success the list is replaced, the loading text
     * is hidden, the tabs are shown, and rows are refiltered for the tab already selected, so a
     * reload keeps the user's tab.
     */
    private void FillDate(){
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetAuction), Params(), new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    t_dosearch.setText(e.getMessage());
                    return;
                }
                // Clearing first makes a reload replace the entries instead of appending
                // duplicates.
                AuctionList_list.clear();
                for (ParseObject o : list) {
                    // Fields are copied by column name into a fresh AuctionList. The server object
                    // itself is not kept, so rows show data as of this load.
                    AuctionList item = new AuctionList();
                    item.ID = o.getObjectId();
                    item.mainText = o.getString("mainText");
                    item.descriptionText = o.getString("descriptionText");
                    item.messageText = o.getString("messageText");
                    item.messageUser = o.getString("messageUser");
                    item.messageFoto = o.getString("messageFoto");
                    item.messageUid = o.getString("messageUid");
                    item.lastMessage = o.getString("lastMessage");
                    item.foto1 = o.getString("foto1");
                    item.foto2 = o.getString("foto2");
                    item.foto3 = o.getString("foto3");
                    item.chat = o.getBoolean("chat");
                    item.type = o.getInt("type");
                    item.app = o.getInt("app");
                    item.status = o.getInt("status");
                    item.createTime = o.getLong("createTime");
                    item.updateTime = o.getLong("updateTime");
                    AuctionList_list.add(item);
                }
                t_dosearch.setVisibility(View.GONE);
                t_zagolovok.setVisibility(View.VISIBLE);
                UpdateShowCountry(t_zagolovok.getSelectedTabPosition());
            }
        });
    }

    /**
     * Archives (SetAuctionStatus, status 2) or deletes (DelAuction) one notice, then reloads.
     */
    private void AuctionAction(int function, String ID) {
        // Starts from the shared base parameters, then adds the notice ID and status 2. The
        // archive call and the delete call receive the same map.
        HashMap<String, Object> params = Params();
        params.put("ID", ID);
        params.put("status", 2);
        ParseCloud.callFunctionInBackground(getResources().getString(function), params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e != null) Toast.makeText(AuctionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                // Reloads even after an error, so the list shows the server's current state
                // whichever way the call went.
                FillDate();
            }
        });
    }
    /**
     * Rebuilds id_list for a tab position. Tab 0 keeps every notice with status below 2. Tabs 1 to
     * 6 keep status below 2 with app equal to the position minus 1. Tab 7 keeps status 2, and any
     * other position leaves the list empty. Example: statuses [0,2,1] with apps [1,1,3] give [0,2]
     * on tab 0, [0] on tab 2 and [1] on tab 7.
     */
    private void UpdateShowCountry(int position) {
        id_list.clear();
        for (int i = 0; i < AuctionList_list.size(); i++) {
            switch (position) {
                case 0:if(AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 1:if(AuctionList_list.get(i).app==0 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 2:if(AuctionList_list.get(i).app==1 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 3:if(AuctionList_list.get(i).app==2 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 4:if(AuctionList_list.get(i).app==3 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 5:if(AuctionList_list.get(i).app==4 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 6:if(AuctionList_list.get(i).app==5 && AuctionList_list.get(i).status<2)id_list.add(i);break;
                case 7:if(AuctionList_list.get(i).status==2)id_list.add(i);break;
            }
        }
        // The adapter's getCount reads id_list, so this notify redraws the ListView with the new
        // filter. The null check covers calls made before the adapter exists.
        if(mAdapter!=null)mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12018 is the request code for both InfoAuctionActivity and QueryAuctionActivity. Only a
        // RESULT_OK return reloads, so a cancelled screen leaves the list as it is.
        if (requestCode == 12018) {
            if (resultCode == RESULT_OK){
                FillDate();
            }

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar top_panel = getSupportActionBar(); // Бар в верху экрана
        top_panel.setHomeButtonEnabled(true); //показать кнопку
        top_panel.setDisplayHomeAsUpEnabled(true); // включить кнопку.
        setContentView(R.layout.auction_main);
        t_zagolovok = findViewById(R.id.zagolovok);
        // The tabs stay hidden until the first successful load in FillDate makes them visible, so
        // no filter can be chosen over an empty list.
        t_zagolovok.setVisibility(View.INVISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getResources().getString(R.string.iconauk));
        t_dosearch = (TextView) findViewById(R.id.doloadmsg);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            autorization=false;

        } else {
            autorization=true;
            List<String> AdminList = new ArrayList<String>();
            for (int i = 0; i < getResources().getStringArray(R.array.adminlist).length; i++) {
                AdminList.add(getResources().getStringArray(R.array.adminlist)[i]);
            }
            List<String> ModerList = new ArrayList<String>();
            for (int i = 0; i < getResources().getStringArray(R.array.moderist).length; i++) {
                ModerList.add(getResources().getStringArray(R.array.moderist)[i]);
            }
            // Admin is tested before moderator, so an email in both arrays gets level 2. indexOf
            // compares with String.equals, so the match is exact and case-sensitive.
            if (AdminList.indexOf(mAuth.getCurrentUser().getEmail())!=-1) useraction=2;
            else if (ModerList.indexOf(mAuth.getCurrentUser().getEmail())!=-1)useraction=1;
        }
        // The list must exist before FillDate's callback clears it and before getView reads it.
        AuctionList_list = new ArrayList<>();
        Myview = (ListView) findViewById(R.id.list_of_announcement);
        // The adapter is attached before the first load so that the notify in UpdateShowCountry
        // reaches it.
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        Myview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row position is translated through id_list because the ListView shows only
                // the filtered subset, not AuctionList_list directly.
                Integer cut_position = id_list.get(position);
                if(autorization) {
                    Intent intent = new Intent(AuctionActivity.this, InfoAuctionActivity.class);
                    intent.putExtra("an.osintsev.allcoinrus.ID",   AuctionList_list.get(cut_position).ID);
                    // Opened for a result, so a RESULT_OK return reloads the list through
                    // onActivityResult.
                    startActivityForResult(intent, 12018);
                }else {
                Toast.makeText(AuctionActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
            }
            }
        });
        // Moderators and admins get an archive dialog for open items (status below 2); only admins
        // get a delete dialog for archived items (status 2).
        Myview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
            {
                Integer cut_position = id_list.get(position);
                // Users at level 0 get no dialog and no message, but the long press is still
                // consumed below.
                if(useraction>0) {
                    if (autorization) {
                        if (AuctionList_list.get(cut_position).status < 2) {
                            new AlertDialog.Builder(AuctionActivity.this)
                                    .setTitle("Перенести в Архив")
                                    .setMessage(AuctionList_list.get(cut_position).mainText + "\n" + AuctionList_list.get(cut_position).descriptionText)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AuctionAction(R.string.SetAuctionStatus, AuctionList_list.get(cut_position).ID);
                                        }
                                    }).create().show();
                        }
                        // Checked separately from the block above. That block needs status below 2
                        // and this one needs status 2, so at most one dialog opens per long press.
                        if (AuctionList_list.get(cut_position).status == 2 && useraction == 2) {
                            new AlertDialog.Builder(AuctionActivity.this)
                                    .setTitle(getResources().getString(R.string.delete))
                                    .setMessage(getResources().getString(R.string.msg_del) + "\n" + AuctionList_list.get(cut_position).mainText + "\n" + AuctionList_list.get(cut_position).descriptionText)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AuctionAction(R.string.DelAuction, AuctionList_list.get(cut_position).ID);
                                        }
                                    }).create().show();
                        }
                    }else {
                            Toast.makeText(AuctionActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                        }
                    }
                // Returning true consumes the long press, so the regular click handler does not
                // also fire.
                return true;
            }
        });

        // First load. The results arrive later in the callback, which also reveals the tab bar.
        FillDate();



        // Tab changes only refilter the list already in memory; they make no server call.
        t_zagolovok.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                UpdateShowCountry(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() )
        {
            // кнопка возврата на главный экран.
            case android.R.id.home:
                // The Up button closes this screen rather than starting another one.
                finish();
                return true;
            case R.id.aukrule:
                Intent ruleIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the address from the httpauk resource in whatever app handles ACTION_VIEW.
                ruleIntent.setData(Uri.parse(getResources().getString(R.string.httpauk)));
                startActivity(ruleIntent);
                 return true;

            // Creating a notice requires sign-in. The shared request code 12018 means a successful
            // submission reloads the list.
            case R.id.addannouncements:
                  if(autorization) {
                      Intent addIntent = new Intent(AuctionActivity.this, QueryAuctionActivity.class);
                      startActivityForResult(addIntent, 12018);
                  }else {
                Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                  }
                 return true;
            default:return super.onOptionsItemSelected(item);

        }
    }
    /**
     * Caches each row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolderCollection {
        TextView UpdateTime;
        TextView UpdateClosed;
        TextView tMainText;
        TextView tdescriptionText;
        ImageView type;
        TextView message_user;
        TextView tmessage_datecreate;
    }
    /**
     * Adapter over the filtered view: its count is the size of id_list, and each row resolves its
     * notice through id_list.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return id_list.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the row position itself, not a notice; code that needs the notice must go
            // through id_list.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderCollection holder;
            // Views are inflated and cached only for new rows. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_auction, null);
                holder = new ViewHolderCollection();
                holder.type = (ImageView) convertView.findViewById(R.id.iconstyle);
                holder.tMainText = (TextView) convertView.findViewById(R.id.tMainText);
                holder.tdescriptionText = (TextView) convertView.findViewById(R.id.tdescriptionText);
                holder.message_user = (TextView) convertView.findViewById(R.id.message_user);
                holder.UpdateTime =(TextView) convertView.findViewById(R.id.UpdateTime);
                holder.UpdateClosed =(TextView) convertView.findViewById(R.id.UpdateClosed);
                holder.tmessage_datecreate = (TextView)convertView.findViewById(R.id.message_datecreate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderCollection) convertView.getTag();
            }
            final Integer cut_position = id_list.get(position);
            // Status 0 shows "last message" text followed by the update time. Any other status
            // hides that line and shows the closed label instead.
            if(AuctionList_list.get(cut_position).status==0) {
                holder.UpdateTime.setText("Последнее сообщение: "+AuctionList_list.get(cut_position).lastMessage+DateFormat.format("(dd-MM-yyyy kk:mm)",  AuctionList_list.get(cut_position).updateTime));
                holder.UpdateTime.setVisibility(View.VISIBLE);
                holder.UpdateClosed.setVisibility(View.GONE);
            }else{
                holder.UpdateTime.setVisibility(View.GONE);
                holder.UpdateClosed.setVisibility(View.VISIBLE);
            }
            holder.tMainText.setText(AuctionList_list.get(cut_position).mainText);
            holder.tdescriptionText.setText(AuctionList_list.get(cut_position).descriptionText);
            // Type 0 hides the icon, and any other type shows it.
            if(AuctionList_list.get(cut_position).type==0) {
                holder.type.setVisibility(View.GONE);
            }else{holder.type.setVisibility(View.VISIBLE);}
            holder.message_user.setText(AuctionList_list.get(cut_position).messageUser);
            // A notice created more than 90 days ago is marked expired in red, and a createTime
            // left at 0 always counts as expired. The L suffixes keep the product in long:
            // 90*24*3600000 is 7,776,000,000 ms, which exceeds int's 2,147,483,647 and would
            // overflow in int arithmetic.
            if (AuctionList_list.get(cut_position).createTime<new Date().getTime()-90L*24L*3600000L ) {
                holder.tmessage_datecreate.setText("(Срок размещения истёк)");
                holder.tmessage_datecreate.setTextColor(getResources().getColor(R.color.RRED));
            }else{
                holder.tmessage_datecreate.setText(DateFormat.format("(dd-MM-yyyy kk:mm)", AuctionList_list.get(cut_position).createTime));
                holder.tmessage_datecreate.setTextColor(getResources().getColor(R.color.Black));
            }
            // The listener is set on every bind, so a recycled row always opens the profile of the
            // notice it currently shows.
            holder.message_user.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The profile screen receives the poster's name, photo and Uid as extras.
                    // Without sign-in only a toast is shown.
                    if(autorization) {
                        Intent intent = new Intent(AuctionActivity.this, UserProfile.class);
                        intent.putExtra("an.osintsev.allcoinrus.username",  AuctionList_list.get(cut_position).messageUser);
                        intent.putExtra("an.osintsev.allcoinrus.foto",  AuctionList_list.get(cut_position).messageFoto);
                        intent.putExtra("an.osintsev.allcoinrus.Uid",  AuctionList_list.get(cut_position).messageUid);
                        startActivity(intent);
                    }else {
                        Toast.makeText(AuctionActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                    }

                }
            });
            return convertView;
        }
    }

}

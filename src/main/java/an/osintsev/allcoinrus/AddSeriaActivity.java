/*
 * Lets the user view and edit a list of dated price entries for one item, each with a remark and a
 * quality grade chosen from a spinner. The list arrives as a single marker-delimited string in the
 * launching Intent, is parsed into seria_list, and is shown through the inner adapter. Each add,
 * edit or delete changes seria_list, rebuilds cur_seria from it, refreshes the list view, and
 * shows save_panel while cur_seria differs from the string received at launch. On OK the rebuilt
 * string and the received position are returned only if something changed.
 */
package an.osintsev.allcoinrus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * All edits run on the UI thread through click and long-click listeners. seria_list is the working
 * copy, and cur_seria is always rebuilt from it after each change, so the two stay in step.
 */
public class AddSeriaActivity extends AppCompatActivity {
    private LinearLayout save_panel;
    /**
     * Serialized form of seria_list. Records end with "#@#" and fields end with "!@!". It is
     * reassigned by List_to_CurSeria after every edit.
     */
    private String cur_seria = "";
    private String nametilt;
    /**
     * The string received at launch, kept unchanged. Comparing cur_seria with it decides both
     * save_panel visibility and whether OK returns a result.
     */
    private String my_seria = "";
    FloatingActionButton fabAdd;
    Integer check_pos = 0;
    private ListView Myview;
    private myAdapter mAdapter;
    /**
     * Index received from the caller and passed back unchanged with the result. Inside
     * myAdapter.getView the parameter of the same name hides it.
     */
    private Integer position = -1;
    private ArrayList<SeriaList> seria_list = new ArrayList<SeriaList>();

    /**
     * Parses cur_seria into seria_list, replacing its contents. For example
     * "d1!@!5!@!a|?!|b!@!3!@!#@#" gives one entry with date "d1", price "5", remark "a\nb" and
     * img_q 3. An empty string leaves the list empty.
     */
    private void CurSeria_to_List() {

        seria_list.clear();
        if(cur_seria.length()>0) {
            SeriaList seria_elements = null;
            // String.split drops trailing empty strings, so the "#@#" written after the last
            // record adds no empty entry.
            String[] records = cur_seria.split("#@#");

            for (int i=0;i<records.length;i++){
                // Only the first four fields are read and any extra ones are ignored. A record
                // with fewer fields leaves the remaining members of the new SeriaList as they were
                // initialised.
                String[]fields = records[i].split("!@!");
                seria_elements= new SeriaList();
                for (int y = 0; y < fields.length; y++){
                    if(y==0){seria_elements.date = fields[y];}
                    if(y==1){seria_elements.price = fields[y];}
                    // Restores the line breaks that List_to_CurSeria encoded as "|?!|".
                    if(y==2){seria_elements.remark = fields[y].replace("|?!|","\n");}
                    if(y==3){
                        // A grade that is not a number falls back to 0, the first spinner item.
                        try{seria_elements.img_q = Integer.parseInt(fields[y]);}
                        catch (Throwable t) {seria_elements.img_q = 0;}
                    }
                }
                // Each record yields one entry, even one whose fields are all empty.
                seria_list.add(seria_elements);
            }

        }
    }

    /**
     * Inverse of CurSeria_to_List. It writes each entry as date, price, remark and img_q, each
     * followed by "!@!", then closes the record with "#@#". A list with no entries gives "".
     */
    private void List_to_CurSeria() {

        cur_seria = "";
        for(int i = 0; i< seria_list.size(); i++){
            cur_seria += seria_list.get(i).date + "!@!";
            cur_seria += seria_list.get(i).price + "!@!";
            // Line breaks in the remark are replaced by "|?!|" so that a remark stays inside a
            // single record.
            cur_seria += seria_list.get(i).remark.replace("\n", "|?!|") + "!@!";
            // img_q is always written as a number, so the last field is never empty and the split
            // in CurSeria_to_List keeps all four fields.
            cur_seria += seria_list.get(i).img_q  + "!@!";

            cur_seria += "#@#";
        }

    }

    /**
     * Called after every change to seria_list so that the ListView rebinds its rows. The null
     * check covers calls made before onCreate creates the adapter.
     */
    private synchronized void notifyData() {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * A field is rejected when it contains one of the marker strings anywhere, including the
     * R.string.delimeter resource. Empty fields pass. Once one field fails, the later ones are not
     * checked.
     */
    boolean CheckText(String date, String price, String remark) {
        boolean result =true;

        // These are the same markers used by the serializer, so text that passes this check cannot
        // split or merge records when the list is parsed again.
        if(date.contains("!@!")||date.contains("#@#")||date.contains("|?!|")||date.contains(getString(R.string.delimeter))||date.contains("(%*)")){result = false;}
        if(result==true) {
            if (price.contains("!@!") || price.contains("#@#") || price.contains("|?!|") || price.contains(getString(R.string.delimeter))|| price.contains("(%*)")) {result = false;}
        }
        if(result==true) {
            if (remark.contains("!@!") || remark.contains("#@#") || remark.contains("|?!|") || remark.contains(getString(R.string.delimeter))|| remark.contains("(%*)")) {result = false;}
        }
        return result;
    }

    /**
     * Handles the cancel and OK buttons. Cancel, and OK with nothing changed, both close without
     * calling setResult, so the caller receives no data.
     */
    public void button_Click(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.com_cancel:
                finish();
                break;
            case R.id.com_ok:
                // The check is on the serialized strings. An add followed by deleting the same
                // entry counts as unchanged when the rebuilt string equals the received one.
                if (cur_seria.equals(my_seria)){finish();}
                else{
                    intent.putExtra("an.osintsev.allcoinrus.my_list", cur_seria);
                    intent.putExtra("an.osintsev.allcoinrus.position", position);
                    // The caller receives the new list string under "my_list" and the unchanged
                    // position, with result code 11034.
                    setResult(11034, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Reads the Intent extras, sets up the action bar and the add button, then parses the list and
     * attaches the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seria);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        save_panel = (LinearLayout) findViewById(R.id.save_panel);
        // Hidden at start because nothing has been edited yet. The edit handlers show it whenever
        // cur_seria differs from my_seria.
        save_panel.setVisibility(View.GONE);

        position = getIntent().getIntExtra("an.osintsev.allcoinrus.position",-1);
        cur_seria = getIntent().getStringExtra("an.osintsev.allcoinrus.list");
        // The baseline copy is taken before any parsing or editing.
        my_seria = cur_seria;
        nametilt = getIntent().getStringExtra("an.osintsev.allcoinrus.name_monet");

        this.setTitle(nametilt);

        // Floating add button anchored to the bottom-right corner, with margins of 16 on the right
        // and 48 at the bottom.
        fabAdd = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.badd))
                .withButtonColor(getResources().getColor(R.color.White))
                .withGravity(Gravity.BOTTOM|Gravity.RIGHT )
                .withMargins(0, 0, 16, 48)
                .create();

        // Opens a non-cancelable dialog for a new entry. Only the close icon, the cancel button,
        // or an OK that passes validation dismisses it.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AddSeriaActivity.this, R.style.MyAlertDialog);
                alertDialogBuilder.setCancelable(false);
                LayoutInflater li = LayoutInflater.from(AddSeriaActivity.this);
                View promptsView = li.inflate(R.layout.alert_seria, null);
                alertDialogBuilder.setView(promptsView);
                final Dialog dialogCreate = alertDialogBuilder.create();
                final EditText editdate = (EditText) promptsView.findViewById(R.id.editdate);
                final EditText editprice = (EditText) promptsView.findViewById(R.id.editprice);
                final EditText editremark = (EditText) promptsView.findViewById(R.id.editremark);
                final Spinner sQ = (Spinner) promptsView.findViewById(R.id.spinQ);
                // Spinner items come from R.array.monet_quality, and the selected index becomes
                // img_q. The adapter's switch draws a picture only for indices 0 to 8.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(AddSeriaActivity.this, R.array.monet_quality, R.layout.myspinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sQ.setAdapter(adapter);
                ImageView dialog_closed = (ImageView) promptsView.findViewById(R.id.closed);
                dialog_closed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogCreate != null) {
                            dialogCreate.dismiss();
                        }
                    }
                });
                Button dialog_cancel = (Button) promptsView.findViewById(R.id.butCancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogCreate != null) {
                            dialogCreate.dismiss();
                        }
                    }
                });

                Button dialog_ok = (Button) promptsView.findViewById(R.id.butOk);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // If validation fails, a toast is shown and the dialog stays open with the
                        // text the user typed.
                        if (CheckText(editdate.getText().toString(), editprice.getText().toString(), editremark.getText().toString())) {
                            SeriaList seria_elements = new SeriaList();

                            seria_elements.date = editdate.getText().toString();
                            seria_elements.price = editprice.getText().toString();
                            seria_elements.remark = editremark.getText().toString();
                            seria_elements.img_q = sQ.getSelectedItemPosition();

                            // The new entry is appended, so it appears at the bottom of the list.
                            seria_list.add(seria_elements);

                            // Rebuild first, then refresh, then compare. The visibility check
                            // needs the new cur_seria.
                            List_to_CurSeria();
                            notifyData();
                            if (!cur_seria.equals(my_seria)) {
                                save_panel.setVisibility(View.VISIBLE);
                            } else {
                                save_panel.setVisibility(View.GONE);
                            }

                            if (dialogCreate != null) {
                                dialogCreate.dismiss();
                            }
                        } else {
                            Toast.makeText(AddSeriaActivity.this, getResources().getString(R.string.msg_no_support_sumvol), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                dialogCreate.show();
            }
        });
        // Parsing has to finish before the adapter is attached, because getCount reads seria_list
        // directly.
        CurSeria_to_List();
        Myview = (ListView) findViewById(R.id.list_seria);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);

    }


    /**
     * The action-bar home button behaves like Back. The activity closes without setResult, so
     * unsaved changes are dropped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolderSeria {
        LinearLayout liner_main_seria;
        TextView date_seria;
        TextView price_seria;
        TextView coment_seria;
        ImageView img_seria;
    }

    /**
     * Shows seria_list directly, one row per entry. The row count is read live from the list, so
     * notifyData is enough after any change.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return seria_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not the SeriaList entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderSeria holder = null;

            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_seria, null);
                holder = new ViewHolderSeria();
                holder.date_seria = (TextView) convertView.findViewById(R.id.date_seria);
                holder.price_seria = (TextView) convertView.findViewById(R.id.price_seria);
                holder.coment_seria = (TextView) convertView.findViewById(R.id.coment_seria);
                holder.img_seria = (ImageView) convertView.findViewById(R.id.img_seria);
                holder.liner_main_seria = (LinearLayout) convertView.findViewById(R.id.liner_main_seria);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderSeria) convertView.getTag();
            }

            int img_id = seria_list.get(position).img_q;

            // Maps the stored grade index to its drawable. A value outside 0 to 8 matches no case,
            // so nothing is set here.
            switch (img_id) {
                case 0: {
                    holder.img_seria.setImageResource(R.drawable.q_zero);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    holder.img_seria.setImageResource(R.drawable.q_g);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    holder.img_seria.setImageResource(R.drawable.q_vg);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    holder.img_seria.setImageResource(R.drawable.q_f);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    holder.img_seria.setImageResource(R.drawable.q_vf);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    holder.img_seria.setImageResource(R.drawable.q_xf);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 6: {
                    holder.img_seria.setImageResource(R.drawable.q_unc);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: {
                    holder.img_seria.setImageResource(R.drawable.q_proof);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
                case 8: {
                    holder.img_seria.setImageResource(R.drawable.q_copy);
                    holder.img_seria.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // The remark is shown with the real line breaks restored during parsing.
            holder.date_seria.setText(seria_list.get(position).date);
            holder.price_seria.setText(seria_list.get(position).price);
            holder.coment_seria.setText(seria_list.get(position).remark);
            // A new listener is set on every bind and replaces the old one. It captures this
            // bind's position, so a recycled row always acts on the entry it currently shows. Long
            // press opens a non-cancelable menu with delete and edit.
            holder.liner_main_seria.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilderTab = new androidx.appcompat.app.AlertDialog.Builder(AddSeriaActivity.this, R.style.MyAlertDialog);
                    alertDialogBuilderTab.setCancelable(false);
                    LayoutInflater liTab = LayoutInflater.from(AddSeriaActivity.this);
                    View promptsViewTab = liTab.inflate(R.layout.alert_edite, null);
                    alertDialogBuilderTab.setView(promptsViewTab);
                    final Dialog dialogTab = alertDialogBuilderTab.create();
                    ImageView closed = (ImageView) promptsViewTab.findViewById(R.id.closed);
                    closed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialogTab != null) {
                                dialogTab.dismiss();
                            }
                        }
                    });
                    Button b_cancel = (Button) promptsViewTab.findViewById(R.id.b_cancel);
                    b_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (dialogTab != null) {
                                dialogTab.dismiss();
                            }
                        }
                    });

                    Button b_delete = (Button) promptsViewTab.findViewById(R.id.b_delete);
                    b_delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Removes the entry at the captured index, then rebuilds, refreshes
                            // and re-checks the panel in the same order as adding. The refresh
                            // rebinds every row with its new index.
                            seria_list.remove(position);
                            List_to_CurSeria();
                            notifyData();
                            if (!cur_seria.equals(my_seria)) {
                                save_panel.setVisibility(View.VISIBLE);
                            } else {
                                save_panel.setVisibility(View.GONE);
                            }

                            if (dialogTab != null) {
                                dialogTab.dismiss();
                            }
                        }
                    });

                    Button b_edite = (Button) promptsViewTab.findViewById(R.id.b_edite);
                    b_edite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The menu closes before the edit dialog opens, so only one dialog is
                            // on screen.
                            if (dialogTab != null) {
                                dialogTab.dismiss();
                            }

                            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AddSeriaActivity.this, R.style.MyAlertDialog);
                            alertDialogBuilder.setCancelable(false);
                            LayoutInflater li = LayoutInflater.from(AddSeriaActivity.this);
                            View promptsView = li.inflate(R.layout.alert_seria, null);
                            alertDialogBuilder.setView(promptsView);
                            final Dialog dialogCreate = alertDialogBuilder.create();
                            final EditText editdate = (EditText) promptsView.findViewById(R.id.editdate);
                            final EditText editprice = (EditText) promptsView.findViewById(R.id.editprice);
                            final EditText editremark = (EditText) promptsView.findViewById(R.id.editremark);
                            final Spinner sQ = (Spinner) promptsView.findViewById(R.id.spinQ);
                            // Pre-fills the fields from the entry. The remark already contains
                            // real line breaks, not the "|?!|" marker.
                            editdate.setText(seria_list.get(position).date);
                            editprice.setText(seria_list.get(position).price);
                            editremark.setText(seria_list.get(position).remark);

                            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(AddSeriaActivity.this, R.array.monet_quality, R.layout.myspinner_item);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sQ.setAdapter(adapter);
                            // preselect the stored quality of the edited entry
                            int cur_q = seria_list.get(position).img_q;
                            if (cur_q >= 0 && cur_q < adapter.getCount()) {
                                sQ.setSelection(cur_q);
                            }
                            ImageView dialog_closed = (ImageView) promptsView.findViewById(R.id.closed);
                            dialog_closed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogCreate != null) {
                                        dialogCreate.dismiss();
                                    }
                                }
                            });
                            Button dialog_cancel = (Button) promptsView.findViewById(R.id.butCancel);
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogCreate != null) {
                                        dialogCreate.dismiss();
                                    }
                                }
                            });

                            Button dialog_ok = (Button) promptsView.findViewById(R.id.butOk);
                            dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Passes the same marker check as adding. If it fails, a toast
                                    // is shown and the dialog stays open with the edits.
                                    if (CheckText(editdate.getText().toString(), editprice.getText().toString(), editremark.getText().toString())) {
                                        // Changes the existing SeriaList in place at the captured
                                        // index instead of replacing it.
                                        seria_list.get(position).date = editdate.getText().toString();
                                        seria_list.get(position).price = editprice.getText().toString();
                                        seria_list.get(position).remark = editremark.getText().toString();
                                        seria_list.get(position).img_q = sQ.getSelectedItemPosition();

                                        List_to_CurSeria();
                                        notifyData();
                                        if (!cur_seria.equals(my_seria)) {
                                            save_panel.setVisibility(View.VISIBLE);
                                        } else {
                                            save_panel.setVisibility(View.GONE);
                                        }

                                        if (dialogCreate != null) {
                                            dialogCreate.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(AddSeriaActivity.this, getResources().getString(R.string.msg_no_support_sumvol), Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                            // The edit dialog uses the same alert_seria layout as adding, so the
                            // OK handler reads the same fields.
                            dialogCreate.show();

                        }
                    });
                    dialogTab.show();


                    return true;
                }
            });

            return convertView;
        }
    }
}

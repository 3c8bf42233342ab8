/*
 * Turns a list of rows into a RecyclerView of coin cards mixed with native ad cards. Each row is a
 * pair: its first value is the view type (0 for a coin, anything else for an ad) and its second is
 * an index into the coin list, or for ads it picks one of two ads. onCreateViewHolder inflates a
 * coin layout or the ad layout. onBindViewHolder fills a coin card from its MonetList entry, the
 * have/want/buy id lists and the display flags, with GetPrice working out the price text, or binds
 * an ad and shows a spinner while none is loaded. Clicks on coin cards share one 500 ms debounce
 * and go to the ItemClickListener with the adapter position.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds two holder types in one adapter, so the base RecyclerView.ViewHolder is the generic type,
 * and each bind casts to the subclass that matches the row's view type.
 */
public class MonetRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One entry per visible row, as (view type, index). For a coin row the index points into
     * MonetList_list, so rows can be filtered or reordered without touching the coin list. For an
     * ad row -1 selects nativeView1 and any other value selects nativeView2. The constructor
     * replaces the empty initial list.
     */
    private List<Pair<Integer,Integer>> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Coin entries indexed by the second value of each coin row in mData; read on every bind and
     * never changed here.
     */
    private ArrayList<MonetList> MonetList_list;
    private ItemClickListener mClickListener;
    private Context ctx;
    /**
     * Lists of idlist values marking coins as had, wanted or to buy. Each bind checks membership
     * with indexOf, which is a linear scan per coin card.
     */
    private ArrayList<Integer> id_have = new ArrayList<>();
    private ArrayList<Integer> id_want = new ArrayList<>();
    private ArrayList<Integer> id_buy = new ArrayList<>();
    /**
     * Null until an ad is loaded. While it is null the matching ad row shows the loading animation
     * instead of an ad.
     */
    private NativeAd nativeView1 = null;
    private NativeAd nativeView2 = null;
    /**
     * Time in milliseconds of the last click that was passed on. ViewHolderMonet is an inner
     * class, so every coin holder reads and writes this one adapter field, and the debounce covers
     * the whole list, not each row alone.
     */
    private long button_pressed = 0;
    boolean b_priceedite = true;
    boolean b_showraznovid = true;
    boolean mozg = false;
    boolean mega_mozg = false;
    /**
     * Picks between two coin layouts in onCreateViewHolder and, in onBindViewHolder, between the
     * full and the mini versions of the variety icons, so both choices always match.
     */
    boolean b_typelist = true;
    boolean showdollar = true;
    boolean showprice = true;
    boolean b_dvor = true;
    boolean b_quality = true;
    boolean b_error = true;
    boolean b_rar = true;
    boolean b_color = true;
    boolean b_comment = true;
    boolean b_proxod = true;
    boolean b_list = true;
    /**
     * Compared with 9, 3 and 4 in onBindViewHolder and GetPrice to choose icon lists and the
     * pricing rules.
     */
    private int id_general;
    /**
     * GetPrice uses the first pricing table when this is 80 or more, and the second table
     * otherwise.
     */
    private int id_subgeneral;

    // data is passed into the constructor
    MonetRecycler(Context context, ArrayList<MonetList> data, Context CTX, List<Pair<Integer,Integer>> rows,
                  NativeAd nativeView_one, NativeAd nativeView_two, ArrayList<Integer> id_hav,
                  ArrayList<Integer> id_wan, ArrayList<Integer> id_buy_one,
                  boolean priceedite, boolean showraznovid, int id_gen, boolean mozg, boolean mega, boolean typelist,
                  boolean showdoll, boolean show_price, boolean dvor, boolean quality, boolean error, boolean b_rar,
                  boolean color, boolean comment, int id_subgen, boolean proxod, boolean blist) {
        // The inflater comes from the first context, while assets, strings, colours and toasts all
        // use ctx (the CTX argument).
        this.mInflater = LayoutInflater.from(context);
        // The lists and ads passed in are stored by reference, not copied, so changes the caller
        // makes to them later show up the next time a row is bound.
        this.MonetList_list = data;
        ctx = CTX;
        mData = rows;
        nativeView1 = nativeView_one;
        nativeView2 = nativeView_two;
        id_have = id_hav;
        id_want = id_wan;
        id_buy = id_buy_one;
        b_priceedite = priceedite;
        b_showraznovid = showraznovid;
        id_general = id_gen;
        this.mozg = mozg;
        mega_mozg = mega;
        b_typelist = typelist;
        showdollar = showdoll;
        showprice = show_price;
        b_dvor = dvor;
        b_quality = quality;
        b_error = error;
        this.b_rar = b_rar;
        b_color = color;
        b_comment = comment;
        id_subgeneral = id_subgen;
        b_proxod = proxod;
        b_list = blist;
    }

    /**
     * Caches the views of one coin card and acts as the click listener for its clickable parts.
     */
    public class ViewHolderMonet extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ipen, image, imageByi, imageList, iquality, icomment, imageRaznovid, iconproxod;
        TextView nmonet, nmon, myear, mdvor, pri, have, want, buy;

        /**
         * Looks up every view once, so binding a recycled holder does no findViewById calls.
         */
        ViewHolderMonet(View itemView) {
            super(itemView);

            ipen = itemView.findViewById(R.id.iconPensil);
            image = itemView.findViewById(R.id.iconmonet);
            imageByi = itemView.findViewById(R.id.iconbuy);
            imageList = itemView.findViewById(R.id.listcoins);
            iquality = itemView.findViewById(R.id.iconQuality);
            icomment = itemView.findViewById(R.id.comment);
            imageRaznovid = itemView.findViewById(R.id.iconraznovid);
            iconproxod = itemView.findViewById(R.id.iconproxod);
            nmonet = itemView.findViewById(R.id.namemonet);
            nmon = itemView.findViewById(R.id.nmonet);
            myear = itemView.findViewById(R.id.myear);
            mdvor = itemView.findViewById(R.id.namedvor);
            pri = itemView.findViewById(R.id.price);
            have = itemView.findViewById(R.id.have);
            want = itemView.findViewById(R.id.want);
            buy = itemView.findViewById(R.id.buy);

            // Nine views share this one listener. The listener gets the clicked view itself, so it
            // can tell the coin image, pencil, count and icons apart. Name, year, mint, price and
            // the have/want/buy labels are not clickable.
            image.setOnClickListener(this);
            ipen.setOnClickListener(this);
            imageRaznovid.setOnClickListener(this);
            iconproxod.setOnClickListener(this);
            iquality.setOnClickListener(this);
            nmon.setOnClickListener(this);
            icomment.setOnClickListener(this);
            imageByi.setOnClickListener(this);
            imageList.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Drops clicks that come within 500 ms of the last one passed on. With button_pressed
            // 0 the first click always passes. A click at 1000 sets the field to 1000, a click at
            // 1400 fails because 1500 is not less than 1400, and a click at 1501 passes. The time
            // is updated even when no listener is set.
            if ( (button_pressed + 500) < System.currentTimeMillis() ) {
                button_pressed = System.currentTimeMillis();
                // The position is the index into mData, not into MonetList_list, and RecyclerView
                // gives NO_POSITION (-1) when the holder is not bound to an adapter position.
                if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());
            }
        }

    }

    /**
     * Holds the views of one ad card. The NativeAdViewBinder field is left empty here and is built
     * during each bind, when an ad is available.
     */
    public class ViewHolderAds extends RecyclerView.ViewHolder {

        NativeAdView nativeBannerView;
        LottieAnimationView progressBarAds;
        TextView age;
        TextView body;
        Button call_to_action;
        TextView domain;
        ImageView favicon;
        ImageView feedback;
        ImageView icon;
        MediaView media;
        TextView price;
        MyRatingView rating;
        TextView review_count;
        TextView sponsored;
        TextView title;
        TextView warning;
        NativeAdViewBinder nativeAdViewBinder;

        ViewHolderAds(View itemView) {
            super(itemView);

            // The price lookup uses the same id as the coin card's price text, but it is found in
            // the ad layout, so it refers to a different view.
            nativeBannerView = itemView.findViewById(R.id.native_ad_container);
            progressBarAds = itemView.findViewById(R.id.progressBarAds);
            age = itemView.findViewById(R.id.age);
            body = itemView.findViewById(R.id.body);
            call_to_action = itemView.findViewById(R.id.call_to_action);
            domain = itemView.findViewById(R.id.domain);
            favicon = itemView.findViewById(R.id.favicon);
            feedback = itemView.findViewById(R.id.feedback);
            icon = itemView.findViewById(R.id.icon);
            media = itemView.findViewById(R.id.media);
            price = itemView.findViewById(R.id.price);
            rating = itemView.findViewById(R.id.rating);
            review_count = itemView.findViewById(R.id.review_count);
            sponsored = itemView.findViewById(R.id.sponsored);
            title = itemView.findViewById(R.id.title);
            warning = itemView.findViewById(R.id.warning);

        }

    }

    /**
     * Loads the coin picture from the app assets, named by the entry's s_pic_revers plus ".gif".
     * On any error it shows a long toast with the error text and returns null, so setImageDrawable
     * clears the image instead of leaving the picture of a recycled row.
     */
    private Drawable GetImageDrawable(int id_c) {
        InputStream is;
        Drawable image = null;
        try {
            is = ctx.getAssets().open(MonetList_list.get(id_c).s_pic_revers + ".gif");
            image = Drawable.createFromStream(is, null);
            is.close();
        } catch (Throwable e) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.errorasset) + e.toString(), Toast.LENGTH_LONG).show();
        }
        return image;
    }

    /**
     * Works out the price text for a coin. An empty base price gives null. A non-empty user price
     * (s_myprice) is returned as it is. Otherwise the base price is scaled by a factor for the
     * quality code 1 to 8 (see the case labels), and the numbers are truncated to whole values.
     * Any result of "0" is replaced by the R.string.nom text. pri must be a decimal integer, or
     * Integer.parseInt throws out of the bind. The id argument is not read here.
     */
    private String GetPrice(String pri, int quality, int id, int number, int nominal) {
        String price;
        float o;
        if ( pri.equals("")) return null;
        if ( !MonetList_list.get(number).s_myprice.equals("") )
            return MonetList_list.get(number).s_myprice;
        if ( id_subgeneral >= 80 ) { //для Российских монет свой коэф.
            // In this branch only quality 0, 6 or 7 keeps the base price. Quality 8 gives the copy
            // text, and every other quality gives "0", which later becomes the nom text.
            if ( (id_general == 9) && (Integer.parseInt(pri) < 100) ) { //разменка
                switch (quality) {
                    case 0:
                    case 6: //unc
                    case 7: //proof
                        price = pri;
                        break;
                    case 8: //copy
                        price = ctx.getResources().getString(R.string.copy);
                        break;
                    default:
                        price = "0";
                }
            } else
                switch (quality) {
                    case 1: //Good
                        // The price is cut to a share by grade: 6%, 12%, 25%, 50% or 75%. If the
                        // result is below nominal/100 (integer division), it becomes "0". Example:
                        // pri "400", Fine, nominal 500 gives o = 100, which is not below 5, so
                        // "100". Example: pri "50", Good, nominal 1000 gives o = 3 < 10, so "0".
                        // Quality 0, 6, 7 and any other code keep the full base price.
                        o = (float) (Integer.parseInt(pri) * 0.06);
                        if (o < (nominal / 100)) price = "0";
                        else price = Integer.toString((int) o);
                        break;
                    case 2: //Very Good
                        o = (float) (Integer.parseInt(pri) * 0.12);
                        if (o < (nominal / 100)) price = "0";
                        else price = Integer.toString((int) o);
                        break;
                    case 3: //Fine
                        o = (float) (Integer.parseInt(pri) * 0.25);
                        if (o < (nominal / 100)) price = "0";
                        else price = Integer.toString((int) o);
                        break;
                    case 4: //Very Fine
                        o = (float) (Integer.parseInt(pri) * 0.5);
                        if (o < (nominal / 100)) price = "0";
                        else price = Integer.toString((int) o);
                        break;
                    case 5: //Xtra Fine
                        o = (float) (Integer.parseInt(pri) * 0.75);
                        if (o < (nominal / 100)) price = "0";
                        else price = Integer.toString((int) o);
                        break;
                    case 8: //copy
                        price = ctx.getResources().getString(R.string.copy);
                        break;
                    default:
                        price = pri;
                }
        } else //не рос. монеты
            if (quality == 8) { // copy
                price = ctx.getResources().getString(R.string.copy);
            } else
                switch (quality) {
                    case 1: //Good
                        price = Integer.toString((int) (Integer.parseInt(pri) * 0.12));
                        break;
                    case 2: //Very Good
                        price = Integer.toString((int) (Integer.parseInt(pri) * 0.25));
                        break;
                    case 3: //Fine
                        price = Integer.toString((int) (Integer.parseInt(pri) * 0.5));
                        break;
                    case 5: //Xtra Fine
                        price = Integer.toString((int) (Integer.parseInt(pri) * 1.3));
                        break;
                    case 6: //unc
                        price = Integer.toString(Integer.parseInt(pri) * 2);
                        break;
                    case 7: //proof
                        price = Integer.toString(Integer.parseInt(pri) * 2);
                        break;
                    default:
                        price = pri;
                }
        // Catches every zero result, including a base price of "0" kept by the default cases, and
        // shows the nom text in its place.
        if ( price.equals("0") ) return ctx.getResources().getString(R.string.nom);
        return price;
    }

    /**
     * Lets an ad that finishes loading after the adapter was made replace the placeholder. Neither
     * setter calls notify, so an ad row shows the new ad only the next time it is bound.
     */
    public void SetNative1(NativeAd mNativeAd) {
        nativeView1 = mNativeAd;
    }

    public void SetNative2(NativeAd mNativeAd) {
        nativeView2 = mNativeAd;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts coin rows and ad rows together, because both live in mData.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first value of the pair is the view type: 0 makes a coin holder and any other value
        // makes an ad holder in onCreateViewHolder.
        return mData.get(position).first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's own view type for the casts below, so each cast matches the holder
        // built in onCreateViewHolder.
        int type = holder.getItemViewType();

        switch (type) {
            case 0: //Monets
                // Every visibility and image set below has an else or a default, so a recycled
                // holder never keeps the state of the coin it showed before.
                int number = mData.get(position).second;
                // The edit pencil is hidden for rarities (raritet 2) and whenever price editing is
                // turned off.
                if (((MonetList_list.get(number).raritet == 2) || (!b_priceedite)))
                    ((ViewHolderMonet) holder).ipen.setVisibility(View.GONE);
                else
                    ((ViewHolderMonet) holder).ipen.setVisibility(View.VISIBLE);

                // The icon shows only when the option is on and the coin's idlist is in the static
                // list MyCode.id_list_proxod.
                if (b_proxod)
                    if (MyCode.id_list_proxod.indexOf(MonetList_list.get(number).idlist) != -1)
                        ((ViewHolderMonet) holder).iconproxod.setVisibility(View.VISIBLE);
                    else
                        ((ViewHolderMonet) holder).iconproxod.setVisibility(View.GONE);
                else
                    ((ViewHolderMonet) holder).iconproxod.setVisibility(View.GONE);

                // When id_general is 9, the variety icon depends only on MyCode.idrf. Otherwise it
                // depends on MyCode.idraznovid, and the red and lock versions also come into play.
                if (id_general == 9) {
                    if (MyCode.idrf.indexOf(MonetList_list.get(number).idlist) != -1) {
                        if (b_showraznovid) {
                            ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.VISIBLE);
                            if (b_typelist)
                                ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid);
                            else
                                ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid_mini);
                        } else
                            ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.GONE);
                    } else ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.GONE);
                } else {
                    // In mega_mozg mode, coins also listed in MyCode.idred get the red icon, and
                    // other coins get the plain icon.
                    if (MyCode.idraznovid.indexOf(MonetList_list.get(number).idlist) != -1) {
                        if (b_showraznovid) {
                            if (mega_mozg) {
                                if (MyCode.idred.indexOf(MonetList_list.get(number).idlist) != -1) {
                                    if (b_typelist)
                                        ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.red_raznovid);
                                    else
                                        ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.red_raznovid_mini);
                                } else {
                                    if (b_typelist)
                                        ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid);
                                    else
                                        ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid_mini);
                                }
                            } else {
                                if (b_typelist)
                                    ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid);
                                else
                                    ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid_mini);
                            }
                            ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.VISIBLE);
                        } else
                            ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.GONE);
                        // This runs after the icon chosen above and replaces it with the lock
                        // version when mega_mozg is off and id_general is 3 or 4. Moving it
                        // earlier would let the plain icon win. It changes only the image, so a
                        // hidden icon stays hidden.
                        if (mega_mozg == false)
                            if ((id_general == 3) || (id_general == 4)) {
                                if (b_typelist)
                                    ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid_zamok);
                                else
                                    ((ViewHolderMonet) holder).imageRaznovid.setImageResource(R.drawable.raznovid_mini_zamok);
                            }
                    } else ((ViewHolderMonet) holder).imageRaznovid.setVisibility(View.GONE);
                }
                // INVISIBLE instead of GONE keeps the buy icon's space, so the other views in the
                // row do not shift when the option is off.
                if (showdollar) ((ViewHolderMonet) holder).imageByi.setVisibility(View.VISIBLE);
                else ((ViewHolderMonet) holder).imageByi.setVisibility(View.INVISIBLE);
                if (b_list) ((ViewHolderMonet) holder).imageList.setVisibility(View.VISIBLE);
                else ((ViewHolderMonet) holder).imageList.setVisibility(View.GONE);
                // A null list and an empty list both show the list_wb icon, and only a non-empty
                // list shows the filled one. Checking for null first keeps equals from being
                // called on null. The comment icon below follows the same rule.
                if (MonetList_list.get(number).list == null)
                    ((ViewHolderMonet) holder).imageList.setImageResource(R.drawable.list_wb);
                else if (!MonetList_list.get(number).list.equals(""))
                    ((ViewHolderMonet) holder).imageList.setImageResource(R.drawable.list);
                else ((ViewHolderMonet) holder).imageList.setImageResource(R.drawable.list_wb);
                if (MonetList_list.get(number).s_comment == null)
                    ((ViewHolderMonet) holder).icomment.setImageResource(R.drawable.notepad_wb);
                else if (!MonetList_list.get(number).s_comment.equals(""))
                    ((ViewHolderMonet) holder).icomment.setImageResource(R.drawable.notepad);
                else ((ViewHolderMonet) holder).icomment.setImageResource(R.drawable.notepad_wb);
                // Each label is shown only when the coin's idlist is in the matching id list.
                if (id_have.indexOf(MonetList_list.get(number).idlist) != -1)
                    ((ViewHolderMonet) holder).have.setVisibility(View.VISIBLE);
                else
                    ((ViewHolderMonet) holder).have.setVisibility(View.GONE);
                if (id_want.indexOf(MonetList_list.get(number).idlist) != -1)
                    ((ViewHolderMonet) holder).want.setVisibility(View.VISIBLE);
                else
                    ((ViewHolderMonet) holder).want.setVisibility(View.GONE);
                if (id_buy.indexOf(MonetList_list.get(number).idlist) != -1)
                    ((ViewHolderMonet) holder).buy.setVisibility(View.VISIBLE);
                else
                    ((ViewHolderMonet) holder).buy.setVisibility(View.GONE);
                if (b_comment) ((ViewHolderMonet) holder).icomment.setVisibility(View.VISIBLE);
                else ((ViewHolderMonet) holder).icomment.setVisibility(View.GONE);
                // Maps quality codes 1 to 8 to grade icons. Any other code, including 0, gets
                // q_zero.
                switch (MonetList_list.get(number).nquality) {
                    case 1:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_g);
                        break;
                    case 2:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_vg);
                        break;
                    case 3:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_f);
                        break;
                    case 4:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_vf);
                        break;
                    case 5:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_xf);
                        break;
                    case 6:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_unc);
                        break;
                    case 7:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_proof);
                        break;
                    case 8:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_copy);
                        break;
                    default:
                        ((ViewHolderMonet) holder).iquality.setImageResource(R.drawable.q_zero);
                }
                // The grade icon shows only when the option is on and at least one coin is owned.
                // INVISIBLE keeps its space in the layout.
                if ((b_quality) && (MonetList_list.get(number).nnmonet > 0))
                    ((ViewHolderMonet) holder).iquality.setVisibility(View.VISIBLE);
                else ((ViewHolderMonet) holder).iquality.setVisibility(View.INVISIBLE);
                ((ViewHolderMonet) holder).image.setImageDrawable(GetImageDrawable(number));
                ((ViewHolderMonet) holder).nmonet.setText(MonetList_list.get(number).namelist);
                ((ViewHolderMonet) holder).myear.setText(MonetList_list.get(number).year);
                // A null mint is shown as an empty string, so a recycled holder does not keep the
                // previous coin's mint.
                if (MonetList_list.get(number).dvor != null)
                    ((ViewHolderMonet) holder).mdvor.setText(MonetList_list.get(number).dvor);
                else ((ViewHolderMonet) holder).mdvor.setText("");
                ((ViewHolderMonet) holder).nmon.setText(Integer.toString(MonetList_list.get(number).nnmonet));
                // The three checks are mutually exclusive, so exactly one background is set: more
                // than one coin, none (or a negative count), or exactly one.
                if (MonetList_list.get(number).nnmonet > 1)
                    ((ViewHolderMonet) holder).nmon.setBackgroundResource(R.drawable.buttonedit1);
                if (MonetList_list.get(number).nnmonet < 1)
                    ((ViewHolderMonet) holder).nmon.setBackgroundResource(R.drawable.buttonedit2);
                if (MonetList_list.get(number).nnmonet == 1)
                    ((ViewHolderMonet) holder).nmon.setBackgroundResource(R.drawable.buttonedit0);
                // Rarity picks the frame behind the coin picture and how the price is shown.
                // Rarity 1 and the default use GetPrice. Rarity 2 shows fixed text: the copy text
                // for quality 8, otherwise the rarity text in the raritet2 colour.
                switch (MonetList_list.get(number).raritet) {
                    case 1:
                        ((ViewHolderMonet) holder).image.setBackgroundResource(R.drawable.image2);
                        ((ViewHolderMonet) holder).pri.setText(ctx.getResources().getString(R.string.price2) + " " + GetPrice(MonetList_list.get(number).price, MonetList_list.get(number).nquality, MonetList_list.get(number).idlist, number, MonetList_list.get(number).nominal_list));
                        ((ViewHolderMonet) holder).pri.setTextColor(ctx.getResources().getColor(R.color.MainText));
                        break;
                    case 2:
                        if (MonetList_list.get(number).nquality == 8) {
                            ((ViewHolderMonet) holder).image.setBackgroundResource(R.drawable.image3);
                            ((ViewHolderMonet) holder).pri.setText(ctx.getResources().getString(R.string.pricecopy));
                            ((ViewHolderMonet) holder).pri.setTextColor(ctx.getResources().getColor(R.color.MainText));
                        } else {
                            ((ViewHolderMonet) holder).image.setBackgroundResource(R.drawable.image3);
                            ((ViewHolderMonet) holder).pri.setText(ctx.getResources().getString(R.string.pricerar));
                            ((ViewHolderMonet) holder).pri.setTextColor(ctx.getResources().getColor(R.color.raritet2));
                        }
                        break;
                    default:
                        ((ViewHolderMonet) holder).image.setBackgroundResource(R.drawable.image1);
                        ((ViewHolderMonet) holder).pri.setText(ctx.getResources().getString(R.string.price2) + " " + GetPrice(MonetList_list.get(number).price, MonetList_list.get(number).nquality, MonetList_list.get(number).idlist, number, MonetList_list.get(number).nominal_list));
                        ((ViewHolderMonet) holder).pri.setTextColor(ctx.getResources().getColor(R.color.MainText));
                }
                // A user price overrides the text colour set above with green, for every rarity
                // case. s_myprice must not be null here, because equals is called on it.
                if (!MonetList_list.get(number).s_myprice.equals(""))
                    ((ViewHolderMonet) holder).pri.setTextColor(ctx.getResources().getColor(R.color.Green));
                if (showprice) ((ViewHolderMonet) holder).pri.setVisibility(View.VISIBLE);
                else ((ViewHolderMonet) holder).pri.setVisibility(View.INVISIBLE);
                break;
            case 1: //Ads
                // For ad rows the second value picks the ad: -1 means nativeView1 and any other
                // value means nativeView2.
                number = mData.get(position).second;
                if ( number == -1 ) {
                    if ( nativeView1 != null ) {
                        // Builds a new binder on every bind, linking each ad asset to its view in
                        // this holder, before the ad is bound to it.
                        try {
                            ((ViewHolderAds)holder).nativeAdViewBinder = new NativeAdViewBinder.Builder(((ViewHolderAds)holder).nativeBannerView)
                                    .setAgeView(((ViewHolderAds)holder).age)
                                    .setBodyView(((ViewHolderAds)holder).body)
                                    .setCallToActionView(((ViewHolderAds)holder).call_to_action)
                                    .setDomainView(((ViewHolderAds)holder).domain)
                                    .setFaviconView(((ViewHolderAds)holder).favicon)
                                    .setFeedbackView(((ViewHolderAds)holder).feedback)
                                    .setIconView(((ViewHolderAds)holder).icon)
                                    .setMediaView(((ViewHolderAds)holder).media)
                                    .setPriceView(((ViewHolderAds)holder).price)
                                    .setRatingView(((ViewHolderAds)holder).rating)
                                    .setReviewCountView(((ViewHolderAds)holder).review_count)
                                    .setSponsoredView(((ViewHolderAds)holder).sponsored)
                                    .setTitleView(((ViewHolderAds)holder).title)
                                    .setWarningView(((ViewHolderAds)holder).warning)
                                    .build();

                            // On success the ad is shown and the loading animation hidden. If the
                            // SDK throws NativeAdException, both are hidden, so the row stays
                            // empty instead of showing the spinner forever.
                            nativeView1.bindNativeAd(((ViewHolderAds)holder).nativeAdViewBinder);
                            ((ViewHolderAds)holder).nativeBannerView.setVisibility(View.VISIBLE);
                            ((ViewHolderAds)holder).progressBarAds.setVisibility(View.GONE);
                        } catch (NativeAdException e) {
                            ((ViewHolderAds)holder).nativeBannerView.setVisibility(View.GONE);
                            ((ViewHolderAds)holder).progressBarAds.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolderAds)holder).nativeBannerView.setVisibility(View.GONE);
                        ((ViewHolderAds)holder).progressBarAds.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Same binding as above, for the second ad. Every ad row whose index is not -1
                    // shows this same ad object.
                    if ( nativeView2 != null ) {
                        try {
                            ((ViewHolderAds) holder).nativeAdViewBinder = new NativeAdViewBinder.Builder(((ViewHolderAds) holder).nativeBannerView)
                                    .setAgeView(((ViewHolderAds) holder).age)
                                    .setBodyView(((ViewHolderAds) holder).body)
                                    .setCallToActionView(((ViewHolderAds) holder).call_to_action)
                                    .setDomainView(((ViewHolderAds) holder).domain)
                                    .setFaviconView(((ViewHolderAds) holder).favicon)
                                    .setFeedbackView(((ViewHolderAds) holder).feedback)
                                    .setIconView(((ViewHolderAds) holder).icon)
                                    .setMediaView(((ViewHolderAds) holder).media)
                                    .setPriceView(((ViewHolderAds) holder).price)
                                    .setRatingView(((ViewHolderAds) holder).rating)
                                    .setReviewCountView(((ViewHolderAds) holder).review_count)
                                    .setSponsoredView(((ViewHolderAds) holder).sponsored)
                                    .setTitleView(((ViewHolderAds) holder).title)
                                    .setWarningView(((ViewHolderAds) holder).warning)
                                    .build();
                            nativeView2.bindNativeAd(((ViewHolderAds) holder).nativeAdViewBinder);
                            ((ViewHolderAds) holder).nativeBannerView.setVisibility(View.VISIBLE);
                            ((ViewHolderAds) holder).progressBarAds.setVisibility(View.GONE);
                        } catch (NativeAdException e) {
                            ((ViewHolderAds) holder).nativeBannerView.setVisibility(View.GONE);
                            ((ViewHolderAds) holder).progressBarAds.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolderAds) holder).nativeBannerView.setVisibility(View.GONE);
                        ((ViewHolderAds) holder).progressBarAds.setVisibility(View.VISIBLE);
                    }
                }
            break;
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Coin rows use item_monet or item_monet2 depending on b_typelist. Any non-zero
                // view type gets the ad layout.
                if ( viewType == 0 ) {
                    View view = null;
                    if (b_typelist)
                        view = mInflater.inflate(R.layout.item_monet, parent, false);
                    else view = mInflater.inflate(R.layout.item_monet2, parent, false);
                    return new ViewHolderMonet(view);
                }
                else {
                    View view = mInflater.inflate(R.layout.ads_item_monet2, parent, false);
                    return new ViewHolderAds(view);
                }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Until a listener is set, coin clicks are dropped, though they still restart the 500 ms
        // debounce window.
        this.mClickListener = itemClickListener;
    }

    /**
     * Called with the clicked child view, so implementers can branch on its id. The position
     * indexes mData and must be mapped through the pair's second value to reach a coin.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

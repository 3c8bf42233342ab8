/*
 * RecyclerView adapter that renders ProxodActivity's row map. Each (type, index) pair in mData
 * becomes either a sale row filled from ProxodList_list or a native ad row. getItemViewType
 * returns the pair's first value, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Both lists are held by reference, so whoever changes them must call
 * notifyDataSetChanged. The ad arrives later through SetNative1, and taps on a sale's auction text
 * go back through ItemClickListener.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.ArrayList;
import java.util.List;

public class ProxodRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;
	private ArrayList<ProxodList> ProxodList_list;
	/**
	 * This initial list is replaced by the caller's list in the constructor.
	 */
	private List<Pair<Integer, Integer>> mData = new ArrayList<>();
	private NativeAd nativeView1 = null;
	private Context ctx;
	/**
	 * context builds the inflater; the activity passes itself both for it and for ctx_.
	 */
	ProxodRecycler(Context context, ArrayList<ProxodList> data, Context ctx_,
				   List<Pair<Integer, Integer>> mData_, NativeAd nativeView1_) {
		this.mInflater = LayoutInflater.from(context);
		this.ProxodList_list = data;
		this.ctx = ctx_;
		this.mData = mData_;
		this.nativeView1 = nativeView1_;
	}
	/**
	 * This does not refresh the rows; the caller must notify, as ProxodAdRunnable does.
	 */
	public void SetNative1(NativeAd nativeView1) {
		this.nativeView1=nativeView1;
	}
	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * The pair's first value (0 sale, 1 ad) is the view type. onCreateViewHolder gives the ad
	 * layout to any non-zero type.
	 */
	@Override
	public int getItemViewType(int position) {
		return mData.get(position).first;
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Uses the holder's own type, so the cast below matches the layout that was inflated.
		int type = holder.getItemViewType();

		switch (type) {
			case 0:
				int number = mData.get(position).second;
				ViewHolderProxod proxodHolder = (ViewHolderProxod) holder;
				proxodHolder.item_name.setText(ProxodList_list.get(number).lot);
				proxodHolder.item_ayk.setText(ProxodList_list.get(number).auk);
				proxodHolder.item_xar_ayk.setText(ProxodList_list.get(number).VF);
				proxodHolder.item_data_ayk.setText(ProxodList_list.get(number).date);
				proxodHolder.item_price_ayk.setText(ProxodList_list.get(number).price);
				break;
			case 1:
				// Only ad rows whose index is -1 are bound; any other type-1 row keeps what its
				// recycled holder last showed.
				if (mData.get(position).second==-1) {
					// There are three outcomes. With an ad that binds, the banner shows and the
					// progress is hidden. If binding throws NativeAdException, both are hidden.
					// With no ad yet, only the progress animation shows.
					if (nativeView1 != null) {
						try {
							ViewHolderAds adsHolder = (ViewHolderAds) holder;
							// Maps each ad asset to its view in the ad layout; a new binder is
							// built on every bind.
							adsHolder.nativeAdViewBinder = new NativeAdViewBinder.Builder(adsHolder.nativeBannerView)
							.setAgeView(adsHolder.age)
							.setBodyView(adsHolder.body)
							.setCallToActionView(adsHolder.call_to_action)
							.setDomainView(adsHolder.domain)
							.setFaviconView(adsHolder.favicon)
							.setFeedbackView(adsHolder.feedback)
							.setIconView(adsHolder.icon)
							.setMediaView(adsHolder.media)
							.setPriceView(adsHolder.price)
							.setRatingView(adsHolder.rating)
							.setReviewCountView(adsHolder.review_count)
							.setSponsoredView(adsHolder.sponsored)
							.setTitleView(adsHolder.title)
							.setWarningView(adsHolder.warning)
							.build();
							nativeView1.bindNativeAd(adsHolder.nativeAdViewBinder);
							adsHolder.nativeBannerView.setVisibility(View.VISIBLE);
							adsHolder.progressBarAds.setVisibility(View.GONE);
						} catch (NativeAdException e) {
							ViewHolderAds adsHolder = (ViewHolderAds) holder;
							adsHolder.nativeBannerView.setVisibility(View.GONE);
							adsHolder.progressBarAds.setVisibility(View.GONE);
						}
					} else {
						ViewHolderAds adsHolder = (ViewHolderAds) holder;
						adsHolder.nativeBannerView.setVisibility(View.GONE);
						adsHolder.progressBarAds.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder viewhold = null;
		// Type 0 gets the sale layout; every other type gets the ad layout.
		if (viewType==0) {
			view = mInflater.inflate(R.layout.item_ayk, parent, false);
			viewhold =  new ViewHolderProxod(view);
		}else{
			view = mInflater.inflate(R.layout.ads_item_monet2, parent, false);
			viewhold =new ViewHolderAds(view);
		}
		return viewhold;
	}

	/**
	 * Looks up the ad asset views once per inflated row; nativeAdViewBinder is only set during
	 * binding.
	 */
	public class ViewHolderAds extends RecyclerView.ViewHolder{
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
		NativeAdView nativeBannerView;
		NativeAdViewBinder nativeAdViewBinder;
		LottieAnimationView progressBarAds;
		ViewHolderAds(View itemView) {
			super(itemView);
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

	public class ViewHolderProxod extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView item_name;
		TextView item_ayk;
		TextView item_xar_ayk;
		TextView item_data_ayk;
		TextView item_price_ayk;

		ViewHolderProxod(View itemView) {
			super(itemView);

			item_name = itemView.findViewById(R.id.item_name);
			item_ayk = itemView.findViewById(R.id.item_ayk);
			item_xar_ayk = itemView.findViewById(R.id.item_xar_ayk);
			item_data_ayk = itemView.findViewById(R.id.item_data_ayk);
			item_price_ayk = itemView.findViewById(R.id.item_price_ayk);
			// Only the auction text listens, which matches the view id check in
			// ProxodActivity.onItemClick.
			item_ayk.setOnClickListener(this);
		}
		@Override
		public void onClick(View view) {
			// Drops taps that come within 1000 ms of the last accepted one. The timestamp lives in
			// MyCode, not in this holder, so a tap on another row in that second is dropped too.
			if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
				MyCode.button_pressed = System.currentTimeMillis();
				// The position may be NO_POSITION (-1) during layout changes; the listener's range
				// check rejects it.
				if (mClickListener != null) mClickListener.
						onItemClick(view, getBindingAdapterPosition());
			}
		}

	}

	void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	/**
	 * Implemented by ProxodActivity. position is an adapter row, to be resolved through mData.
	 */
	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
}

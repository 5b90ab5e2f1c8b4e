/*
 * Shows a detail screen as a RecyclerView list with up to three kinds of row: an optional native
 * ad at position 0, then rows of common text, then rows of cure text that each carry a like button
 * and count. The three view types come from getItemViewType, and onBindViewHolder turns each
 * adapter position back into an index into commonDataArray or cureDataArray by taking away the ad
 * row when one is shown. Cure rows are tied to a Firebase reference whose children, keyed by the
 * decimal cure index, hold like counts. likeCount and likedArray are shared by every cure holder
 * bound by this adapter. Colours and backgrounds come from the theme tables in MainActivity, read
 * when holders are created and ads are filled in.
 */
package com.cyrotro.sahajaupachara;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;

import static com.cyrotro.sahajaupachara.MainActivity.LOGGING;
import static com.cyrotro.sahajaupachara.MainActivity.LOGTAG;

/**
 * Row order is ad (if any), then common rows, then cure rows; the item count and the index mapping
 * in onBindViewHolder both rely on this order.
 */
public class ListDisplayAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private String[] cureDataArray;
    private String[] commonDataArray;
    /**
     * Counts only the non-null, non-empty cure strings; it sets how many cure rows exist, not the
     * length of cureDataArray.
     */
    private int validCureEntries;
    /**
     * Stays null, so setTypeface(null, style) makes Android use the default family in the asked
     * style.
     */
    private Typeface fontOriya;
    /**
     * May be null, in which case cure rows are bound without like counts or a working like button.
     */
    private DatabaseReference currentFirebaseDBRef;
    /**
     * Last like count read or written for each cure row, indexed by cureId; there are six slots.
     */
    private int likeCount[] = {0,0,0,0,0,0};
    /**
     * True blocks more likes on that cure row; it is set after a click, when the row's database
     * child is missing, or when the read is cancelled.
     */
    private boolean likedArray[] = {false,false,false,false,false,false};
    /**
     * When non-null the list gains one extra row at position 0 that shows this ad.
     */
    private UnifiedNativeAd nativeAd = null;
    // Different types of view
    private static final int COMMON_VIEW_TYPE = 0;
    private static final int CURE_VIEW_TYPE = 1;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 2;


    /**
     * Holder for common text rows; the theme is applied only here at creation, so a recycled
     * holder keeps the colours it was built with.
     */
    public class ListDisplayViewHolder extends RecyclerView.ViewHolder {
        public TextView commonTextView;

        public ListDisplayViewHolder(View view) {
            super(view);
            RelativeLayout recyclerItemLayout = view.findViewById(R.id.common_recycle_view);
            View horizontalBar = view.findViewById(R.id.recycler_common_horizontal_bar_view);
            recyclerItemLayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            horizontalBar.setBackgroundColor(ContextCompat.getColor(mContext, MainActivity.theme_font_color[MainActivity.theme]));
            commonTextView = view.findViewById(R.id.common_text_view);
            // Inter-word justification exists from API 26 (O) on; older devices keep the default
            // left-aligned text.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                commonTextView.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
            }
            commonTextView.setTextColor(ContextCompat.getColor(mContext, MainActivity.theme_font_color[MainActivity.theme]));
            commonTextView.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        }
    }

    /**
     * Holder for cure rows; besides the text it owns the like button, the count view and the
     * listener for the row it last showed.
     */
    public class ListCompositeDisplayViewHolder extends RecyclerView.ViewHolder {
        public TextView cureView;
        public ImageButton btnLike;
        public TextView likeCountView;
        // The database listener of the row this holder shows
        ValueEventListener likeListener;

        public ListCompositeDisplayViewHolder(View view) {
            super(view);
            RelativeLayout recyclerItemLayout = view.findViewById(R.id.cure_recycle_view);
            View horizontalBar = view.findViewById(R.id.recycler_horizontal_bar_view);
            recyclerItemLayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            horizontalBar.setBackgroundColor(ContextCompat.getColor(mContext, MainActivity.theme_font_color[MainActivity.theme]));
            cureView = view.findViewById(R.id.cure_view);
            likeCountView = view.findViewById(R.id.like_count);
            btnLike = view.findViewById(R.id.like);
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                cureView.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
            }
            cureView.setTextColor(ContextCompat.getColor(mContext, MainActivity.theme_font_color[MainActivity.theme]));
            cureView.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            btnLike.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            likeCountView.setTextColor(ContextCompat.getColor(mContext, MainActivity.theme_font_color[MainActivity.theme]));
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView so populateNativeAdView can fetch
     * them back through the ad view's getters.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        public UnifiedNativeAdView adView;

        public UnifiedNativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
            LinearLayout primaryLayout = adView.findViewById(R.id.ad_view_linear_layout);
            primaryLayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }


    // Constructor to initialize the fields
    public ListDisplayAdapter(Context context, String[] commonTextArray, String[] cureTextArray, DatabaseReference dbFirebase) {
        // The strings are copied element by element into new arrays, so later writes to the
        // caller's arrays are not seen here.
        mContext = context;
        currentFirebaseDBRef = dbFirebase;
        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"ListDisplayAdapter: Number of entries for cure data array = "+cureTextArray.length);
        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"ListDisplayAdapter: Number of entries for common data array = "+commonTextArray.length);
        cureDataArray = new String[cureTextArray.length];
        validCureEntries = 0;
        for (int i=0;i<cureTextArray.length;i++) {
            cureDataArray[i] = cureTextArray[i];
            // Example: {"a","b",null,""} counts 2, and since cure rows index cureDataArray from 0,
            // only "a" and "b" are shown.
            if (cureDataArray[i] != null && ! cureDataArray[i].isEmpty()) {
                ++validCureEntries;
            }
        }
        commonDataArray = new String[commonTextArray.length];

        for (int i=0;i<commonTextArray.length;i++) {
            commonDataArray[i] = commonTextArray[i];
        }

        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"ListDisplayAdapter: Common data array:"+ Arrays.toString(commonDataArray));
        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"ListDisplayAdapter: Cure data array:"+Arrays.toString(cureDataArray));

        fontOriya = null;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Create a new View
        switch (viewType) {
            case COMMON_VIEW_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.common_recycle_view, parent, false);
                return new ListDisplayViewHolder(itemView);
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified_list_display, parent, false);
                return new UnifiedNativeAdViewHolder(itemView);
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cure_recycle_view, parent, false);
                return  new ListCompositeDisplayViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with an ad and NUM_COMMON_TEXT of 3: position 0 is the ad, 1 to 3 are common, 4
        // and up are cure; without an ad, 0 to 2 are common and 3 and up are cure.
        if ((nativeAd != null) && (position == 0)) {
            //there can only be one
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else if (((nativeAd == null) && (position < ShowDetailsActivity.NUM_COMMON_TEXT)) ||
                ((nativeAd != null) && (position < ShowDetailsActivity.NUM_COMMON_TEXT+1))){
            return COMMON_VIEW_TYPE;
        }
        return CURE_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case COMMON_VIEW_TYPE:
                if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: View type is Common View, position = "+position);
                // Skip the native ad row when it is shown
                if (getItemCount() > commonDataArray.length + validCureEntries){
                    position -=  getItemCount() - commonDataArray.length - validCureEntries;
                }
                ListDisplayViewHolder viewHolder = (ListDisplayViewHolder) holder;
                if (viewHolder.commonTextView != null) {
                    if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: Common View Text for position "+position+":"+
                            commonDataArray[position]);
                    viewHolder.commonTextView.setText(Html.fromHtml(OriyaTransliterator.convertToUnicodeOriya(commonDataArray[position])));
                    // The first and last common entries are shown bold, all others in normal
                    // weight.
                    if ((position == 0) || (position == commonDataArray.length - 1)){
                        viewHolder.commonTextView.setTypeface(fontOriya,Typeface.BOLD);
                    } else {
                        viewHolder.commonTextView.setTypeface(fontOriya,Typeface.NORMAL);
                    }
                }
                if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: Displaying common text "+commonDataArray[position]+"for position = "+position);
                break;
            case CURE_VIEW_TYPE:
                if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: View type is Cure View, position = "+position);
                // Skip the native ad row when it is shown
                if (getItemCount() > commonDataArray.length + validCureEntries){
                    position -=  getItemCount() - commonDataArray.length - validCureEntries;
                }
                ListCompositeDisplayViewHolder viewCompositeHolder = (ListCompositeDisplayViewHolder) holder;
                if (viewCompositeHolder.cureView != null) {
                    // Cure rows come after NUM_COMMON_TEXT common rows, so taking that off the
                    // ad-adjusted position gives the cure index.
                    viewCompositeHolder.cureView.setText(Html.fromHtml(OriyaTransliterator.convertToUnicodeOriya(cureDataArray[position-ShowDetailsActivity.NUM_COMMON_TEXT])));
                    viewCompositeHolder.cureView.setTypeface(fontOriya,Typeface.NORMAL);
                }
                if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: Displaying cure text "+cureDataArray[position-ShowDetailsActivity.NUM_COMMON_TEXT]+"for position = "+position);
                if (currentFirebaseDBRef != null) {
                    // Example with an ad and NUM_COMMON_TEXT of 3: position 4 becomes 3 after the
                    // ad step, so cureId is 0, which is both the cureDataArray index and the
                    // database child key "0".
                    final int cureId = position - ShowDetailsActivity.NUM_COMMON_TEXT;
                    // The listener captures this holder and cureId. Each change notification
                    // rewrites the stored count and the holder's count text for that row. The
                    // holder's listener for the row it showed before is removed first.
                    if (viewCompositeHolder.likeListener != null) {
                        currentFirebaseDBRef.removeEventListener(viewCompositeHolder.likeListener);
                    }
                    // The listener is on the whole reference, so any change under it calls every
                    // registered cure listener, and each reads only its own child;
                    // addValueEventListener returns the listener it was given, which is stored so
                    // the next bind can remove it.
                    viewCompositeHolder.likeListener = currentFirebaseDBRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (LOGGING) Log.v(LOGTAG,"Trying to read from Firebase DB for row "+cureId);
                            if (dataSnapshot.child(Integer.toString(cureId)).exists()) {
                                // The stored value is read as an Integer and unboxed into the
                                // shared count, which later clicks build on.
                                likeCount[cureId] = dataSnapshot.child(Integer.toString(cureId)).getValue(Integer.class);
                                if (LOGGING) Log.v(LOGTAG,"Value read from Firebase DB for row "+cureId+" is "+likeCount[cureId]);
                                viewCompositeHolder.likeCountView.setText("("+likeCount[cureId]+")");
                            } else {
                                if (LOGGING) Log.e(LOGTAG,"Firebase DB for row "+cureId+" doesn't exist.");
                                // With no stored child for this row, the like is locked, so a
                                // click never creates that child.
                                likedArray[cureId] = true;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // Failed to read value
                            if (LOGGING) Log.e(LOGTAG,"Failed to read value.",error.toException());
                            // A cancelled read also locks the like, so no count is written that
                            // was never read.
                            likedArray[cureId] = true;
                        }
                    });

                    // The click listener is replaced on each bind; because likedArray belongs to
                    // the adapter, each cure row can be liked at most once while this adapter
                    // lives, whichever holder shows it.
                    viewCompositeHolder.btnLike.setOnClickListener(new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(View view) {
                            if (LOGGING) Log.v(LOGTAG,"onClick Clicked Like button ");
                            if (!likedArray[cureId]) {
                                likeCount[cureId]++;
                                // Writing the child also fires the value listener, which then sets
                                // the same count text from the database.
                                currentFirebaseDBRef.child(Integer.toString(cureId)).setValue(likeCount[cureId]);
                                viewCompositeHolder.likeCountView.setText("("+likeCount[cureId]+")");
                                // Set last so the check above turns later clicks on this row into
                                // no-ops.
                                likedArray[cureId] = true;
                            }
                        }
                    });
                }
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                if (LOGGING) Log.v(LOGTAG,"onBindViewHolder: View type is Native Ad View, position = "+position);
                // Only reached when nativeAd is non-null, since getItemViewType returns the ad
                // type only in that case.
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).adView);
                break;
            default:
                if (LOGGING) Log.e(LOGTAG,"ListDisplayAdapter:No view defined for position"+position);
                break;
    
        }

    }

    @Override
    public int getItemCount() {
        // Without an ad this is common entries plus valid cure entries; with one it is that sum
        // plus 1, for example 3 common and 2 valid cures give 5 or 6.
        if (nativeAd == null) {
            return (commonDataArray.length + validCureEntries);
        } else {
            return (commonDataArray.length + validCureEntries + 1);
        }
    }

    /**
     * No change notice is sent here; the new ad shows in the count and view types only when the
     * RecyclerView next asks for them.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Fills the holder's registered asset views from the ad, hiding each optional asset that is
     * null, then hands the ad to the view.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        ((Button) adView.getCallToActionView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        // The third entry of the current theme row names a drawable that is looked up by name at
        // run time; if no drawable has that name the id is 0, and setBackgroundResource(0) clears
        // the background.
        int callToActionDrawable = mContext.getResources().getIdentifier(MainActivity.themes[MainActivity.theme][2],
                "drawable", mContext.getPackageName());
        adView.getCallToActionView().setBackgroundResource(callToActionDrawable);

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the asset's space, so the ad layout does not shift when
        // an asset is missing.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and advertiser get the theme text colour only when they are shown, since
        // hidden views need no styling.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            ((TextView) adView.getPriceView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            ((TextView) adView.getStoreView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        }

        // The rating is a Double from the ad and is turned to a float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        }

        // Tells the Google Mobile Ads SDK that the native ad view has been populated
        // with this native ad.
        adView.setNativeAd(nativeAd);
    }
}

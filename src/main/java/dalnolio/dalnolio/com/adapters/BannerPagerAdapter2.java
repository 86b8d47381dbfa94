/*
 * Feeds a ViewPager a single banner page built from the image path, title, target and banner type
 * given to the constructor. instantiateItem inflates the banner and loads its image from a fixed
 * storage base URL joined with the path. It also sets a click handler that logs an analytics event
 * and then picks the screen to open from the banner type, passing target and title as intent
 * extras. Because getItemPosition returns POSITION_NONE, the pager discards the page and rebuilds
 * it on each data change instead of keeping it.
 */
package dalnolio.dalnolio.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.DealListingActivity;
import dalnolio.dalnolio.com.activities.DealsSingleActivity;
import dalnolio.dalnolio.com.activities.ListingActivity;
import dalnolio.dalnolio.com.utils.AppHelper;

public class BannerPagerAdapter2 extends PagerAdapter implements View.OnClickListener {
    /**
     * Used both as the image loader's context and as the source of every startActivityForResult
     * call.
     */
    private Activity activity;
    /**
     * Matched against the switch cases in the click handler; it must not be null, since a switch
     * on a null String throws NullPointerException.
     */
    private String bannerType;
    private String target;
    private String title;
    private String imagePath;

    public BannerPagerAdapter2(final String bannerType, final String target, final String image, final String title, final Activity activity) {
        this.imagePath = image;
        this.bannerType = bannerType;
        this.target = target;
        this.title = title;
        this.activity = activity;
    }

    // the page is never kept, it is recreated whenever the data changes
    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    // a single banner page
    @Override
    public int getCount() {
        return 1;
    }

    // no state to save
    @Override
    public Parcelable saveState() {
        return null;
    }

    // builds the banner page and wires its click redirect
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflated without a parent, so the root's XML layout params are not applied; the view is
        // then inserted at index 0 of the pager.
        final View view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.small_banner_layout, null);
        container.addView(view, 0);
        final ImageView banner = (ImageView) view.findViewById(R.id.imgFeed);
        // The path is appended as given; for example "promo/a.png" becomes the base URL followed
        // by "promo/a.png".
        AppHelper.loadImage(activity, "https://s3.amazonaws.com/cmbackend/" + imagePath, banner);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before the switch, so taps on noRedirect or unknown types are still logged.
                MunafaApplication.getInstance().sendEvent("Small Banner", title, "https://s3.amazonaws.com/cmbackend/" + imagePath);

                // Every destination is launched with request code 1, so onActivityResult cannot
                // tell banner targets apart by code.
                int requestCode = 1;
                Intent i;

                switch (bannerType) {
                    case "dealSingle":
                        i = new Intent(activity, DealsSingleActivity.class);
                        // The single-item types pass target as "TitleSlug", while the listing
                        // types pass it as a query extra.
                        i.putExtra("TitleSlug", target);
                        i.putExtra("Title", title);
                        activity.startActivityForResult(i, requestCode);
                        break;
                    case "dealListing":
                        i = new Intent(activity, DealListingActivity.class);
                        i.putExtra("ActivityType", "banners");
                        i.putExtra("bannerQuery", target);
                        i.putExtra("Title", title);
                        activity.startActivityForResult(i, requestCode);
                        break;
                    case "compareSingle":
                        i = new Intent(activity, CompareSingleActivity.class);
                        i.putExtra("TitleSlug", target);
                        activity.startActivityForResult(i, requestCode);
                        break;
                    case "compareListing":
                        i = new Intent(activity, ListingActivity.class);
                        i.putExtra("ActivityTitle", title);
                        i.putExtra("listingQuery", target);
                        activity.startActivityForResult(i, requestCode);
                        break;
                    // Nothing is opened here; only the event above is recorded.
                    case "noRedirect":
                        break;
                    case "webLink":
                        // The target is parsed as a URI and opened with ACTION_VIEW by whichever
                        // app handles that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, requestCode);
                        break;
                }

            }


        });
        return view;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public void startUpdate(final ViewGroup container) {
    }

    /**
     * Page taps are handled by the listener set in instantiateItem, not by this method.
     */
    @Override
    public void onClick(final View v) {


    }


    // removes the page view from the pager
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // object is the view that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough to match a page to its view.
        return view == object;
    }

    @Override
    public void finishUpdate(final ViewGroup container) {

    }
}

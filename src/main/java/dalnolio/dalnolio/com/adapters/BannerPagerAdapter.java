/*
 * Pages a set of banner images in a ViewPager using five parallel lists that share one index:
 * image path, type, link, title and action. Each page inflates a layout and loads its image from a
 * fixed host prefix plus its path. On tap, the page reads the same index from the other lists and
 * logs an analytics event for home-page banners. It then starts the screen chosen by the action
 * string. The page view itself is the key object, so instantiateItem, isViewFromObject and
 * destroyItem all work on the same View.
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

import java.util.List;

/**
 * Adapter Class to handle Viewpager Images
 */
public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Parallel lists read by the same position; each must hold at least getCount() entries, since
     * only imageUrls sets the count.
     */
    private List<String> imageUrls, types, links, titles, actions;
    private Activity activity;
    /**
     * Hold the link, title and action of the last tapped banner; every tap overwrites all three
     * before the switch reads them.
     */
    private String clickedLink;
    private String clickedTitle;
    private String clickedAction;

    /**
     * The parameter order (types, actions, links, imageUrls, titles) differs from the field order,
     * so callers must pass the lists in exactly this order or each index pairs the wrong values.
     */
    public BannerPagerAdapter(List<String> types, List<String> actions, List<String> links, List<String> imageUrls, List<String> titles, Activity activity) {

        this.imageUrls = imageUrls;
        this.types = types;
        this.actions = actions;
        this.links = links;
        this.titles = titles;
        this.activity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone after notifyDataSetChanged,
        // so all pages are destroyed and rebuilt from the current lists.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation; restoreState
        // below ignores whatever it is given.
        return null;
    }

    /**
     * Return total no. of items.
     */
    @Override
    public int getCount() {

        return imageUrls.size();

    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
     public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.home_pager_layout, null);

        // The view is attached here and removed by destroyItem, which keeps the container's
        // children in step with the live pages.
        container.addView(view, 0);

        ImageView imageView = view.findViewById(R.id.imgFeed);

        AppHelper.loadImage(activity, "https://images.example/bucket/" + imageUrls.get(position), imageView);

        view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        clickedLink = links.get(position);
                                        clickedTitle = titles.get(position);
                                        clickedAction = actions.get(position);

                                        // Only banners whose type equals "home-page", ignoring
                                        // case, send the analytics event, passing the banner title
                                        // and the full image URL.
                                        if (types.get(position).equalsIgnoreCase("home-page")) {

                                            MunafaApplication.getInstance().sendEvent
                                                    ("Home Banner", titles.get(position), "https://images.example/bucket/" + imageUrls.get(position));
                                        }

                                        // An action that matches no case, like "noRedirect",
                                        // leaves the tap with no effect beyond the event above.
                                        switch (clickedAction) {

                                            case "dealSingle":
                                                Intent singleDeal = new
                                                        Intent(activity, DealsSingleActivity.class);
                                                singleDeal.putExtra("TitleSlug", clickedLink);
                                                singleDeal.putExtra("Title", clickedTitle);
                                                // Every target is started with request code 1, so
                                                // the hosting activity's onActivityResult sees the
                                                // same code whichever banner was tapped.
                                                activity.startActivityForResult(singleDeal, 1);
                                                break;

                                            case "compareSingle":
                                                Intent singleCompare = new Intent(activity, CompareSingleActivity.class);
                                                singleCompare.putExtra("TitleSlug", clickedLink);
                                                activity.startActivityForResult(singleCompare, 1);
                                                break;

                                            case "compareListing":
                                                Intent productList = new Intent(activity, ListingActivity.class);
                                                productList.putExtra("ActivityTitle", clickedTitle);
                                                productList.putExtra("listingQuery", clickedLink);
                                                activity.startActivityForResult(productList, 1);
                                                break;


                                            case "dealListing":
                                                Intent dealListing = new Intent(activity, DealListingActivity.class);
                                                dealListing.putExtra("ActivityType", "banners");
                                                dealListing.putExtra("bannerQuery", clickedLink);
                                                dealListing.putExtra("Title", clickedTitle);
                                                activity.startActivityForResult(dealListing, 1);
                                                break;

                                            case "webLink":

                                                // The link is parsed as a URI and handed to whatever
                                                // app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK
                                                // starts it in its own task.
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedLink));
                                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivityForResult(browserIntent, 1);
                                                break;

                                            case "noRedirect":
                                                break;
                                        }
                                    }
                                }

        );


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public void onClick(View v) {

    }


}

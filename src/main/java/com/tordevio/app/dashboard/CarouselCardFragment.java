/*
 * Shows a dashboard card whose content is a self-rotating carousel of images and text, read from
 * the dashboard item's JSON properties. updateCard parses the "carousel" object into CarouselItem
 * entries and a rotation interval, then hands the list to CarouselPagerAdapter. The adapter pads
 * the list with a copy of the last item before the first and a copy of the first after the last.
 * Between onResume and onPause, a Runnable posted on mHandler advances the pager one page per
 * interval. The page-change listener jumps from either padding page to the matching real page, so
 * the rotation wraps endlessly.
 */
package com.tordevio.app.dashboard;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordevio.app.R;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CarouselCardFragment extends DashboardFragment {

    private final static String LOG_TAG = CarouselCardFragment.class.getName();

    private class CarouselItem {
        public String imageUrl;
        public String text;

        public CarouselItem() {
            super();
        }

        public CarouselItem(String text, String mediaUrl) {
            this.text = text;
            this.imageUrl = mediaUrl;
        }
    }

    private class Carousel {
        public List<CarouselItem> items;
        public int rotationTime;
    }

    private class CarouselPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<CarouselItem> mItems;

        public CarouselPagerAdapter(Context context, List<CarouselItem> items) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mItems = items;
        }

        @Override
        public int getCount() {
            // The two extra pages hold copies of the last and first items so the pager can wrap,
            // so a list of n items yields n + 2 pages.
            return mItems.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.dashboard_info_container_right, container, false);

            // With no items, null is returned and nothing is added to the container, yet getCount
            // still reports 2 pages.
            if (mItems == null || mItems.size() == 0) {
                return null;
            }

            int dataIndex;
            // For three items (5 pages), position 0 maps to index 2, position 4 (getCount() - 1)
            // maps to index 0, and position 2 maps to index 1.
            if (position == 0) {
                dataIndex = mItems.size() - 1;
            } else if (position == getCount() - 1) {
                dataIndex = 0;
            } else {
                dataIndex = position - 1;
            }

            CarouselItem item = mItems.get(dataIndex);
            ImageView infoImage = (ImageView)layout.findViewById(R.id.info_image);

            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                infoImage.setVisibility(View.VISIBLE);


                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int imageWidth = (int)getResources().getDimension(R.dimen.dashboard_video_width);

                int imageHeight = (int)getResources().getDimension(R.dimen.dashboard_video_height);

                if(imageWidth > MAX_IMAGE_WIDTH)
                    imageWidth = MAX_IMAGE_WIDTH;

                // The height is (imageWidth * 2) / 3 in integer arithmetic. If that exceeds half
                // the screen height, the height is capped there and the width is recomputed at
                // 3:2. For example, an 1800 px dimension is clamped to 1500, giving a height of
                // 1000; on a 1600 px tall screen the height is capped to 800, giving 1200 by 800.
                imageHeight = imageWidth * 2/3;

                if(imageHeight > size.y * 5 / 10){
                    imageHeight = size.y * 5 / 10;
                    imageWidth = imageHeight * 3 / 2;
                }

                // Picasso shows the placeholder while loading and the error drawable if the load
                // fails, scaling the image to fit inside the computed box.
                Picasso.with(getContext())
                        .load(item.imageUrl)
                        .placeholder(R.drawable.thumbnail_placeholder)
                        .error(R.drawable.ic_holo_light_action_picture)
                        .resize(imageWidth, imageHeight)
                        .centerInside()
                        .noFade()
                        .into(infoImage);
            } else {
                infoImage.setVisibility(View.GONE);
            }

            TextView infoText = (TextView)layout.findViewById(R.id.info_text);
            if (item.text != null && item.text.length() > 0) {
                infoText.setText(item.text);
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the layout that instantiateItem added and returned, so it is removed
            // directly.
            container.removeView((View) object);
        }
    }

    /**
     * Set by CarouselCardFragment$$InjectAdapter.injectMembers.
     */
    @Inject protected IConfig mConfig;

    protected View mDivider;
    protected View mEmptyMessage;
    protected View mErrorMessage;
    protected View mFooter;
    protected Handler mHandler;
    protected LayoutInflater mInflater;
    protected ProgressBar mProgress;
    protected ViewPager mPager;
    protected Runnable mRunnable;
    /**
     * Rotation interval in milliseconds, set by updateCard; 0 or less makes the Runnable fall back
     * to ANIMATION_DELAY.
     */
    protected int mRotationTime = 0;
    /**
     * Index of the last real item (item count minus one), or -1 when there are no items. The
     * listener uses it to recognise the trailing padding page at lastPageIndex + 2.
     */
    protected int lastPageIndex = 0;

    private static final int ANIMATION_DELAY = 10 * 1000;
    private static int MAX_IMAGE_WIDTH = 1500;

    public static CarouselCardFragment newInstance(DashboardItem dashboardItem) {
        CarouselCardFragment fragment = new CarouselCardFragment();

        Bundle args = new Bundle();
        // The dashboard item is stored as a Parcelable argument, so it stays with the fragment's
        // arguments bundle.
        args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mHandler and the parsed state across configuration changes.
        // The Handler binds to the looper of the thread that calls onCreate.
        setRetainInstance(true);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_carousel, container, false);
        setRootView(rootView);
        updateHeader(rootView);

        mInflater = inflater;
        mProgress = (ProgressBar)rootView.findViewById(R.id.progress);
        mEmptyMessage = rootView.findViewById(R.id.layout_empty_inbox);
        mErrorMessage = rootView.findViewById(R.id.layout_error);
        mDivider = rootView.findViewById(R.id.divider);
        mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);

        mPager = (ViewPager)rootView.findViewById(R.id.carousel_pager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // blank
            }

            @Override
            public void onPageSelected(int position) {
                // blank
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On scroll complete, jump from the extra cards (copies of the
                // last and first items) to the real ones.
                int index = mPager.getCurrentItem();
                // Waiting for the idle state lets the animated scroll onto a padding page finish
                // before the unanimated jump to the real page with the same content, so the switch
                // does not show. With three items, landing on 4 jumps to 1 and landing on 0 jumps
                // to 3.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (index == 0) {
                        mPager.setCurrentItem(lastPageIndex + 1, false);
                    }
                    else if (index == lastPageIndex + 2) {
                        mPager.setCurrentItem(1, false);
                    }
                }
            }
        });

        // Disable touch interaction with pager.
        mPager.setOnTouchListener((v, event) -> {
            // Returning true consumes every touch event, so the pager moves only through the
            // rotation Runnable.
            return true;
        });

        // Runs after the listener is registered, so any jump triggered by the initial
        // setCurrentItem is already handled.
        updateCard();

        // Setup rotation Runnable.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                int index = mPager.getCurrentItem();
                mPager.setCurrentItem(index + 1, true);
                // The Runnable reposts itself, so a single post in onResume keeps rotation going
                // until onPause removes it.
                mHandler.postDelayed(this, mRotationTime > 0 ? mRotationTime : ANIMATION_DELAY);
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first step always waits ANIMATION_DELAY (10 s); later steps use mRotationTime.
        mHandler.postDelayed(mRunnable, ANIMATION_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this removal, the self-reposting loop would keep scrolling the pager while the
        // fragment is paused.
        mHandler.removeCallbacks(mRunnable);
    }

    protected void showInfo() {
        mProgress.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        mEmptyMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.GONE);
    }

    // Create a list of CarouselItems to display.
    private void updateCard() {
        showInfo();

        List<CarouselItem> items = new ArrayList<CarouselItem>();
        JsonObject jsonCarousel;

        // If the properties lack a "carousel" object, the list stays empty and the pager keeps the
        // visibility set by showInfo.
        if (mDashboardItem.getProperties() != null &&
                mDashboardItem.getProperties().get("carousel") != null &&
                mDashboardItem.getProperties().get("carousel").isJsonObject()) {
            jsonCarousel = mDashboardItem.getProperties().get("carousel").getAsJsonObject();

            if (jsonCarousel.get("rotation-time") != null &&
                    !jsonCarousel.get("rotation-time").isJsonNull()) {
                // rotation-time is in seconds and must be numeric, so 5 becomes 5000 ms. A value
                // of 0 leaves mRotationTime at 0, which the Runnable treats as the 10 s default.
                mRotationTime = jsonCarousel.get("rotation-time").getAsInt() * 1000;
            }
            else {
                mRotationTime = ANIMATION_DELAY;
            }

            if (jsonCarousel != null && jsonCarousel.get("items") != null &&
                    jsonCarousel.get("items").isJsonArray()) {
                JsonArray jsonItems = jsonCarousel.getAsJsonArray("items");

                if (jsonItems == null || jsonItems.size() <= 0) {
                    mPager.setVisibility(View.GONE);
                }
                else {
                    mPager.setVisibility(View.VISIBLE);
                    for (JsonElement element : jsonItems) {
                        // Each array element must be a JSON object; the cast throws
                        // ClassCastException for any other element type.
                        JsonObject jsonItem = (JsonObject)element;
                        CarouselItem item = new CarouselItem();

                        if (jsonItem.get("text") != null &&
                                !jsonItem.get("text").isJsonNull()) {
                            item.text = jsonItem.get("text").getAsString();
                        }

                        if (jsonItem.get("image") != null &&
                                jsonItem.get("image").isJsonObject()) {
                            JsonObject jsonImage = jsonItem.get("image").getAsJsonObject();

                            if (jsonImage.get("url") != null &&
                                    !jsonImage.get("url").isJsonNull()) {
                                item.imageUrl = jsonImage.get("url").getAsString();
                            }
                        }

                        // An item is added even when both its text and image URL are missing, and
                        // instantiateItem then hides both views.
                        items.add(item);
                    }
                }
            }
            else {
                mPager.setVisibility(View.GONE);
            }
        }

        // lastPageIndex must match the list handed to the adapter, because the page-change
        // listener derives the trailing padding page from it.
        lastPageIndex = items.size() - 1;

        mPager.setAdapter(new CarouselPagerAdapter(getContext(), items));
        // Page 1 is the first real item, while page 0 is the copy of the last one.
        mPager.setCurrentItem(1);
    }

    public String getText() {
        String text;

        // Yields the card's top-level "text" property as a string, or null when the properties are
        // missing or the value is absent or JSON null.
        if (mDashboardItem.getProperties() != null &&
                mDashboardItem.getProperties().get("text") != null &&
                !mDashboardItem.getProperties().get("text").isJsonNull())
            text = mDashboardItem.getProperties().get("text").getAsString();
        else
            text = null;
        return text;
    }
}

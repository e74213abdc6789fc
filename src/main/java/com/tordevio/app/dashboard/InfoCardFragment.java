package com.tordevio.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.InfoImage;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class InfoCardFragment extends DashboardFragment {
  private final static String LOG_TAG = InfoCardFragment.class.getName();

  // Maximum width of displayed image.
  private static int MAX_IMAGE_WIDTH = 1500;

  @Inject protected IConfig mConfig;
  @Inject protected ResourceManager mResourceManager;

  protected ProgressBar mProgress;
  protected View mInfoView;
  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mDivider;
  protected View mFooter;

  protected TableLayout mActionLayout;

  protected List<Action> mActions;
  protected Integer mUnreadCount;

  protected LayoutInflater mInflater;

  public InfoCardFragment() {
  }

  public static InfoCardFragment newInstance(DashboardItem item) {

    InfoCardFragment f = new InfoCardFragment();

    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    f.setArguments(args);

    return f;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_info, container,
        false);
    setRootView(rootView);
    updateHeader(rootView);

    mInflater = inflater;
    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mInfoView = rootView.findViewById(R.id.info_layout);
    mEmptyMessage = rootView.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = rootView.findViewById(R.id.layout_error);
    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
    mActionLayout = (TableLayout) rootView.findViewById(R.id.action_layout);

    Action action = getAction();
    if (action != null && getActions() == null) {
      mInfoView.setOnClickListener(v -> launchAction(action));
    }

    mActions = getActions();
    if (mActions != null) {
      int density = getResources().getDisplayMetrics().densityDpi;
      HashSet<String> icons = new HashSet<>();
      for (Action a : mActions) {
        if (a.getIcon() != null) {
          icons.add(a.getIcon().forDensity(density));
        }
      }
      mResourceManager.load(Lists.newArrayList(icons));
    }
    updateCard();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void onEvent(LoadListChangedEvent event) {
    updateCard();
  }

  protected void showInfo() {
    mProgress.setVisibility(View.GONE);
    mInfoView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  private void launchAction(Action action) {
    // TODO: Is it possible to get and use the properties off the parent?
    Intent i = ActionHelper.buildIntentForAction(getActivity(), action, null /*properties*/);
    if (i != null) {
      Map<String, String> params = new HashMap<>();
      params.put("DASHBOARD_INFO_ACTION_TYPE", action.getType().name());
      Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_INFO_ACTION, params);

      getActivity().startActivity(i);
    }
  }

  private void updateCard() {
    showInfo();
    View infoContainer = mInfoView.findViewById(R.id.info_container);
    boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

    InfoImage infoImage = getInfoImage();
    // Replace the container before displaying the image.
    if (infoImage != null) {
      if (infoImage.url != null && infoImage.url.length() > 0) {
        ViewGroup parent = (ViewGroup) infoContainer.getParent();
        parent.removeView(infoContainer);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int imageWidth = 0, imageHeight = 0;
        int layoutResourceId = R.layout.dashboard_info_container_top;

        if (infoImage.position == null) {
          infoImage.position = InfoImage.Position.BOTTOM;
        }
        switch (infoImage.position) {
          default:
            layoutResourceId = R.layout.dashboard_info_container_bottom;

          case TOP:
            // Get the image width and height.
            // Start with the screen width (half of it on tablets)
            // and calculate the height to match an image height/width ratio of 2/3.
            imageWidth = isTablet ? size.x / 2 : size.x;
            imageWidth = imageWidth > MAX_IMAGE_WIDTH ? MAX_IMAGE_WIDTH : imageWidth;
            imageHeight = imageWidth * 2 / 3;
            // If the image height is calculated as more than 50% of the screen,
            // adjust the width and height so the height is 50% of the screen.
            if (imageHeight > size.y * 5 / 10) {
              imageHeight = size.y * 5 / 10;
              imageWidth = imageHeight * 3 / 2;
            }
            break;

          case LEFT:
            layoutResourceId = R.layout.dashboard_info_container_left;
            imageWidth = (int) getResources().getDimension(R.dimen.dashboard_video_width);
            imageHeight = (int) getResources().getDimension(R.dimen.dashboard_video_height);
            break;

          case RIGHT:
            layoutResourceId = R.layout.dashboard_info_container_right;
            imageWidth = (int) getResources().getDimension(R.dimen.dashboard_video_width);
            imageHeight = (int) getResources().getDimension(R.dimen.dashboard_video_height);
            break;
        }

        // Replace the default container with one dependent on the image position
        infoContainer = mInflater.inflate(layoutResourceId, parent, true);

        ImageView image = (ImageView) infoContainer.findViewById(R.id.info_image);
        Picasso.with(getContext())
            .load(infoImage.url)
            .placeholder(R.drawable.thumbnail_placeholder)
            .error(R.drawable.ic_holo_light_action_picture)
            .resize(imageWidth, imageHeight)
            .centerInside()
            .noFade()
            .into(image);
      }
    }

    View nextIndicator = mInfoView.findViewById(R.id.next_indicator);
    if (getAction() == null) {
      nextIndicator.setVisibility(View.GONE);
    } else {
      nextIndicator.setVisibility(View.VISIBLE);
    }

    String infoText = getText();
    Presenter presenter = new Presenter(infoContainer);
    if (infoText != null && infoText.length() > 0) {
      TextView textView = (TextView) infoContainer.findViewById(R.id.info_text);
      textView.setText(infoText);
      presenter.linkify(R.id.info_text, mConfig.getClientKey());
    } else {
      presenter.hide(R.id.info_text);
    }
    if ((infoImage == null || infoImage.url == null || infoImage.url.length() == 0) &&
        (infoText == null || infoText.length() == 0)) {
      mInfoView.setVisibility(View.GONE);
    }

    if (mActions!= null && mActions.size() > 0) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
      mActionLayout.removeAllViews();
      int numberOfColumns = 1;
      ActionUtil.addActionButtons(getActivity(), mRootView, mActions, mResourceManager, null, null,
          numberOfColumns);
    }
  }
  
  public Action getAction() {

    Action action = null;
    if (mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get("action") != null
        && mDashboardItem.getProperties().get("action").isJsonObject()) {
      JsonObject json = mDashboardItem.getProperties().get("action").getAsJsonObject();
      action = new Gson().fromJson(json, Action.class);
    }
    return action;
  }
  
  public List<Action> getActions() {
    List<Action> actions = null;
    if (mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get("actions") != null
        && mDashboardItem.getProperties().get("actions").isJsonArray()) {
      JsonArray json = mDashboardItem.getProperties().get("actions").getAsJsonArray();
      Action[] actionArray = new Gson().fromJson(json, Action[].class);
      actions = Arrays.asList(actionArray);
    }
    return actions;
  }

  public String getText() {

    if (mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get("text") != null
        && !mDashboardItem.getProperties().get("text").isJsonNull()) {
      return mDashboardItem.getProperties().get("text").getAsString();
    }
    return null;
  }

  public InfoImage getInfoImage() {
    return mDashboardItem.getInfoImage();
  }

  public String getImageUrl() {

    if (mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get("infoImage") != null
        && !mDashboardItem.getProperties().get("infoImage").isJsonNull()) {
      return mDashboardItem.getProperties().get("infoImage").getAsString();
    }
    return null;
  }

  public void onEvent(UnreadCountLoadedEvent event) {
    mUnreadCount = event.getCount();
    updateMessageCount();
  }

  public void onEventMainThread(MarkedAsReadCompletedEvent event) {
    mUnreadCount = event.getUnreadCount();
    updateMessageCount();
  }

  public void onEventMainThread(MarkedAsDeletedCompletedEvent event) {
    mUnreadCount = event.getUnreadCount();
    updateMessageCount();
  }

  public void onEventMainThread(ConversationsChangedEvent event) {
    mUnreadCount = event.getUnreadCount();
    updateMessageCount();
  }

  private void updateMessageCount() {
    String label = null;
    if (mActions != null) {
      for (Action action : mActions) {
        if (action.getType() == Action.Type.MESSAGES) {
          label = action.getLabel();
        }
      }
    }
    if (label != null) {
      ViewGroup actionLayout = (ViewGroup)mActionLayout.findViewById(R.id.action_layout);
      int childCount = actionLayout.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        ViewGroup child = (ViewGroup)actionLayout.getChildAt(i);
        Button button = (Button)child.getChildAt(0);
        String btnText = button.getText().toString();
        if (btnText.startsWith(label)) {
          if (mUnreadCount != null && mUnreadCount != 0) {
            btnText = String.format("%s (%d)", label, mUnreadCount);
            button.setText(btnText);
          } else {
            button.setText(label);
          }
        }
      }
    }
  }
}

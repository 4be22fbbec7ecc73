/*
 * Wraps the activity_main layout, rooted at a DrawerLayout, in a holder of final typed fields for
 * its children. One of these is itself a nested ViewMiniPlayerBinding for an included sub-layout.
 * inflate builds the tree, and bind resolves each child by id in order, failing on the first one
 * absent. The root is held twice: as the private rootView behind getRoot and as the public
 * drawerLayout field.
 */
package com.zaltedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaltedor.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView. bind assigns both from the one cast root, so no id lookup is done for
   * it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton menuFab;

  /**
   * A holder rather than a single view, built by ViewMiniPlayerBinding.bind on the included root
   * that is found by id.
   */
  @NonNull
  public final ViewMiniPlayerBinding miniPlayerCard;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final LinearLayout offlineView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton retryBtn;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageButton menuFab, @NonNull ViewMiniPlayerBinding miniPlayerCard,
      @NonNull NavigationView navigationView, @NonNull LinearLayout offlineView,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton retryBtn,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull WebView webView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.menuFab = menuFab;
    this.miniPlayerCard = miniPlayerCard;
    this.navigationView = navigationView;
    this.offlineView = offlineView;
    this.progressBar = progressBar;
    this.retryBtn = retryBtn;
    this.swipeRefresh = swipeRefresh;
    this.webView = webView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout params. Attaching is left to
    // attachToParent, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast comes first and needs no id, so a root that is not a DrawerLayout throws
      // ClassCastException before any lookup. id is only assigned afterwards, which gives every
      // break below a defined id.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.menuFab;
      ImageButton menuFab = ViewBindings.findChildViewById(rootView, id);
      if (menuFab == null) {
        break missingId;
      }

      // The include is first found as a plain View, so a missing include reports
      // R.id.miniPlayerCard through the normal path. Only then is the nested bind called, and
      // anything it throws leaves this method directly instead of going through the missingId
      // message.
      id = R.id.miniPlayerCard;
      View miniPlayerCard = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerCard == null) {
        break missingId;
      }
      ViewMiniPlayerBinding binding_miniPlayerCard = ViewMiniPlayerBinding.bind(miniPlayerCard);

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.offlineView;
      LinearLayout offlineView = ViewBindings.findChildViewById(rootView, id);
      if (offlineView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retryBtn;
      MaterialButton retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Example: if every view up to swipeRefresh is found but webView is not, id ends as
      // R.id.webView and the exception names package:id/webView.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, menuFab,
          binding_miniPlayerCard, navigationView, offlineView, progressBar, retryBtn, swipeRefresh,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

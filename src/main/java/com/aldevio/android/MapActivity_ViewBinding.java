/*
 * Extends the helper's binding, so one bind call fills both the helper's fields and MapActivity's
 * own. The constructor runs the helper's constructor first, then looks up each MapActivity view by
 * id in the source, casting wherever a type is given. unbind nulls the same fields in the same
 * order and only then calls the helper's unbind, reversing the order of binding. Every lookup is
 * required, so the layout must contain each of these ids with a matching view type.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velmenex.R;
import com.aldevio.android.custom.NonScrollExpandableListView;
import com.aldevio.android.custom.TintableSwitch;
import com.aldevio.android.utils.MapActivityHelper_ViewBinding;
import com.aldevio.android.utils.MyGridView;

/**
 * Each instance serves one MapActivity and can be unbound once.
 */
public class MapActivity_ViewBinding extends MapActivityHelper_ViewBinding {
  /**
   * Null once unbind has run; a repeated unbind throws before any field or the helper is touched.
   */
  private MapActivity target;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Binding from the decor view means the lookups search the whole window, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source can be any root view that contains all the ids below.
   */
  @UiThread
  public MapActivity_ViewBinding(MapActivity target, View source) {
    // The helper's fields are bound first; the fields below are MapActivity's own, some of which
    // hide the helper's fields of the same name and are bound to the same views.
    super(target, source);

    // Stored after the helper's constructor returns, so this class's unbind can check and clear
    // MapActivity's own fields.
    this.target = target;

    // A missing id throws at that lookup, before the fields after it are set.
    target.sldidingNavigation = Utils.findRequiredViewAsType(source, R.id.sliding_navigation, "field 'sldidingNavigation'", RelativeLayout.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", LinearLayout.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footer_layout, "field 'footerLayout'", LinearLayout.class);
    // nodata_layout and content_layout are bound as plain View, so any view type at those ids is
    // accepted.
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logoutButton, "field 'logoutButton'", TextView.class);
    target.logoutButtonEmptyList = Utils.findRequiredViewAsType(source, R.id.logoutButtonEmptyList, "field 'logoutButtonEmptyList'", TextView.class);
    target.llLogoutButtonEmptyListContainer = Utils.findRequiredViewAsType(source, R.id.ll_logout_button_empty_list_container, "field 'llLogoutButtonEmptyListContainer'", RelativeLayout.class);
    target.menuDrawer = Utils.findRequiredViewAsType(source, R.id.menu_drawer, "field 'menuDrawer'", LinearLayout.class);
    // The expandable list and the grid are the app's own view classes, so the layout must use
    // those classes at these ids or the cast fails.
    target.expandable_list = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'expandable_list'", NonScrollExpandableListView.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.s_gridview, "field 'gridview'", MyGridView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout_mapactivity, "field 'drawerLayout'", DrawerLayout.class);
    target.openDrawerButton = Utils.findRequiredViewAsType(source, R.id.open_drawer, "field 'openDrawerButton'", ImageView.class);
    target.ivDashboardLogo = Utils.findRequiredViewAsType(source, R.id.dashboard_logo, "field 'ivDashboardLogo'", ImageView.class);
    target.closeDrawerButton = Utils.findRequiredViewAsType(source, R.id.close_drawer, "field 'closeDrawerButton'", ImageView.class);
    target.notifications = Utils.findRequiredViewAsType(source, R.id.notification, "field 'notifications'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", TextView.class);
    // The close click zone is also bound as a plain View, with no cast.
    target.closeClickZone = Utils.findRequiredView(source, R.id.close_clickzone, "field 'closeClickZone'");
    target.updatetimer = Utils.findRequiredViewAsType(source, R.id.updatetimer, "field 'updatetimer'", TextView.class);
    target.sortByABCButton = Utils.findRequiredViewAsType(source, R.id.imageView_sort, "field 'sortByABCButton'", ImageView.class);
    target.mapNavigationButton = Utils.findRequiredViewAsType(source, R.id.map_navigation_button, "field 'mapNavigationButton'", ImageView.class);
    target.historyNavigationButton = Utils.findRequiredViewAsType(source, R.id.history_navigation_button, "field 'historyNavigationButton'", ImageView.class);
    target.objectDetailsNavigationButton = Utils.findRequiredViewAsType(source, R.id.object_details_navigation_button, "field 'objectDetailsNavigationButton'", ImageView.class);
    target.ivCenterIn = Utils.findRequiredViewAsType(source, R.id.imageview_center_in, "field 'ivCenterIn'", ImageView.class);
    target.ivZoomOut = Utils.findRequiredViewAsType(source, R.id.imageview_zoom_out, "field 'ivZoomOut'", ImageView.class);
    // These three FrameLayouts are the fragment container, the map frame and the full-screen
    // fragment container, each found by its own id.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout_map, "field 'frameLayout'", FrameLayout.class);
    target.fullScreenFragmentContainer = Utils.findRequiredViewAsType(source, R.id.full_screen_fragment_container, "field 'fullScreenFragmentContainer'", FrameLayout.class);
    target.notificationsCloseClickzoneLayout = Utils.findRequiredViewAsType(source, R.id.events_close_clickzones_layout, "field 'notificationsCloseClickzoneLayout'", RelativeLayout.class);
    target.closeSlidingNavLayout = Utils.findRequiredViewAsType(source, R.id.close_sliding_icon_layout, "field 'closeSlidingNavLayout'", FrameLayout.class);
    // The map type views come in four sets, normal, hybrid, satellite and terrain; each set has a
    // container, an icon and a label, and they are bound in that order.
    target.rlMapTypeNormalContainer = Utils.findRequiredViewAsType(source, R.id.linearLayout_map_type_normal_container, "field 'rlMapTypeNormalContainer'", RelativeLayout.class);
    target.rlMapTypeHybridContainer = Utils.findRequiredViewAsType(source, R.id.linearLayout_map_type_hybrid_container, "field 'rlMapTypeHybridContainer'", RelativeLayout.class);
    target.rlMapTypeSatelliteContainer = Utils.findRequiredViewAsType(source, R.id.linearLayout_map_type_satellite_container, "field 'rlMapTypeSatelliteContainer'", RelativeLayout.class);
    target.rlMapTypeTerrainContainer = Utils.findRequiredViewAsType(source, R.id.linearLayout_map_type_terrain_container, "field 'rlMapTypeTerrainContainer'", RelativeLayout.class);
    target.ivMapTypeNormal = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_normal, "field 'ivMapTypeNormal'", ImageView.class);
    target.ivMapTypeHybrid = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_hybrid, "field 'ivMapTypeHybrid'", ImageView.class);
    target.ivMapTypeSatellite = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_satellite, "field 'ivMapTypeSatellite'", ImageView.class);
    target.ivMapTypeTerrain = Utils.findRequiredViewAsType(source, R.id.imageView_map_type_terrain, "field 'ivMapTypeTerrain'", ImageView.class);
    target.tvMapTypeNormal = Utils.findRequiredViewAsType(source, R.id.textView_map_type_normal, "field 'tvMapTypeNormal'", TextView.class);
    target.tvMapTypeHybrid = Utils.findRequiredViewAsType(source, R.id.textView_map_type_hybrid, "field 'tvMapTypeHybrid'", TextView.class);
    target.tvMapTypeSatellite = Utils.findRequiredViewAsType(source, R.id.textView_map_type_satellite, "field 'tvMapTypeSatellite'", TextView.class);
    target.tvMapTypeTerrain = Utils.findRequiredViewAsType(source, R.id.textView_map_type_terrain, "field 'tvMapTypeTerrain'", TextView.class);
    target.ivHideMapSettings = Utils.findRequiredViewAsType(source, R.id.imageView_hide_settings, "field 'ivHideMapSettings'", ImageView.class);
    target.ivShowMapSettings = Utils.findRequiredViewAsType(source, R.id.imageView_show_settings, "field 'ivShowMapSettings'", ImageView.class);
    // The six map option switches are TintableSwitch, so a plain switch at any of these ids fails
    // the cast during binding.
    target.tsShowSensors = Utils.findRequiredViewAsType(source, R.id.switch_show_sensors, "field 'tsShowSensors'", TintableSwitch.class);
    target.tsShowTails = Utils.findRequiredViewAsType(source, R.id.switch_show_tails, "field 'tsShowTails'", TintableSwitch.class);
    target.tsShowGeofences = Utils.findRequiredViewAsType(source, R.id.switch_show_geofences, "field 'tsShowGeofences'", TintableSwitch.class);
    target.tsShowMyLocation = Utils.findRequiredViewAsType(source, R.id.switch_show_my_location, "field 'tsShowMyLocation'", TintableSwitch.class);
    target.tsEnableAutoZoom = Utils.findRequiredViewAsType(source, R.id.switch_enable_auto_zoom, "field 'tsEnableAutoZoom'", TintableSwitch.class);
    target.tsEnableClustering = Utils.findRequiredViewAsType(source, R.id.switch_enable_clustering, "field 'tsEnableClustering'", TintableSwitch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Its own target is read and cleared first, so a repeated call throws before any field is
    // touched and before the helper's unbind runs again.
    MapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so that the activity no longer refers to its views after unbinding.
    target.sldidingNavigation = null;
    target.controlLayout = null;
    target.footerLayout = null;
    target.nodata_layout = null;
    target.content_layout = null;
    target.logoutButton = null;
    target.logoutButtonEmptyList = null;
    target.llLogoutButtonEmptyListContainer = null;
    target.menuDrawer = null;
    target.expandable_list = null;
    target.gridview = null;
    target.drawerLayout = null;
    target.openDrawerButton = null;
    target.ivDashboardLogo = null;
    target.closeDrawerButton = null;
    target.notifications = null;
    target.badge = null;
    target.closeClickZone = null;
    target.updatetimer = null;
    target.sortByABCButton = null;
    target.mapNavigationButton = null;
    target.historyNavigationButton = null;
    target.objectDetailsNavigationButton = null;
    target.ivCenterIn = null;
    target.ivZoomOut = null;
    target.fragmentContainer = null;
    target.frameLayout = null;
    target.fullScreenFragmentContainer = null;
    target.notificationsCloseClickzoneLayout = null;
    target.closeSlidingNavLayout = null;
    target.rlMapTypeNormalContainer = null;
    target.rlMapTypeHybridContainer = null;
    target.rlMapTypeSatelliteContainer = null;
    target.rlMapTypeTerrainContainer = null;
    target.ivMapTypeNormal = null;
    target.ivMapTypeHybrid = null;
    target.ivMapTypeSatellite = null;
    target.ivMapTypeTerrain = null;
    target.tvMapTypeNormal = null;
    target.tvMapTypeHybrid = null;
    target.tvMapTypeSatellite = null;
    target.tvMapTypeTerrain = null;
    target.ivHideMapSettings = null;
    target.ivShowMapSettings = null;
    target.tsShowSensors = null;
    target.tsShowTails = null;
    target.tsShowGeofences = null;
    target.tsShowMyLocation = null;
    target.tsEnableAutoZoom = null;
    target.tsEnableClustering = null;

    // The helper unbinds last, after this class's fields are cleared, which reverses the
    // constructor, where the helper bound first.
    super.unbind();
  }
}

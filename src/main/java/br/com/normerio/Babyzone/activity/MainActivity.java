/*
 * Acts as the main screen on top of BaseActivity's sliding panes. It exposes much of its state
 * through static fields and methods, so other code can swap fragments without a reference to it.
 * The static _fragmentManager and _content are set in formPopulate during onCreate. replaceContent
 * and addContent record the new fragment in _content before committing, and backContent and
 * onBackPressed update _content from the back stack. onCreate also registers a "CLOSE_ALL"
 * receiver and syncs categories, plus favorites for a logged-in Parse user.
 */
package br.com.normerio.Babyzone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.base.BaseActivity;
import br.com.normerio.Babyzone.fragment.MainTabsFragment;
import br.com.normerio.Babyzone.model.NewsCategory;
import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.model.PlaceCategory;
import br.com.normerio.Babyzone.model.User;
import br.com.normerio.Babyzone.utils.Synchronize;
import br.com.normerio.Babyzone.utils.Utils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.parse.ParseUser;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * This static field is shared by all the static helpers. It stays null until formPopulate
     * runs, so backContent, replaceContent and addContent depend on onCreate having run first.
     */
    protected static FragmentManager _fragmentManager;
    /**
     * Kept apart from the Parse session: isLogged reads ParseUser.getCurrentUser, not this field.
     */
    private static User _userLogged = null;

    public static HashMap<String, PlaceCategory> categories;
    public static Map<String, NewsCategory> lstNewsCategory;
    public static Place currentPlace;
    /**
     * Being static, it outlives the activity, and formPopulate reuses it rather than building a
     * new MainTabsFragment.
     */
    private static Fragment _content;
    BroadcastReceiver broadcastReceiver;
    private String _latlng = "-23.5333333,-46.6166667"; //Start on SP
    private String _myLatlng;

    /**
     * The title string resource is passed on to BaseActivity.
     */
    public MainActivity() {
        super(R.string.Title_main);
    }

    public String getLatLng() {
        return _latlng;
    }

    public void setLatLng(String latlng) {
        this._latlng = latlng;
    }

    /**
     * True whenever a Parse session exists, whether or not setUserLogged has been called.
     */
    public static boolean isLogged() {
        return ParseUser.getCurrentUser() != null;
    }

    public static void setUserLogged(User oUser) {
        _userLogged = oUser;
    }

    public static User getUserLogged() {
        return _userLogged;
    }

    public void onCreate(Bundle oSavedInstanceState) {
        super.onCreate(oSavedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ALL");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);
        // The panes are enabled before the content and the left pane are built.
        BaseActivity.setEnabledPanes(true);
        synchronize();

        formPopulate();
        setLeftPane(this.getSupportFragmentManager().beginTransaction(), BaseActivity.Pane.PRINCIPAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.setEnabledPanes(true);
        // The principal left pane is rebuilt on every resume while a Parse user is logged in; with
        // no user, the pane built in onCreate stays.
        if (ParseUser.getCurrentUser() != null) {
            this.setLeftPane(this.getSupportFragmentManager().beginTransaction(), BaseActivity.Pane.PRINCIPAL);
        }
    }

    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Pops the top back-stack entry and then updates _content through setContent.
     */
    public static void backContent() {
        _fragmentManager.popBackStack();
        setContent();
    }

    private void synchronize() {
        Synchronize oSynchronize = new Synchronize();
        // Category sync always runs; favorites sync runs only with a Parse user and takes this
        // activity as context.
        oSynchronize.syncCategories();

        if (ParseUser.getCurrentUser() != null) {
            Synchronize.syncFavorites(this);
        }
    }

    private void formPopulate() {
        if (_content == null) {
            _content = new MainTabsFragment();
        }

        this.setContentView(R.layout.init_frame);
        // The manager is stored statically before replaceContent, which commits through it.
        _fragmentManager = this.getSupportFragmentManager();
        replaceContent(_content);

        // TOUCHMODE_MARGIN lets a swipe open the menu only from the screen edge, and LEFT mode
        // leaves only the left menu active.
        super.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        super.getSlidingMenu().setMode(SlidingMenu.LEFT);
    }

    private static void setContent() {
        // With an empty back stack, _content is left as it is. Otherwise it takes the fragment at
        // index count - 1 of getFragments; with two entries, for example, it reads index 1.
        if (_fragmentManager.getBackStackEntryCount() > 0) {
            _content = _fragmentManager.getFragments().get(_fragmentManager.getBackStackEntryCount() - 1);
        }
    }

    public static boolean getStatusPanes() {
        return BaseActivity.getStatusPanes();
    }

    public static void setEnabledPanes(boolean bEnabled) {
        BaseActivity.setEnabledPanes(bEnabled);
    }

    public static void toggleLeftPane() {
        BaseActivity.toggleLeftSlidingMenu();
    }

    public static void toggleRightPane() {
        BaseActivity.toggleRightSlidingMenu();
    }

    public static boolean isLeftPaneOpen() {
        return BaseActivity.isLeftPaneOpen();
    }

    public static Fragment getContent() {
        return _content;
    }

    /**
     * Does nothing when the current content has no activity or the layout has no imgDrawer;
     * otherwise a tap on the icon toggles the left pane.
     */
    public static void setEventButtonDrawer() {
        if (_content.getActivity() != null) {
            if (_content.getActivity().findViewById(R.id.imgDrawer) != null) {
                _content.getActivity().findViewById(R.id.imgDrawer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View oView) {
                        toggleLeftPane();
                    }
                });
            }
        }
    }

    /**
     * Slides the drawer icon 20 pixels left over 500 ms while the left pane is open, and back to 0
     * while it is closed.
     */
    public static void animateDrawer() {
        if (getContent().getActivity() != null) {
            if (_content.getActivity().findViewById(R.id.imgDrawer) != null) {

                if (isLeftPaneOpen()) {
                    ObjectAnimator.ofFloat(getContent().getActivity().findViewById(R.id.imgDrawer), "translationX", -20F).setDuration(500).start();
                } else {
                    ObjectAnimator.ofFloat(getContent().getActivity().findViewById(R.id.imgDrawer), "translationX", 0F).setDuration(500).start();
                }
            }
        }
    }

    public static void replaceContent(Fragment oFragment) {
        _content = oFragment;
        // A replace is not added to the back stack, so back cannot bring the previous content
        // back. The tag is whatever the fragment already has, which is null for a fragment not yet
        // added.
        _fragmentManager.beginTransaction().replace(R.id.content_frame, oFragment, oFragment.getTag()).commitAllowingStateLoss();
    }

    public static void addContent(Fragment oFragment) {
        _content = oFragment;
        // The fragment is added over the current content and recorded in the back stack under its
        // class name, so one back press removes it.
        _fragmentManager.beginTransaction().addToBackStack(oFragment.getClass().getName()).add(R.id.content_frame, oFragment, oFragment.getTag()).commitAllowingStateLoss();
    }

    /**
     * The context is cast to Activity; any exception from the cast or the reboot is caught and
     * ignored, so a failed logout gives no sign.
     */
    public static void logOut(Context oContext) {
        try {

            Utils.reboot((Activity) oContext);

        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // _content is updated before the default back handling pops the stack or closes the
        // activity.
        setContent();
        super.onBackPressed();
    }

    public String getMyLatlng() {
        return _myLatlng;
    }

    public void setMyLatlng(String myLatlng) {
        this._myLatlng = myLatlng;
    }
}

/*
 * Stand-in for androidx.appcompat's ActionBarDrawerToggle (an AAR that can't be had here): the
 * toolbar's navigation button opens the drawer.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final String openDescription;
    private final String closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = activity.getString(openDrawerContentDescRes);
        this.closeDescription = activity.getString(closeDrawerContentDescRes);
    }

    /** Shows the menu button, which opens the drawer. */
    public void syncState() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(openDescription);
        // The button only opens the drawer here. In androidx the toggle also closes an open drawer
        // and draws its own animated icon.
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(openDescription);
    }
}

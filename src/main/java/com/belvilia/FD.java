/*
 * Fills the drawer's list with the names from Constant.menuItems.menu. On a tap it closes the
 * drawer and passes the tapped view and position to the registered FragmentDrawerListener. setUp
 * must run before any tap because it stores the DrawerLayout that the click handler closes, and
 * setDrawerListener must also be called before a tap.
 */
package com.belvilia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvilia.menu.MenuItems;

import java.util.ArrayList;

/**
 * The navigation drawer of MainActivity: lists the names of Constant.menuItems.menu and hands a pick to the listener.
 */
public class FD extends Fragment {

    /**
     * This field is static, so every instance of this fragment shares it. It is set by setUp and
     * read by the click handler, and the last setUp call wins.
     */
    public static DrawerLayout mDrawerLayout;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        ArrayList<String> names = new ArrayList<>();
        // Names are added in menu order, so a tapped position such as 2 is also the index of the
        // third entry in Constant.menuItems.menu.
        for (MenuItems.Menu item : Constant.menuItems.menu) {
            names.add(item.name);
        }
        ListView drawerList = (ListView) layout.findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                drawerListener.onDrawerItemSelected(view, position);
            }
        });
        return layout;
    }

    /**
     * Keeps the drawer layout and joins a toggle to the toolbar, so its button opens the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as a drawer listener lets its icon follow the drawer as it slides
        // open and shut.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is queued on the layout's thread so it runs after the current pass, letting
        // the toggle's icon match the drawer's actual state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}

package com.quavivan.playview.material.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivan.playview.R;
import com.quavivan.playview.material.adapters.NavigationDrawerAdapter;
import com.quavivan.playview.material.interfaces.NavigationDrawerCallbacks;
import com.quavivan.playview.model.Category;
import com.quavivan.playview.model.WebUser;

import java.util.List;

/**
 * Menu lateral: una cabecera con el usuario logueado (o la invitacion a entrar) y la lista de
 * categorias. La posicion 0 es la portada (Novedades); le siguen las de Category.getCategories, en
 * su mismo orden. La activity que lo contiene implementa NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    public ListView mDrawerList;

    private NavigationDrawerCallbacks mCallbacks;
    private NavigationDrawerAdapter mAdapter;
    private List<Category> mMenu;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mFragmentContainerView;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mEmail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mAvatar = (ImageView) v.findViewById(R.id.drawer_avatar);
        mName = (TextView) v.findViewById(R.id.drawer_name);
        mEmail = (TextView) v.findViewById(R.id.drawer_email);
        v.findViewById(R.id.drawer_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                if (mCallbacks != null)
                    mCallbacks.onHeaderClick();
            }
        });

        // Las categorias las guarda la Splash en la base de datos antes de abrir la Home
        mMenu = Category.getCategories(getActivity(), getString(R.string.home_view_news_title), getString(R.string.home_view_most_title));
        mAdapter = new NavigationDrawerAdapter(getActivity(), mMenu);
        mDrawerList = (ListView) v.findViewById(R.id.drawer_list);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.selectPosition(position);
                closeDrawer();
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return v;
    }

    /**
     * Connects the fragment to the drawer that holds it and puts the drawer toggle on the toolbar.
     * @param fragmentId id of this fragment in the activity layout
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The host's menu is built only while the drawer is closed
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Fills the header: name, email and picture of the logged user, or the invitation to log in.
     */
    public void setUserData() {
        WebUser user = WebUser.isLogged(getActivity()) ? WebUser.getUser(getActivity()) : null;
        if (user != null) {
            mName.setText(user.username);
            mEmail.setText(user.email);
            Glide.with(getActivity()).load(user.photo).placeholder(R.drawable.no_avatar).dontAnimate().into(mAvatar);
        } else {
            mName.setText(getString(R.string.drawer_login_title));
            mEmail.setText(getString(R.string.drawer_login_text));
            mAvatar.setImageResource(R.drawable.no_avatar);
        }
    }

    public List<Category> getMenu() {
        return mMenu;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
}

package com.quavivan.playview.material.activities;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavivan.playview.R;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Commons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class HomeProbeTest extends WithStubServer {
    @Test
    public void probe() throws Exception {
        Api.login(context, "ana@example.com", "ana12345", "login", "es").saveUser(context);
        Commons.writeCategories(context, "es");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        RecyclerView list = (RecyclerView) home.findViewById(R.id.list);
        System.out.println("PROBE list " + list + " adapter " + (list == null ? null : list.getAdapter()) + " children " + (list == null ? -1 : list.getChildCount()));
        System.out.println("PROBE loader vis " + home.findViewById(R.id.loader).getVisibility());
    }
}

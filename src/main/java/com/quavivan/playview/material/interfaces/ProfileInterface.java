/*
 * One section-switch callback; ProfileFragment implements it and passes itself to ProfileAdapter.
 */
package com.quavivan.playview.material.interfaces;

public interface ProfileInterface {
    void onChangeSection(String section);
}

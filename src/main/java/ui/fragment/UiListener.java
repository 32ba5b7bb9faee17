/*
 * Callback that a fragment's host implements; close buttons call onUiDetach on it.
 */
package ui.fragment;

public interface UiListener {
    void onUiDetach();
}

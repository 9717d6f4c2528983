// Stand-in for the support library's Fragment (shortened name m): a support-v4 r7 Fragment whose
// framework callbacks are handed on to the shortened methods the app overrides. Each shortened
// method's default body calls the r7 callback it stands for, so super.a(...) / super.q() from
// the app reach the real Fragment exactly once.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class m extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public final void onResume() {
        q();
    }

    @Override
    public final void onPause() {
        r();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // onResume
    public void q() {
        super.onResume();
    }

    // onPause
    public void r() {
        super.onPause();
    }

    // onActivityResult
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // onCreateOptionsMenu
    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    // onOptionsItemSelected
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // getContext: the hosting activity
    public Context h() {
        return getActivity();
    }

    // getActivity
    public FragmentActivity i() {
        return getActivity();
    }

    // getView
    public View p() {
        return getView();
    }

    // setHasOptionsMenu
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    // startActivity
    public void a(Intent intent) {
        startActivity(intent);
    }
}

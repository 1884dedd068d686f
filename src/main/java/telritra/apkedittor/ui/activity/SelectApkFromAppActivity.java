/*
 * Lists installed non-system apps in a searchable list and, when one is tapped, shows a dialog of
 * three editor choices, each opening an editor screen with that app's label, APK path and package.
 * onCreate shows a progress dialog, sets up the views and choice labels, then starts a background
 * thread that fills appItems from the PackageManager. That thread hands off to the UI thread,
 * which builds the adapter and hides the progress dialog. Each edit of the search field replaces
 * temp with the matching apps, and a tapped position is looked up in temp when it is non-empty,
 * otherwise in appItems.
 */
package telritra.apkedittor.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import telritra.apkedittor.R;
import telritra.apkedittor.adapter.ListAppAdapter;
import telritra.apkedittor.model.AppItem;

public class SelectApkFromAppActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Every non-system app found by loadApps; filled on the loader thread and read on the UI thread
   * only after showListApps posts its work.
   */
  private ArrayList<AppItem> appItems = new ArrayList<AppItem>();
  /**
   * Result of the last search; empty until filter runs, and while it is empty a tapped position is
   * read against appItems.
   */
  private ArrayList<AppItem> temp = new ArrayList<AppItem>();
  private AppItem appItem;
  private RecyclerView recyclerView;
  private ListAppAdapter listAppAdapter;
  private Activity mActivity;
  private ProgressDialog mProgressBar;
  private EditText search;
  private Button searchApp;
  /**
   * Labels of the dialog choices; their order decides which row index the dialog's click switch
   * maps to which editor.
   */
  private ArrayList<String> list = new ArrayList<>();
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = this;
    setContentView(R.layout.activty_select_apk_from_app);
    // The progress dialog stays up until showListApps runs on the UI thread after loading, whether
    // or not any apps were found.
    showLoading();
    setupActionBar();
    initIdView();
    initValue();
    initAction();
    // Called last so the loader thread and the adapter it leads to are wired to views that already
    // exist.
    loadApps();
  }

  private void showLoading() {
    mProgressBar = new ProgressDialog(this);

    mProgressBar.show();
  }

  private void hideLoading() {
    mProgressBar.dismiss();
  }

  @Override
  protected void onDestroy() {
    // Dismisses the progress dialog before the activity goes away so it is not left attached to a
    // closing window.
    hideLoading();
    super.onDestroy();
  }
  private void setupActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    Toolbar.LayoutParams lp1 = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
    View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_selectapk, null);
    actionBar.setCustomView(customNav, lp1);
    // The custom view ends up inside the support Toolbar, and zeroing that Toolbar's content
    // insets lets the view span its full width.
    Toolbar parent = (Toolbar) customNav.getParent();
    parent.setContentInsetsAbsolute(0, 0);
  }
  private void initIdView() {
    recyclerView = (RecyclerView) findViewById(R.id.list_app);
    search = (EditText) findViewById(R.id.search);
    searchApp = (Button) findViewById(R.id.oke);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
  }

  private void loadApps() {
    Thread thread = new Thread() {
      @Override
      public void run() {
        PackageManager pm = getPackageManager();
        // Runs off the UI thread because listing packages and loading each icon can be slow.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo app : packages) {
          // Keeps only apps whose FLAG_SYSTEM bit is clear; flags with that bit set are skipped,
          // and flags of 0 are kept.
          if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
            appItem = new AppItem();
            appItem.setNameApp(pm.getApplicationLabel(app).toString());
            appItem.setNamePakage(app.packageName);
            appItem.setIcon(app.loadIcon(pm));
            appItem.setPathapk(app.sourceDir);
            appItems.add(appItem);
          }
        }
        // Views may only be changed on the UI thread, so building the list is posted through
        // runOnUiThread.
        showListApps();
      } //run
    };
    thread.start();
  }

  private void showListApps() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // With no user apps found the screen closes itself instead of showing an empty list.
        if (appItems.size() >0) {
          listAppAdapter = new ListAppAdapter(SelectApkFromAppActivity.this, appItems);
          recyclerView.setAdapter(listAppAdapter);
          listAppAdapter.setOnClickListener(new ListAppAdapter.OnClickItem() {
            @Override
            public void OnItemClickListener(final int pos) {
              // Hides the soft keyboard left open by the search field so it does not cover the
              // dialog.
              View view = getCurrentFocus();
              if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
              // pos indexes the list on screen: the search result after a search, else every app.
              final ArrayList<AppItem> shown = temp.size() > 0 ? temp : appItems;
              //Tao dialog
              View custom = LayoutInflater.from(SelectApkFromAppActivity.this).inflate(R.layout.custom_edit_dialog, null);
              ListView listView = (ListView) custom.findViewById(R.id.list_view);
              //Connect adapter vs list
              ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SelectApkFromAppActivity.this, android.R.layout.simple_list_item_1, list);
              listView.setAdapter(arrayAdapter);
              //create dialog
              final Dialog dialog = new Dialog(SelectApkFromAppActivity.this , R.style.DialogSlideAnim);
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              dialog.getWindow().setBackgroundDrawableResource(R.color.white);
              dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.WRAP_CONTENT);
              dialog.setContentView(custom);
              dialog.setCanceledOnTouchOutside(true);
              dialog.setCancelable(true);
              dialog.show();

              listView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  // Index i follows the order of list: 0 opens FullEditActivity, 1 opens
                  // SimpleEditorActivity, 2 opens NormalEditorActivity. The first two finish this
                  // screen; the third leaves it on the back stack.
                  switch (i) {
                    case 0:
                      dialog.dismiss();
                      Intent intent = new Intent(SelectApkFromAppActivity.this, FullEditActivity.class);
                      // The keys name, apk and pakage are the ones NormalEditorActivity reads in
                      // initIntent; pos is the index in the shown list, which after a search is
                      // not the index in appItems.
                      Bundle bundle = new Bundle();
                      bundle.putString("name",    shown.get(pos).getNameApp());
                      bundle.putString("apk",     shown.get(pos).getPathapk());
                      bundle.putString("pakage",  shown.get(pos).getNamePakage());
                      bundle.putInt("pos",        pos);
                      intent.putExtras(bundle);
                      startActivity(intent);
                      finish();
                      break;
                    case 1:
                      dialog.dismiss();
                      Intent intent1 = new Intent(SelectApkFromAppActivity.this, SimpleEditorActivity.class);
                      Bundle bundle1 = new Bundle();
                      bundle1.putString("name",    shown.get(pos).getNameApp());
                      bundle1.putString("apk",     shown.get(pos).getPathapk());
                      bundle1.putString("pakage",  shown.get(pos).getNamePakage());
                      bundle1.putInt("pos",        pos);
                      intent1.putExtras(bundle1);
                      startActivity(intent1);
                      finish();
                      break;
                    case 2:
                      dialog.dismiss();

                      Intent intent2 = new Intent(SelectApkFromAppActivity.this, NormalEditorActivity.class);
                      Bundle bundle2 = new Bundle();
                      bundle2.putString("name", shown.get(pos).getNameApp());
                      bundle2.putString("apk", shown.get(pos).getPathapk());
                      bundle2.putString("pakage", shown.get(pos).getNamePakage());
                      bundle2.putInt("pos", pos);
                      intent2.putExtras(bundle2);
                      startActivity(intent2);
                      break;
                  }
                }

              });
            }
          });
        }
        else {
          finish();
        }
        hideLoading();
      }
    });
  }

  private void initValue() {
    String high = getResources().getString(R.string.edit_high);
    String normal = getResources().getString(R.string.edit_normal);
    String simple = getResources().getString(R.string.edit_simple);
    // Added as high, simple, normal, so these labels line up with switch cases 0, 1 and 2 in the
    // dialog handler.
    list.add(high);
    list.add(simple);
    list.add(normal);

  }

  private void initAction() {
    searchApp.setOnClickListener(this);
    search.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Filters after every edit, so each keystroke rebuilds temp from the full appItems list.
        filter(editable.toString());
      }
    });
  }

  /**
   * Matching is a case-sensitive substring test on the label or the package name; for example
   * "cam" matches a package com.x.camera but not a label "Camera". Empty text matches every app,
   * so temp becomes a full copy. When nothing matches, temp is empty and the adapter shows no
   * rows.
   */
  private void filter(String text){
    // Before the list is built there is nothing to filter.
    if (listAppAdapter == null) return;
    //new array list that will hold the filtered data
    temp = new ArrayList<AppItem>();

    //looping through existing elements
    for (AppItem s : appItems) {
      //if the existing elements contains the search input
      if (s.getNameApp().contains(text) || s.getNamePakage().contains(text)) {
        //adding the element to filtered list
        temp.add(s);
      }
    }

    //calling a method of the adapter class and passing the filtered list
    listAppAdapter.updateList(temp);
  }

  @Override
  public void onClick(View view) {

  }

}

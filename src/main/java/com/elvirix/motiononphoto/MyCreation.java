/*
 * Shows the videos found in the creation folder from CreationFiles as a list, and opens MyPreview
 * for a tapped row, passing that file's absolute path as the "path" extra. onCreate sets a
 * fullscreen layout, calls initViews, loads a banner ad and starts loading an interstitial ad. The
 * interstitial's close listener finishes the activity. A back press, from the system key or the
 * on-screen button, shows the interstitial if it has loaded and otherwise finishes at once. The
 * adapter and the click handler share the creations array, so a row position always indexes the
 * same file listing.
 */
package com.elvirix.motiononphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvirix.motiononphoto.brush.CreationFiles;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * My Creation Activity To View Created Videos In Mobile
 */
public class MyCreation extends AppCompatActivity {
    /**
     * Initializing View Objects
     */
    Context context = this;
    ListView listView;
    RelativeLayout bannerLayout;
    ImageView backButton;

    /** Initialize Views */
    public void initViews(){
        listView = (ListView) findViewById(R.id.list);
        backButton = (ImageView) findViewById(R.id.btnback);
        bannerLayout = (RelativeLayout) findViewById(R.id.laybanner);

        /** Set Layout Params */
        RelativeLayout.LayoutParams layoutParams = LayoutUtils.getRelativeParams(context,110,110);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(layoutParams);

        /** Onclick Listeners */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the overridden onBackPressed, so the button gets the same
                // ad-then-finish behaviour as the system back key.
                onBackPressed();
            }
        });
    }
    /********** INTERSTITIAL AD CODE **********/
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // interstitialAd is only assigned in onCreate, so this relies on onCreate having run; if
        // the ad has not finished loading, the activity closes immediately instead of waiting for
        // it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_creation);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /** Initializing Views */
        initViews();
        /********** BANNER AD CODE **********/
        AdView adView = (AdView) this
                .findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        /********** INTERSTITIAL AD CODE **** ******/
        this.interstitialAd = new InterstitialAd(getApplicationContext());
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.inter));

        AdRequest ad = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(ad);

        // When the user dismisses a shown interstitial, this finishes the activity, completing the
        // back navigation that onBackPressed put off.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        /** Get Folder Location Where Videos Are Present.*/
        File folder = CreationFiles.getCreationFolder(context);
        // When the folder does not exist, the list never gets an adapter and stays empty.
        if (folder.exists()) {
            // The files are not sorted here, so rows follow listFiles order; tapping row 2 opens
            // creations[2] because the adapter and click handler read the same array.
            creations = folder.listFiles();
            Log.e("", "");
            listView.setAdapter(new CreationAdapter(context, creations));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedPosition = position;
                    String mPreview = creations[position].getAbsolutePath();
                    Intent intent = new Intent(context, MyPreview.class);
                    intent.putExtra("path", mPreview);
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * This is set only when the creation folder exists and otherwise stays null.
     */
    File[] creations;
    /**
     * This is written with the row index on each item tap.
     */
    private int selectedPosition;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

package com.dalrinex.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the screens: an AppCompatActivity, so a screen can make its Toolbar the action bar.
 */
public class NikiBaseActivity extends AppCompatActivity {
}
